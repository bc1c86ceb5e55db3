// Stand-in server: a block position of a world (a view, equal by world and coordinates).
package fr.quariria.standin.world;

import java.util.Objects;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

public final class BlockImpl implements Block {
    private final WorldImpl world;
    private final int x;
    private final int y;
    private final int z;

    BlockImpl(WorldImpl world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Reads the stored block without loading the chunk or firing ChunkLoadEvent, unlike Bukkit,
     * where reading a block of an unloaded chunk loads it.
     */
    @Override
    public Material getType() { return world.storage().chunk(x >> 4, z >> 4).get(x & 15, y, z & 15); }

    public void setType(Material type) { world.storage().setBlock(x, y, z, type); }

    @Override
    public int getX() { return x; }

    @Override
    public int getY() { return y; }

    @Override
    public int getZ() { return z; }

    @Override
    public World getWorld() { return world; }

    @Override
    public Chunk getChunk() { return world.getChunkAt(x >> 4, z >> 4); }

    @Override
    public boolean equals(Object o) { return o instanceof BlockImpl b && b.world == world && b.x == x && b.y == y && b.z == z; }

    @Override
    public int hashCode() { return Objects.hash(world.getName(), x, y, z); }

    @Override
    public String toString() { return "Block{" + world.getName() + " " + x + "," + y + "," + z + "=" + getType() + "}"; }
}
