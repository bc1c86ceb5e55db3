/*
 * Mutable item look: a material and a custom model data float, with chainable setters. The
 * resource-pack constructor copies both; the empty one leaves model data at 0, which the manager
 * treats as none.
 */
package fr.quariria.core.plugin.inventory;

import fr.quariria.np.core.utils.CustomItemResourcePack;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.bukkit.Material;

@Getter
@Setter
@Accessors(chain = true)
public class InventoryItemConfig {
    private Material material;
    private float customModelData;

    public InventoryItemConfig(CustomItemResourcePack itemResourcePack){
        this.material = itemResourcePack.getMaterial();
        this.customModelData = itemResourcePack.getCustomModelData();
    }

    public InventoryItemConfig() {}
}
