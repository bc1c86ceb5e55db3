package fr.quariria.core.plugin.customblock;

import fr.quariria.np.core.channel.customblock.CustomBlockType;

import java.util.Set;

import org.bukkit.Material;

/**
 * Maps the custom blocks of a namespace to the vanilla carrier block they are placed on in the world.
 */
public interface CustomBlockCarrierStrategy {

    /**
     * @return the namespace this strategy resolves carriers for (matches {@link CustomBlockType#getNamespace()})
     */
    String namespace();

    /**
     * @return the vanilla materials this strategy may report as a carrier block
     */
    Set<Material> carrierMaterials();

    /**
     * Resolves the vanilla carrier material for a given custom block type.
     *
     * @param type the custom block type being resolved
     *
     * @return the {@link Material} to use as this block's carrier
     */
    Material resolveCarrierMaterial(CustomBlockType type);
}
