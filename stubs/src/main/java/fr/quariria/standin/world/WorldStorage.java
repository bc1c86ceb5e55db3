// Stand-in server: what a world keeps while unloaded ("on disk"): identity and per-chunk blocks and data.
package fr.quariria.standin.world;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;

public final class WorldStorage {
    final String name;
    final NamespacedKey key;
    final UUID uid;
    final World.Environment environment;
    final Map<Long, ChunkData> chunks = new ConcurrentHashMap<>();

    public WorldStorage(String name, NamespacedKey key, World.Environment environment) {
        this.name = name;
        this.key = key;
        // The UID comes from the name, so a world of the same name gets the same UID on every run,
        // whereas Bukkit keeps a random UID in the world folder's uid.dat.
        this.uid = UUID.nameUUIDFromBytes(("World:" + name).getBytes(StandardCharsets.UTF_8));
        this.environment = environment;
    }

    public String name() { return name; }
    public NamespacedKey key() { return key; }

    static long chunkKey(int x, int z) { return ((long) x << 32) | (z & 0xFFFFFFFFL); }

    ChunkData chunk(int x, int z) { return chunks.computeIfAbsent(chunkKey(x, z), k -> new ChunkData()); }

    /** Sets a block without loading its chunk (as an offline edit of the world would). */
    public void setBlock(int x, int y, int z, Material material) { chunk(x >> 4, z >> 4).set(x & 15, y, z & 15, material); }

    static final class ChunkData {
        final Map<Long, Material> blocks = new ConcurrentHashMap<>();
        final DataContainerImpl data = new DataContainerImpl();
        volatile boolean generated;

        private static long pos(int x, int y, int z) { return ((long) y << 8) | (x << 4) | z; }

        Material get(int x, int y, int z) { return blocks.getOrDefault(pos(x, y, z), Material.AIR); }

        void set(int x, int y, int z, Material material) {
            if (material == Material.AIR) blocks.remove(pos(x, y, z));
            else blocks.put(pos(x, y, z), material);
        }
    }
}
