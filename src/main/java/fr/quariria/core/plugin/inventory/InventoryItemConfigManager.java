/*
 * Static registry mapping item config types to their look, plus builders that turn an entry into
 * an ItemStack. getTemplateItem takes caller-supplied name and lore, while getItem builds both
 * from translation keys for the viewer. Both hide vanilla tooltips, apply custom model data only
 * when it is above 0 and call the caller's consumer last, so it can override anything set before.
 * An entry must be registered before items are built from it.
 */
package fr.quariria.core.plugin.inventory;

import fr.quariria.core.plugin.utils.ComponentUtils;
import fr.quariria.core.plugin.utils.PlatformUtils;
import fr.quariria.np.core.utils.I18nHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;

public class InventoryItemConfigManager {
    /**
     * register replaces an earlier entry for an equal key.
     */
    private static final Map<ItemConfigType,InventoryItemConfig> ITEM_CONFIG_MAP = new HashMap<>();

    public static void register(ItemConfigType itemConfigType, InventoryItemConfig itemConfig){
        ITEM_CONFIG_MAP.put(itemConfigType, itemConfig);
    }

    public static ItemStack getTemplateItem(TemplateItemConfigType itemConfigType, Consumer<ItemMeta>  itemMetaConsumer, Component display, List<Component> loreArgs){
        InventoryItemConfig itemConfig = ITEM_CONFIG_MAP.get(itemConfigType);
        ItemStack item = new ItemStack(itemConfig.getMaterial());

        ItemMeta itemMeta = item.getItemMeta();

        PlatformUtils.hideVanillaTooltips(itemMeta);

        // A value of 0 or less leaves the model untouched, as with a config built by the empty
        // constructor.
        if (itemConfig.getCustomModelData() > 0) {
            CustomModelDataComponent customModelDataComponent = itemMeta.getCustomModelDataComponent();
            customModelDataComponent.setFloats(List.of(itemConfig.getCustomModelData()));
            itemMeta.setCustomModelDataComponent(customModelDataComponent);
        }

        PlatformUtils.setDisplayName(itemMeta,display);
        PlatformUtils.setLore(itemMeta,loreArgs);

        // Runs after name and lore, so CoreItems' consumers can rename or hide the tooltip over
        // these defaults.
        itemMetaConsumer.accept(itemMeta);

        item.setItemMeta(itemMeta);
        return item;
    }

    public static ItemStack getItem(PluginConfigType itemConfigType, Consumer<ItemMeta>  itemMetaConsumer, Player playerViewer, Map<String, Component> displayArgs , Map<String, Component> loreArgs){
       return getItem(itemConfigType, ITEM_CONFIG_MAP.get(itemConfigType), itemMetaConsumer, playerViewer, displayArgs, loreArgs);
    }

    /**
     * Takes the config directly so callers can use a look not in the registry; the shorter
     * overload passes the registered one.
     */
    public static ItemStack getItem(PluginConfigType itemConfigType, InventoryItemConfig itemConfig, Consumer<ItemMeta>  itemMetaConsumer, Player playerViewer, Map<String, Component> displayArgs , Map<String, Component> loreArgs){
        ItemStack item = new ItemStack(itemConfig.getMaterial());

        ItemMeta itemMeta = item.getItemMeta();

        PlatformUtils.hideVanillaTooltips(itemMeta);

        // The key is built as "quariria-project.<plugin name>.inventory.item.<id>.title". The title
        // is always translated, with no check that the key exists.
        String i18nTitle = "quariria-project."+itemConfigType.getPlugin().get().getPluginName()+".inventory.item."+itemConfigType.getId()+".title";
        PlatformUtils.setDisplayName(itemMeta,ComponentUtils.translate(i18nTitle, playerViewer ,displayArgs));

        // Lore is optional: for plugin name shop and id buy this key is
        // quariria-project.shop.inventory.item.buy.lore, translated only if I18nHelper reports it
        // exists, otherwise no lore is set.
        String i18nLore = "quariria-project."+itemConfigType.getPlugin().get().getPluginName()+".inventory.item."+itemConfigType.getId()+".lore";
        if(I18nHelper.isExistingKey(i18nLore)){
            PlatformUtils.setLore(itemMeta,ComponentUtils.translateList(i18nLore, playerViewer, loreArgs));
        }

        // Model data is applied after the text here, unlike getTemplateItem; the consumer still
        // runs last.
        if (itemConfig.getCustomModelData() > 0) {
            CustomModelDataComponent customModelDataComponent = itemMeta.getCustomModelDataComponent();
            customModelDataComponent.setFloats(List.of(itemConfig.getCustomModelData()));
            itemMeta.setCustomModelDataComponent(customModelDataComponent);
        }

        itemMetaConsumer.accept(itemMeta);

        item.setItemMeta(itemMeta);
        return item;
    }
}
