/*
 * Extends the carrier strategy with optional pattern support, which stays empty unless an
 * implementation overrides patternSupport.
 */
package fr.quariria.core.plugin.customblock.fawe;

import fr.quariria.core.plugin.customblock.CustomBlockCarrierStrategy;

import java.util.Optional;

public interface CustomBlockFaweStrategy extends CustomBlockCarrierStrategy {
    /** Aucun support de pattern par défaut. */
    default Optional<CustomBlockPatternSupport> patternSupport() {
        return Optional.empty();
    }
}
