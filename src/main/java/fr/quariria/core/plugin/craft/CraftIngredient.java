/*
 * One recipe input: a material and how many of it the recipe needs.
 */
package fr.quariria.core.plugin.craft;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.bukkit.Material;

@Getter
@Setter
@Accessors(chain = true)
public class CraftIngredient {
    private Material material;
    private int amount;

    /**
     * Defaults to one unit of AIR until a setter replaces it.
     */
    public CraftIngredient() {
        this(Material.AIR, 1);
    }

    public CraftIngredient(final Material material, final int amount) {
        this.material = material;
        this.amount = amount;
    }
}
