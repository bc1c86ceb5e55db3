/*
 * Key for an item look: owning plugin and id used in translation keys.
 */
package fr.quariria.core.plugin.inventory;

import fr.quariria.core.plugin.AbstractProjectPlugin;

import java.util.function.Supplier;

public interface ItemConfigType {

    Supplier<AbstractProjectPlugin> getPlugin();
    String getId();
}
