/*
 * Holds the core plugin settings, kept in one YAML file through CoreConfigManager, with
 * YamlComment text on each field for server owners. Field initializers supply the defaults, so a
 * fresh instance already has SQL settings and a full item table. The language field starts null
 * here, and the manager's supplier sets it to "en". The manager derives the locale from language;
 * it is not stored.
 */
package fr.quariria.core.plugin.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import fr.quariria.core.plugin.inventory.InventoryItemConfig;
import fr.quariria.core.plugin.inventory.TemplateItemConfigType;
import fr.quariria.np.core.utils.CustomItemResourcePack;
import fr.quariria.np.core.utils.YamlComment;

import java.util.LinkedHashMap;
import java.util.Locale;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.bukkit.Material;

@Getter
@Setter
@Accessors(chain = true)
public class CoreConfigData extends AbstractModuleData<Integer> {
    /**
     * Passed to Locale.of by CoreConfigManager.setData, so it should be a language tag such as en
     * or fr.
     */
    @YamlComment("Default language used by all np plugin (e.g. en, fr)")
    private String language;
    @YamlComment("Use player language instead of server language when possible")
    private boolean dynamicLanguage = true;

    /**
     * DataManager.getBackend sends only directory managers to SQL when this is true; single-file
     * managers, including this config, stay in YAML either way.
     */
    @YamlComment({
            "Enable MySQL storage instead of local file storage",
            "If false, all data will be stored locally"
    })
    private boolean useSql = false;
    /**
     * Built with its own defaults, so the section is written out even while SQL is off.
     */
    @YamlComment({
            "MySQL database connection settings",
            "Only used when useSql is enabled"
    })
    private CoreSqlConfig sqlConfig = new CoreSqlConfig();

    /**
     * A LinkedHashMap keeps insertion order, so the entries are written in the order getItems adds
     * them.
     */
    @YamlComment({
            "Customize items used by the Ender Chest GUI",
            "Each entry corresponds to a specific GUI element"
    })
    private LinkedHashMap<TemplateItemConfigType, InventoryItemConfig> inventoryItems = this.getItems();

    /**
     * Called from a field initializer; it reads no other field, so initializer order does not
     * matter.
     */
    private LinkedHashMap<TemplateItemConfigType, InventoryItemConfig> getItems() {
        LinkedHashMap<TemplateItemConfigType, InventoryItemConfig> res = new LinkedHashMap<>();
        // The only entry set by material and custom model data directly; the rest come from
        // resource-pack item entries.
        res.put(TemplateItemConfigType.BLACK_GLASS, new InventoryItemConfig()
                .setCustomModelData(0f)
                .setMaterial(Material.BLACK_STAINED_GLASS_PANE));
        res.put(TemplateItemConfigType.PREVIOUS_PAGE, new InventoryItemConfig(CustomItemResourcePack.NP_PREVIOUS_PAGE));
        res.put(TemplateItemConfigType.PREVIOUS_PAGE_OFF, new InventoryItemConfig(CustomItemResourcePack.NP_PREVIOUS_PAGE_OFF));
        res.put(TemplateItemConfigType.NEXT_PAGE, new InventoryItemConfig(CustomItemResourcePack.NP_NEXT_PAGE));
        res.put(TemplateItemConfigType.NEXT_PAGE_OFF, new InventoryItemConfig(CustomItemResourcePack.NP_NEXT_PAGE_OFF));
        res.put(TemplateItemConfigType.NAVIGATE_UP, new InventoryItemConfig(CustomItemResourcePack.NP_NAVIGATE_UP));
        res.put(TemplateItemConfigType.NAVIGATE_UP_OFF, new InventoryItemConfig(CustomItemResourcePack.NP_NAVIGATE_UP_OFF));
        res.put(TemplateItemConfigType.NAVIGATE_DOWN, new InventoryItemConfig(CustomItemResourcePack.NP_NAVIGATE_DOWN));
        res.put(TemplateItemConfigType.NAVIGATE_DOWN_OFF, new InventoryItemConfig(CustomItemResourcePack.NP_NAVIGATE_DOWN_OFF));
        // Left and right navigation reuse the previous and next page items.
        res.put(TemplateItemConfigType.NAVIGATE_LEFT, new InventoryItemConfig(CustomItemResourcePack.NP_PREVIOUS_PAGE));
        res.put(TemplateItemConfigType.NAVIGATE_LEFT_OFF, new InventoryItemConfig(CustomItemResourcePack.NP_PREVIOUS_PAGE_OFF));
        res.put(TemplateItemConfigType.NAVIGATE_RIGHT, new InventoryItemConfig(CustomItemResourcePack.NP_NEXT_PAGE));
        res.put(TemplateItemConfigType.NAVIGATE_RIGHT_OFF, new InventoryItemConfig(CustomItemResourcePack.NP_NEXT_PAGE_OFF));

        return res;
    }

    @YamlComment({
            "If true, the plugin will overwrite existing language files on startup",
            "Use this to force update translations after a plugin update",
            "⚠ WARNING: This will delete ALL manual modifications made to language files"
    })
    private boolean forceOverrideLanguageFile = false;

    /**
     * This is never serialized: CoreConfigManager sets it from 'language' after loading.
     */
    @JsonIgnore
    private Locale locale = Locale.ENGLISH;
}
