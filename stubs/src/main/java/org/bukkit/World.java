// Stand-in for Bukkit's World API (Paper is not served here): only the members NPCore and the stand-in server use.
package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.generator.ChunkGenerator;

public interface World {
    String getName();
    UUID getUID();
    /** Paper's world key (World is Keyed there). */
    NamespacedKey getKey();
    Environment getEnvironment();
    ChunkGenerator getGenerator();
    Chunk getChunkAt(int x, int z);
    Chunk getChunkAt(int x, int z, boolean generate);
    boolean isChunkLoaded(int x, int z);
    Chunk[] getLoadedChunks();
    Block getBlockAt(int x, int y, int z);
    List<Player> getPlayers();

    enum Environment { NORMAL, NETHER, THE_END, CUSTOM }
}
