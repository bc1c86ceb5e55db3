/*
 * Starts a server with no config files and registers one custom world, forest, built with
 * ForestGenerator, for the plug-in. The tests then check that loading it on the main thread gives
 * a world named quariria_forest with that generator, reused on a second load. They also check that
 * the unregistered id desert gives neither a generator nor a world.
 */
package fr.quariria.core.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.quariria.core.plugin.world.CustomWorldDefinition;
import fr.quariria.core.plugin.world.CustomWorldManager;

import org.bukkit.World;
import org.bukkit.generator.ChunkGenerator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Custom worlds of a project plug-in on a server without Multiverse-Core.
 */
class WorldTest {

    /**
     * An empty generator class, so the world's generator can be recognised by its type alone.
     */
    static final class ForestGenerator extends ChunkGenerator {
    }

    private static TestServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start(null);
        // Registered once before all tests on the plug-in's static instance; both tests rely on
        // it.
        CustomWorldManager.register(NPCorePlugin.INSTANCE, new CustomWorldDefinition("forest", ForestGenerator::new));
    }

    @Test
    void aRegisteredWorldIsCreatedWithItsGeneratorOnce() {
        final World world = server.sync(() -> CustomWorldManager.load(NPCorePlugin.INSTANCE, "forest").orElseThrow());
        assertEquals("quariria_forest", world.getName());
        assertInstanceOf(ForestGenerator.class, world.getGenerator());
        // assertSame: the second load hands back the very same World object instead of making
        // another.
        assertSame(world, server.sync(() -> CustomWorldManager.load(NPCorePlugin.INSTANCE, "forest").orElseThrow()));
    }

    @Test
    void theServerGetsTheGeneratorByIdOnly() {
        // Both calls pass the same world name, so only the id decides whether a generator comes
        // back.
        assertInstanceOf(ForestGenerator.class, NPCorePlugin.INSTANCE.getDefaultWorldGenerator("any", "forest"));
        assertNull(NPCorePlugin.INSTANCE.getDefaultWorldGenerator("any", "desert"));
        assertTrue(server.sync(() -> CustomWorldManager.load(NPCorePlugin.INSTANCE, "desert")).isEmpty());
    }
}
