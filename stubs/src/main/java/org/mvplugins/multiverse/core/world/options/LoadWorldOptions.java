// Stand-in for Multiverse-Core 5's LoadWorldOptions.
package org.mvplugins.multiverse.core.world.options;

import org.mvplugins.multiverse.core.world.MultiverseWorld;

/**
 * Wraps the world WorldManager.loadWorld looks up.
 */
public final class LoadWorldOptions {
    private final MultiverseWorld world;

    private LoadWorldOptions(MultiverseWorld world) {
        this.world = world;
    }

    public static LoadWorldOptions world(MultiverseWorld world) { return new LoadWorldOptions(world); }

    public MultiverseWorld world() { return world; }
}
