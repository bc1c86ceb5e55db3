// Stand-in server: an in-memory world; chunks load on first access (firing ChunkLoadEvent) and are generated empty (all AIR).
package fr.quariria.standin.world;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import fr.quariria.standin.ServerImpl;

import org.bukkit.Chunk;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.generator.ChunkGenerator;

public final class WorldImpl implements World {
    private final ServerImpl server;
    private final WorldStorage storage;
    private final ChunkGenerator generator;
    private final Map<Long, ChunkImpl> chunks = new ConcurrentHashMap<>();

    public WorldImpl(ServerImpl server, WorldStorage storage, ChunkGenerator generator) {
        this.server = server;
        this.storage = storage;
        this.generator = generator;
    }

    public ServerImpl server() { return server; }
    public WorldStorage storage() { return storage; }

    @Override
    public String getName() { return storage.name; }

    @Override
    public UUID getUID() { return storage.uid; }

    @Override
    public NamespacedKey getKey() { return storage.key; }

    @Override
    public Environment getEnvironment() { return storage.environment; }

    @Override
    public ChunkGenerator getGenerator() { return generator; }

    @Override
    public Chunk getChunkAt(int x, int z) { return getChunkAt(x, z, true); }

    /** Loads the chunk, generating it first when asked; without generate, a never-generated chunk stays unloaded. */
    @Override
    public Chunk getChunkAt(int x, int z, boolean generate) {
        ChunkImpl chunk = chunks.computeIfAbsent(WorldStorage.chunkKey(x, z), k -> new ChunkImpl(this, x, z, storage.chunk(x, z)));
        boolean isNew;
        synchronized (chunk) {
            if (chunk.loaded || !(generate || chunk.data.generated)) return chunk;
            // The generator is never called: a chunk loaded for the first time is only marked
            // generated and stays all air, whereas Bukkit fills a new chunk through the world's
            // ChunkGenerator.
            isNew = !chunk.data.generated;
            chunk.data.generated = true;
            chunk.loaded = true;
        }
        server.getPluginManager().callEvent(new ChunkLoadEvent(chunk, isNew));
        return chunk;
    }

    @Override
    public boolean isChunkLoaded(int x, int z) {
        ChunkImpl chunk = chunks.get(WorldStorage.chunkKey(x, z));
        return chunk != null && chunk.loaded;
    }

    @Override
    public Chunk[] getLoadedChunks() { return chunks.values().stream().filter(c -> c.loaded).toArray(Chunk[]::new); }

    /** Stand-in: unloads a chunk (its blocks and data stay), so that the next access loads it again. */
    public boolean unloadChunk(int x, int z) {
        ChunkImpl chunk = chunks.get(WorldStorage.chunkKey(x, z));
        if (chunk == null || !chunk.loaded) return false;
        // No ChunkUnloadEvent is fired, unlike Bukkit's unloadChunk.
        chunk.loaded = false;
        return true;
    }

    public void unloadAllChunks() { chunks.values().forEach(c -> c.loaded = false); }

    @Override
    public Block getBlockAt(int x, int y, int z) { return new BlockImpl(this, x, y, z); }

    @Override
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Player player : server.getOnlinePlayers()) if (player.getWorld() == this) players.add(player);
        return players;
    }

    @Override
    public String toString() { return "World{" + getName() + "}"; }
}
