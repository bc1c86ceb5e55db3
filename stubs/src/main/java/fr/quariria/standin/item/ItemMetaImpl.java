// Stand-in server: the ItemMeta of every item (display name, lore, flags, tooltip, custom model data, NBT custom data).
package fr.quariria.standin.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;

/**
 * Item meta kept as plain fields: display name and lore as components, read and written as legacy
 * section-code strings by the String accessors, item flags, a hide-tooltip switch, a copied custom
 * model data and a custom data map. Getters and clone hand out copies. isEmpty, equals, hashCode,
 * serialize and clone all read the same six fields, so a new field has to be added to each of
 * them.
 */
public final class ItemMetaImpl implements ItemMeta {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    private Component displayName;
    private List<Component> lore;
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean hideTooltip;
    private CustomModelDataImpl customModelData;
    private Map<String, Object> customData = new LinkedHashMap<>();

    @Override
    public boolean hasDisplayName() { return displayName != null; }

    @Override
    public Component displayName() { return displayName; }

    @Override
    public void displayName(Component displayName) { this.displayName = displayName; }

    @Override
    public String getDisplayName() { return displayName == null ? "" : LEGACY.serialize(displayName); }

    @Override
    public void setDisplayName(String name) { this.displayName = name == null ? null : LEGACY.deserialize(name); }

    @Override
    public boolean hasLore() { return lore != null && !lore.isEmpty(); }

    @Override
    public List<Component> lore() { return lore == null ? null : List.copyOf(lore); }

    @Override
    public void lore(List<? extends Component> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    @Override
    public List<String> getLore() { return lore == null ? null : lore.stream().map(LEGACY::serialize).toList(); }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore.stream().map(line -> (Component) LEGACY.deserialize(line)).toList());
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) { Collections.addAll(flags, itemFlags); }

    @Override
    public Set<ItemFlag> getItemFlags() { return Collections.unmodifiableSet(EnumSet.copyOf(flags)); }

    @Override
    public boolean hasItemFlag(ItemFlag flag) { return flags.contains(flag); }

    @Override
    public boolean isHideTooltip() { return hideTooltip; }

    @Override
    public void setHideTooltip(boolean hideTooltip) { this.hideTooltip = hideTooltip; }

    /** A copy; changes count once set back. */
    @Override
    public CustomModelDataComponent getCustomModelDataComponent() {
        return customModelData == null ? new CustomModelDataImpl() : customModelData.copy();
    }

    @Override
    public void setCustomModelDataComponent(CustomModelDataComponent component) {
        this.customModelData = component == null ? null : ((CustomModelDataImpl) component).copy();
    }

    /** The item's NBT custom data, read-only (the NBT stand-in writes it through setCustomData). */
    public Map<String, Object> customData() { return Collections.unmodifiableMap(customData); }

    public void setCustomData(Map<String, Object> tags) { this.customData = new LinkedHashMap<>(tags); }

    public boolean isEmpty() {
        return displayName == null && lore == null && flags.isEmpty() && !hideTooltip
                && (customModelData == null || customModelData.getFloats().isEmpty()) && customData.isEmpty();
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        if (displayName != null) result.put("display-name", LEGACY.serialize(displayName));
        if (lore != null) result.put("lore", getLore());
        if (!flags.isEmpty()) result.put("ItemFlags", flags.stream().map(Enum::name).toList());
        if (hideTooltip) result.put("hide-tooltip", true);
        if (customModelData != null && !customModelData.getFloats().isEmpty()) result.put("custom-model-data", customModelData);
        if (!customData.isEmpty()) result.put("custom-data", new LinkedHashMap<>(customData));
        return result;
    }

    @Override
    public ItemMetaImpl clone() {
        ItemMetaImpl copy = new ItemMetaImpl();
        copy.displayName = displayName;
        copy.lore = lore == null ? null : new ArrayList<>(lore);
        copy.flags = EnumSet.copyOf(flags);
        copy.hideTooltip = hideTooltip;
        copy.customModelData = customModelData == null ? null : customModelData.copy();
        copy.customData = new LinkedHashMap<>(customData);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMetaImpl m && Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore)
                && flags.equals(m.flags) && hideTooltip == m.hideTooltip
                && Objects.equals(customModelData, m.customModelData) && customData.equals(m.customData);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore, flags, hideTooltip, customModelData, customData); }

    @Override
    public String toString() { return "ItemMeta" + serialize(); }
}
