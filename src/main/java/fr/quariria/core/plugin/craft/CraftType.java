/*
 * Chooses which fields of a CraftConfig become the built recipe.
 */
package fr.quariria.core.plugin.craft;

public enum CraftType {
    SHAPELESS,
    SHAPED
}
