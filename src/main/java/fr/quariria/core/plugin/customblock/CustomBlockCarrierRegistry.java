package fr.quariria.core.plugin.customblock;

import fr.quariria.np.core.channel.customblock.CustomBlockType;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Material;

/**
 * Registry of {@link CustomBlockCarrierStrategy} instances, keyed by namespace.
 */
public final class CustomBlockCarrierRegistry {

    /**
     * A concurrent map, so strategies can be registered, removed and looked up from different
     * threads.
     */
    private static final Map<String, CustomBlockCarrierStrategy> byNamespace = new ConcurrentHashMap<>();

    private CustomBlockCarrierRegistry() {
    }

    /**
     * The last registration for a namespace wins. Replacing an existing strategy logs a warning
     * instead of failing.
     */
    public static void register(final CustomBlockCarrierStrategy strategy) {
        final CustomBlockCarrierStrategy previous = byNamespace.put(strategy.namespace(), strategy);
        if (previous != null) {
            Bukkit.getLogger().warning("CustomBlockCarrierStrategy for namespace \"" + strategy.namespace()
                    + "\" was already registered - replacing it");
        }
    }

    public static void unregister(final String namespace) {
        byNamespace.remove(namespace);
    }

    /**
     * Resolves the vanilla carrier material for a given custom block type.
     *
     * @return the carrier material, or empty if no strategy is registered for this namespace, if
     * the strategy returned no material, or if resolution failed
     */
    public static Optional<Material> resolveCarrierMaterial(final CustomBlockType type) {
        final CustomBlockCarrierStrategy strategy = byNamespace.get(type.getNamespace());
        if (strategy == null) {
            return Optional.empty();
        }
        // Strategy exceptions are logged at FINE and reported as empty. Stale checks then keep the
        // data instead of aborting the chunk load.
        try {
            // A null returned by the strategy becomes an empty result.
            return Optional.ofNullable(strategy.resolveCarrierMaterial(type));
        } catch (final RuntimeException exception) {
            Bukkit.getLogger().log(Level.FINE, "Cannot resolve carrier material for " + type.getNamespace()
                    + ":" + type.getId(), exception);
            return Optional.empty();
        }
    }

}
