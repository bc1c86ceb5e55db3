// Stand-in for Bukkit's ItemMeta API (Paper is not served here): only the members NPCore and the stand-in server use.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;

public interface ItemMeta extends Cloneable, ConfigurationSerializable {
    boolean hasDisplayName();
    /** Paper. */
    Component displayName();
    /** Paper. */
    void displayName(Component displayName);
    /** Spigot, legacy text. */
    String getDisplayName();
    /** Spigot, legacy text. */
    void setDisplayName(String name);

    boolean hasLore();
    /** Paper. */
    List<Component> lore();
    /** Paper. */
    void lore(List<? extends Component> lore);
    /** Spigot, legacy text. */
    List<String> getLore();
    /** Spigot, legacy text. */
    void setLore(List<String> lore);

    void addItemFlags(ItemFlag... itemFlags);
    Set<ItemFlag> getItemFlags();
    boolean hasItemFlag(ItemFlag flag);

    boolean isHideTooltip();
    void setHideTooltip(boolean hideTooltip);

    CustomModelDataComponent getCustomModelDataComponent();
    void setCustomModelDataComponent(CustomModelDataComponent customModelData);

    ItemMeta clone();
}
