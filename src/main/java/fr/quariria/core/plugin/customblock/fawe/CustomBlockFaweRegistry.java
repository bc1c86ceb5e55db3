package fr.quariria.core.plugin.customblock.fawe;

import fr.quariria.np.core.channel.customblock.CustomBlockType;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Material;

/**
 * Central registry for game-side {@link CustomBlockFaweStrategy} implementations,
 * keyed by namespace.
 *
 * <p>The {@link CustomBlockPatternParser} enumerates the registered strategies
 * with pattern support to expose their aliases.
 *
 * <p>Registrations are thread-safe (backed by a {@link ConcurrentHashMap}).
 */
public final class CustomBlockFaweRegistry {

    private static final Map<String, CustomBlockFaweStrategy> byNamespace = new ConcurrentHashMap<>();

    /**
     * Union of {@link CustomBlockFaweStrategy#carrierMaterials()} across the
     * registered strategies, rebuilt on each {@link #register}/{@link #unregister}
     * so {@link #isCarrierMaterial} is a plain set lookup.
     */
    private static volatile Set<Material> carrierMaterials = Set.of();

    private CustomBlockFaweRegistry() {}

    public static void register(CustomBlockFaweStrategy strategy) {
        // A second strategy for the same namespace replaces the first one rather than coexisting
        // with it. The carrier set is rebuilt either way.
        var previous = byNamespace.put(strategy.namespace(), strategy);
        if (previous != null) {
            Bukkit.getLogger().warning("CustomBlockFaweStrategy for namespace \""
                + strategy.namespace() + "\" was already registered - replacing it");
        }
        rebuildCarrierMaterials();
    }

    public static void unregister(String namespace) {
        // Rebuilds only if something was actually removed. An unknown namespace is a no-op.
        if (byNamespace.remove(namespace) != null) rebuildCarrierMaterials();
    }

    private static void rebuildCarrierMaterials() {
        // Builds a new immutable set and swaps the volatile field, so readers see either the old
        // set or the new one, never a half-built set. Each strategy's carrierMaterials() is read
        // only here. Later changes to a strategy's set show up only after the next register or
        // unregister.
        carrierMaterials = byNamespace.values().stream()
            .flatMap(strategy -> strategy.carrierMaterials().stream())
            .collect(Collectors.toUnmodifiableSet());
    }

    /** {@code true} when {@code material} is a carrier material of any registered strategy. */
    public static boolean isCarrierMaterial(Material material) {
        return carrierMaterials.contains(material);
    }

    public static Optional<CustomBlockFaweStrategy> forNamespace(String namespace) {
        return Optional.ofNullable(byNamespace.get(namespace));
    }

    /** Strategies that opt into runtime pattern parsing. */
    public static Stream<CustomBlockFaweStrategy> withPatternSupport() {
        // A lazy stream over the live map values. A strategy registered or removed while a caller
        // is iterating may or may not appear.
        return byNamespace.values().stream().filter(strategy -> strategy.patternSupport().isPresent());
    }

    /**
     * Resolves the carrier material of whichever strategy owns {@code type},
     * or empty if no strategy matches its namespace.
     */
    public static Optional<Material> resolveCarrierMaterial(CustomBlockType type) {
        // Empty when no strategy owns the namespace. Optional.map also turns a null material from
        // the strategy into empty.
        return forNamespace(type.getNamespace()).map(strategy -> strategy.resolveCarrierMaterial(type));
    }
}
