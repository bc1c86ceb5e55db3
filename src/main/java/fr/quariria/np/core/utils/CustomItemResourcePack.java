package fr.quariria.np.core.utils;

import lombok.Getter;

import org.bukkit.Material;

/**
 * Items drawn by the resource pack: a base material and the custom model data that selects the
 * pack's model. The numbers are placeholders until they are matched to the pack.
 */
@Getter
public enum CustomItemResourcePack {

    NP_PREVIOUS_PAGE(Material.PAPER, 1f),
    NP_PREVIOUS_PAGE_OFF(Material.PAPER, 2f),
    NP_NEXT_PAGE(Material.PAPER, 3f),
    NP_NEXT_PAGE_OFF(Material.PAPER, 4f),
    NP_NAVIGATE_UP(Material.PAPER, 5f),
    NP_NAVIGATE_UP_OFF(Material.PAPER, 6f),
    NP_NAVIGATE_DOWN(Material.PAPER, 7f),
    NP_NAVIGATE_DOWN_OFF(Material.PAPER, 8f);

    private final Material material;
    private final float customModelData;

    CustomItemResourcePack(final Material material, final float customModelData) {
        this.material = material;
        this.customModelData = customModelData;
    }
}
