// Stand-in server: one chunk object per coordinates of a loaded world.
package fr.quariria.standin.world;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;

public final class ChunkImpl implements Chunk {
    private final WorldImpl world;
    private final int x;
    private final int z;
    final WorldStorage.ChunkData data;
    volatile boolean loaded;

    ChunkImpl(WorldImpl world, int x, int z, WorldStorage.ChunkData data) {
        this.world = world;
        this.x = x;
        this.z = z;
        this.data = data;
    }

    @Override
    public int getX() { return x; }

    @Override
    public int getZ() { return z; }

    @Override
    public World getWorld() { return world; }

    @Override
    public Block getBlock(int bx, int y, int bz) {
        if (bx < 0 || bx > 15 || bz < 0 || bz > 15) throw new IllegalArgumentException("In-chunk coordinates must be 0-15: " + bx + ", " + bz);
        return world.getBlockAt((x << 4) | bx, y, (z << 4) | bz);
    }

    @Override
    public boolean isLoaded() { return loaded; }

    /** The online players of this world whose own chunk lies within the view distance (a square). */
    @Override
    public Collection<Player> getPlayersSeeingChunk() {
        // Paper returns the players this chunk was actually sent to; here it is only a square
        // test, so with view distance 10 a player in chunk 10, 0 counts for chunk 0, 0 but not for
        // chunk -1, 0.
        int distance = world.server().getViewDistance();
        List<Player> seeing = new ArrayList<>();
        for (Player player : world.getPlayers()) {
            int px = player.getLocation().getBlockX() >> 4;
            int pz = player.getLocation().getBlockZ() >> 4;
            if (Math.abs(px - x) <= distance && Math.abs(pz - z) <= distance) seeing.add(player);
        }
        return seeing;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() { return data.data; }

    @Override
    public String toString() { return "Chunk{" + world.getName() + " " + x + "," + z + (loaded ? "" : ", unloaded") + "}"; }
}
