package fr.quariria.core.plugin.world;

import fr.quariria.np.core.CoreConstants;

import java.util.function.Supplier;

import org.bukkit.NamespacedKey;
import org.bukkit.generator.ChunkGenerator;

/**
 * Minimal declaration for a custom world: its id and a supplier for its chunk generator.
 *
 * <p>The world is keyed by {@link #key()} and named by {@link #name()}.
 */
public record CustomWorldDefinition(String id, Supplier<? extends ChunkGenerator> generator) {

    /**
     * Namespace is fixed to "quariria", so id must also be a valid key path.
     */
    public NamespacedKey key() {
        return new NamespacedKey(CoreConstants.WORLD_NAMESPACE, id);
    }

    /**
     * Example: id "forest" gives world name "quariria_forest".
     */
    public String name() {
        return "quariria_" + id;
    }
}
