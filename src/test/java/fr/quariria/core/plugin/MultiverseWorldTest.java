/*
 * Registers a "forest" custom world for NPCorePlugin on a server running Multiverse-Core and
 * checks the round trip. The first load creates the world, and Multiverse holds it with auto-load
 * off. After an unload, a second load returns a new World object that still uses
 * WorldTest.ForestGenerator.
 */
package fr.quariria.core.plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import fr.quariria.core.plugin.world.CustomWorldDefinition;
import fr.quariria.core.plugin.world.CustomWorldManager;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mvplugins.multiverse.core.MultiverseCoreApi;
import org.mvplugins.multiverse.core.world.MultiverseWorld;

/**
 * Custom worlds of a project plug-in on a server with Multiverse-Core.
 */
class MultiverseWorldTest {

    private static TestServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start(null, "Multiverse-Core");
        // The generator is given as a constructor reference, so each load can build its own
        // instance.
        CustomWorldManager.register(NPCorePlugin.INSTANCE, new CustomWorldDefinition("forest", WorldTest.ForestGenerator::new));
    }

    @Test
    void aCreatedWorldIsImportedAndLaterLoadedThroughMultiverse() {
        final World created = server.sync(() -> CustomWorldManager.load(NPCorePlugin.INSTANCE, "forest").orElseThrow());
        final MultiverseWorld imported = server.sync(() -> MultiverseCoreApi.get().getWorldManager().getWorld(created).get());
        // Auto-load is off, so Multiverse does not load this world by itself.
        assertFalse(imported.isAutoLoad());

        // quariria_forest is the Bukkit world name expected for the definition "forest".
        server.unloadWorld("quariria_forest");
        assertNull(Bukkit.getWorld("quariria_forest"));

        final World loaded = server.sync(() -> CustomWorldManager.load(NPCorePlugin.INSTANCE, "forest").orElseThrow());
        // A different object shows that the world was really loaded again, not returned from a
        // cache.
        assertNotSame(created, loaded);
        // The reloaded world must keep the registered generator.
        assertInstanceOf(WorldTest.ForestGenerator.class, loaded.getGenerator());
    }
}
