/*
 * Marks plugin item keys whose text getItem reads from translations.
 */
package fr.quariria.core.plugin.inventory;

public interface PluginConfigType extends ItemConfigType {
}
