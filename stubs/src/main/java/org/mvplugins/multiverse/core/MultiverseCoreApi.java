// Stand-in for Multiverse-Core 5's API entry point: served by the stand-in server when "Multiverse-Core" is hosted.
package org.mvplugins.multiverse.core;

import fr.quariria.standin.ServerImpl;

import org.mvplugins.multiverse.core.world.WorldManager;

public final class MultiverseCoreApi {
    private final WorldManager worldManager;

    /** Made by the stand-in server. */
    public MultiverseCoreApi(WorldManager worldManager) {
        this.worldManager = worldManager;
    }

    /** Throws IllegalStateException when Multiverse-Core is not enabled. */
    public static MultiverseCoreApi get() { return ServerImpl.current().multiverse(); }

    public WorldManager getWorldManager() { return worldManager; }
}
