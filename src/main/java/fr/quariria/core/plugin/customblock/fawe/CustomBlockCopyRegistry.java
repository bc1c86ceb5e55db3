package fr.quariria.core.plugin.customblock.fawe;

import com.sk89q.worldedit.math.BlockVector3;

import fr.quariria.np.core.channel.customblock.CustomBlockType;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import org.bukkit.World;

/**
 * Bridges the gap between {@code //copy} and {@code //paste}, which run as separate WorldEdit sessions.
 * <p>
 * Every custom block read while a selection is built is recorded with its {@link CustomBlockType} into
 * {@link #readSnapshot}. On paste, the positions that will receive one of these custom blocks are staged in
 * {@link #pendingPaste}, from where {@link CustomBlockExtent} picks them up when the matching block is set.
 * <p>
 * Both maps are capped at {@link #MAX_ENTRIES}; once a map grows past it, it is cleared.
 */
public class CustomBlockCopyRegistry {

    /**
     * Upper bound shared by {@link #readSnapshot} and {@link #pendingPaste}.
     */
    private static final int MAX_ENTRIES = 200_000;

    /**
     * Custom blocks observed while reading a selection, at the position they were found at.
     */
    private static final Map<PositionKey, CustomBlockType> readSnapshot = new ConcurrentHashMap<>();

    /**
     * Custom blocks that should be re-created when the block at their position is set.
     */
    private static final Map<PositionKey, CustomBlockType> pendingPaste = new ConcurrentHashMap<>();

    /**
     * Remember the custom block type read at the given position.
     */
    public static void recordRead(World world, BlockVector3 position, CustomBlockType type) {
        // Checked before the put, so the map reaches MAX_ENTRIES + 1 entries before it is emptied.
        // A clear drops every earlier read, so a later paste only sees blocks read after it.
        if (readSnapshot.size() > MAX_ENTRIES) {
            readSnapshot.clear();
        }
        readSnapshot.put(new PositionKey(world, position), type);
    }

    /**
     * Iterate over every remembered custom block belonging to the given world.
     */
    public static void forEachRead(World world, BiConsumer<BlockVector3, CustomBlockType> consumer) {
        // The whole snapshot is walked and filtered by world name, so the cost grows with reads
        // from every world. Weakly consistent: entries put during the walk may or may not be
        // visited.
        readSnapshot.forEach((key, type) -> {
            if (key.worldName.equals(world.getName())) {
                consumer.accept(BlockVector3.at(key.x, key.y, key.z), type);
            }
        });
    }

    /**
     * Schedule the given custom block type to be re-created at the given position.
     */
    public static void stagePaste(World world, BlockVector3 position, CustomBlockType type) {
        // Same rule as recordRead: a clear discards every staged paste that has not been consumed
        // yet.
        if (pendingPaste.size() > MAX_ENTRIES) {
            pendingPaste.clear();
        }
        pendingPaste.put(new PositionKey(world, position), type);
    }

    /**
     * Return and remove the custom block type scheduled at the given position, if any.
     */
    public static Optional<CustomBlockType> getPaste(World world, BlockVector3 position) {
        // Removing makes each staged entry single-use: the first set at a position consumes it,
        // and a later set there gets empty.
        return Optional.ofNullable(pendingPaste.remove(new PositionKey(world, position)));
    }

    /**
     * A block position qualified with the world it lives in, usable as a map key.
     */
    private record PositionKey(String worldName, int x, int y, int z) {

        /**
         * Keyed by world name rather than the World object, so equal names and coordinates give
         * equal keys.
         */
        PositionKey(World world, BlockVector3 position) {
            this(world.getName(), position.x(), position.y(), position.z());
        }

    }

}
