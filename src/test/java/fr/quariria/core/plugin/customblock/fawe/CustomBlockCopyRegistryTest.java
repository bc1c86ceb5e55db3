/*
 * Exercises CustomBlockCopyRegistry with World proxies that answer only getName. Reads recorded in
 * one world must be listed only for that world. A staged paste must be returned once for its own
 * world and position and then be gone.
 */
package fr.quariria.core.plugin.customblock.fawe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sk89q.worldedit.math.BlockVector3;

import fr.quariria.np.core.channel.customblock.CustomBlockType;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.bukkit.World;
import org.junit.jupiter.api.Test;

/**
 * What a copy reads and a paste stages, by world and position.
 */
class CustomBlockCopyRegistryTest {

    private static final CustomBlockType LAMP = CustomBlockType.of("quariria", "lamp");

    /**
     * Every other method, equals and hashCode included, answers null, and each call builds a new
     * proxy, so the registry has to tell worlds apart through getName.
     */
    private static World world(final String name) {
        return (World) Proxy.newProxyInstance(World.class.getClassLoader(), new Class<?>[]{World.class},
                (proxy, method, args) -> method.getName().equals("getName") ? name : null);
    }

    @Test
    void readsAreKeptPerWorld() {
        CustomBlockCopyRegistry.recordRead(world("copy"), BlockVector3.at(1, 2, 3), LAMP);
        // A read in another world that must not appear when the copy world's reads are listed.
        CustomBlockCopyRegistry.recordRead(world("other"), BlockVector3.at(4, 5, 6), CustomBlockType.of("quariria", "tile"));

        final Map<BlockVector3, CustomBlockType> read = new HashMap<>();
        CustomBlockCopyRegistry.forEachRead(world("copy"), read::put);
        assertEquals(Map.of(BlockVector3.at(1, 2, 3), LAMP), read);
    }

    @Test
    void aStagedPasteIsTakenOnce() {
        CustomBlockCopyRegistry.stagePaste(world("paste"), BlockVector3.at(7, 8, 9), LAMP);

        // Same position but another world gives empty, and the staged entry stays for the next
        // check.
        assertEquals(Optional.empty(), CustomBlockCopyRegistry.getPaste(world("elsewhere"), BlockVector3.at(7, 8, 9)));
        assertEquals(Optional.of(LAMP), CustomBlockCopyRegistry.getPaste(world("paste"), BlockVector3.at(7, 8, 9)));
        // A second take finds nothing: getPaste removes what it returns.
        assertEquals(Optional.empty(), CustomBlockCopyRegistry.getPaste(world("paste"), BlockVector3.at(7, 8, 9)));
    }
}
