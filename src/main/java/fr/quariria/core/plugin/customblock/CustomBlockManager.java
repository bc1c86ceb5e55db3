package fr.quariria.core.plugin.customblock;

import fr.quariria.core.plugin.pluginchannel.ChannelManager;
import fr.quariria.core.plugin.utils.CustomFuture;
import fr.quariria.core.plugin.utils.PlatformUtils;
import fr.quariria.np.core.channel.CoreChannelType;
import fr.quariria.np.core.channel.customblock.CustomBlockChannelData;
import fr.quariria.np.core.channel.customblock.CustomBlockData;
import fr.quariria.np.core.channel.customblock.CustomBlockOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Per-chunk custom block data, cached in memory and persisted in each chunk's persistent data
 * container under 'namespacedKey'.
 */
public class CustomBlockManager {

    public final static NamespacedKey namespacedKey = new NamespacedKey("norrionprojectplugin", "customblockdata");
    public final static int MAX_BATCH_SIZE = 1000;

    /**
     * Keyed by getChunkKey. It is a plain HashMap, and nothing in this class removes its entries.
     */
    public static Map<String, List<CustomBlockData>> chunkKeyCustomBlockDataMap;

    static {
        chunkKeyCustomBlockDataMap = new HashMap<>();
    }

    /**
     * Applies custom-block changes to the stored data of their chunks and sends them to the players
     * seeing those chunks.
     *
     * @param world                  The world where the custom blocks were changed
     * @param customBlockChannelData The changes to apply
     */
    public static void editCustomBlockData(final World world, final CustomBlockChannelData customBlockChannelData) {
        // Groups the changes by chunk. getChunkAt is called with generate=false, so no new terrain
        // is generated.
        final Map<Chunk, List<CustomBlockData>> chunkCustomBlockDataMap = customBlockChannelData.getCustomBlockData().stream()
                .collect(Collectors.groupingBy(customBlockData -> getChunkFromCustomBlockData(world, customBlockData)));

        final Map<Player, List<CustomBlockData>> playerCustomBlockDataMap = buildPlayerMap(chunkCustomBlockDataMap);

        // Every chunk's cache and persisted data are updated before anything is sent.
        chunkCustomBlockDataMap.forEach(CustomBlockManager::saveChunkCustomBlockData);
        playerCustomBlockDataMap.forEach((player, customBlockDataList) ->
                sendCustomBlockData(player, customBlockDataList, customBlockChannelData.isRefresh()));
    }

    /**
     * Sends custom-block data to a player in batches of {@link #MAX_BATCH_SIZE}.
     * Only the final batch carries the refresh flag (if requested).
     *
     * @param player              the player to send to
     * @param customBlockDataList the custom-block data to send to the player
     * @param refresh             whether the client should refresh once the last batch arrives
     */
    public static void sendCustomBlockData(final Player player, List<CustomBlockData> customBlockDataList, final boolean refresh) {
        // For example, 2500 entries are sent as 0-999, 1000-1999 and 2000-2499, and only the third
        // batch carries refresh. An empty list sends nothing.
        for (int i = 0; i < customBlockDataList.size(); i += MAX_BATCH_SIZE) {
            final List<CustomBlockData> batch = customBlockDataList.subList(i, Math.min(i + MAX_BATCH_SIZE, customBlockDataList.size()));
            final boolean isLastBatch = i + MAX_BATCH_SIZE >= customBlockDataList.size();
            ChannelManager.getChannel(CoreChannelType.CUSTOM_BLOCK).sendMessage(player,
                    new CustomBlockChannelData()
                            .setRefresh(refresh && isLastBatch)
                            .setCustomBlockData(new ArrayList<>(batch)));
        }
    }

    /**
     * Resends, on the main thread, every stored custom block of the loaded chunks the given player
     * currently sees.
     *
     * @param player the player to resend every custom block loaded around him
     */
    public static void sendLoadedChunksAroundPlayer(final Player player) {
        if (!PlatformUtils.isPaper()) {
            // getPlayersSeeingChunk is Paper-only
            return;
        }
        // Chunk and player access has to happen on the main thread.
        CustomFuture.runSyncBukkit(() -> {
            final List<CustomBlockData> allData = new ArrayList<>();
            for (final Chunk chunk : player.getWorld().getLoadedChunks()) {
                if (chunk.getPlayersSeeingChunk().contains(player)) {
                    allData.addAll(getBlockDataList(chunk));
                }
            }
            if (!allData.isEmpty()) {
                sendCustomBlockData(player, allData, true);
            }
        });
    }

    public static Map<Player, List<CustomBlockData>> buildPlayerMap(final Map<Chunk,
            List<CustomBlockData>> chunkCustomBlockDataMap) {
        if (!PlatformUtils.isPaper()) {
            // Edits are still saved on Spigot, but they are sent to nobody.
            return Map.of(); // getPlayersSeeingChunk is Paper-only
        }
        final Map<Player, List<CustomBlockData>> result = new HashMap<>();
        chunkCustomBlockDataMap.forEach((chunk, dataList) ->
                chunk.getPlayersSeeingChunk().forEach(player ->
                        result.computeIfAbsent(player, k -> new ArrayList<>()).addAll(dataList)));
        return result;
    }

    private static Chunk getChunkFromCustomBlockData(final World world, final CustomBlockData customBlockData) {
        // The >> 4 shift floors negative coordinates. For example, x=-1 gives chunk -1 and x=17
        // gives chunk 1.
        return world.getChunkAt(customBlockData.getX() >> 4, customBlockData.getZ() >> 4, false);
    }

    public static List<CustomBlockData> getBlockDataList(final Chunk chunk) {
        final String chunkKey = getChunkKey(chunk);
        // A cache hit returns the shared cached list, which callers must not modify.
        List<CustomBlockData> cached = chunkKeyCustomBlockDataMap.get(chunkKey);
        if (cached != null) {
            return cached;
        }
        // Read the chunk's persisted data once and cache it
        if (chunk.getPersistentDataContainer().has(namespacedKey)) {
            final List<CustomBlockData> data = readPersistedBlockData(chunk);
            chunkKeyCustomBlockDataMap.put(chunkKey, data);
            return data;
        }
        // The empty result is not cached, so the next call checks the container again.
        return List.of();
    }

    /**
     * Reads the custom-block data persisted in the chunk; unreadable data is removed from the chunk
     * and treated as empty.
     */
    private static List<CustomBlockData> readPersistedBlockData(final Chunk chunk) {
        try {
            return chunk.getPersistentDataContainer()
                    .get(namespacedKey, new CustomBlockPersistentDataType()).getCustomBlockData();
        } catch (final Exception exception) {
            Bukkit.getLogger().log(Level.WARNING, "Resetting unreadable persisted custom block data "
                    + "for chunk " + getChunkKey(chunk)
                    + " (likely written by an older plugin version)", exception);
            // The key is removed so the same unreadable data is not read again. The caller caches
            // the empty result.
            chunk.getPersistentDataContainer().remove(namespacedKey);
            return List.of();
        }
    }

    /**
     * Removes every stored custom block of the chunk whose block in the world no longer matches its
     * carrier material, and sends the removal to the players seeing the chunk.
     */
    public static void removeStaleCustomBlockData(final Chunk chunk) {
        // REMOVE entries carry only the position, which is all the save step matches on.
        final List<CustomBlockData> stale = getBlockDataList(chunk).stream()
                .filter(data -> isStale(chunk, data))
                .map(data -> new CustomBlockData()
                        .setOperation(CustomBlockOperation.REMOVE)
                        .setX(data.getX())
                        .setY(data.getY())
                        .setZ(data.getZ()))
                .collect(Collectors.toCollection(ArrayList::new));
        if (stale.isEmpty()) {
            return;
        }
        Bukkit.getLogger().fine("Removing " + stale.size() + " stale custom block(s) in chunk "
                + getChunkKey(chunk));
        // Routed through editCustomBlockData so the cache, the persisted data and the players
        // seeing the chunk are all updated.
        editCustomBlockData(chunk.getWorld(), new CustomBlockChannelData()
                .setRefresh(true)
                .setCustomBlockData(stale));
    }

    private static boolean isStale(final Chunk chunk, final CustomBlockData data) {
        // If no carrier resolves, the entry is not stale and is kept. The & 15 gives in-chunk
        // coordinates, for example x=-1 becomes 15.
        return CustomBlockCarrierRegistry.resolveCarrierMaterial(data.getType())
                .map(carrier -> chunk.getBlock(data.getX() & 15, data.getY(), data.getZ() & 15).getType() != carrier)
                .orElse(false);
    }

    /**
     * The {@link CustomBlockData} stored at a given position within a chunk, or empty if there is none.
     */
    public static Optional<CustomBlockData> getCustomBlockDataAt(final Chunk chunk, final int x,
                                                                 final int y, final int z) {
        // Stored positions are world coordinates, so x and z must be world coordinates too, not
        // offsets within the chunk.
        return getBlockDataList(chunk).stream()
                .filter(data -> data.getX() == x && data.getY() == y && data.getZ() == z)
                .findFirst();
    }

    private static void saveChunkCustomBlockData(final Chunk chunk, final List<CustomBlockData> customBlockDataList) {
        final String chunkKey = getChunkKey(chunk);
        // Read through the cache, so data persisted before it was cached is kept.
        final List<CustomBlockData> existing = getBlockDataList(chunk);
        // The LinkedHashMap keeps the existing order and appends new positions. Each position
        // holds one entry.
        final Map<PositionKey, CustomBlockData> byPosition = new LinkedHashMap<>();
        for (final CustomBlockData data : existing) {
            byPosition.put(PositionKey.of(data), data);
        }

        customBlockDataList.forEach(customBlockData -> {
            final PositionKey key = PositionKey.of(customBlockData);
            switch (customBlockData.getOperation()) {
                // ADD replaces whatever was at the position, and REMOVE of an absent position does
                // nothing. Within one batch, the later change wins.
                case ADD -> byPosition.put(key, customBlockData);
                case REMOVE -> byPosition.remove(key);
            }
        });

        final List<CustomBlockData> updated = new ArrayList<>(byPosition.values());
        // The cached list is replaced, not changed, so lists already handed out stay as they were.
        chunkKeyCustomBlockDataMap.put(chunkKey, updated);

        final CustomBlockDataChunkPersistent dataPersistent = new CustomBlockDataChunkPersistent()
                .setCustomBlockData(updated);

        // The whole updated list is written back to the chunk on every edit.
        chunk.getPersistentDataContainer().set(namespacedKey, new CustomBlockPersistentDataType(), dataPersistent);
    }

    /**
     * The record gives positions value equality for use as map keys.
     */
    private record PositionKey(int x, int y, int z) {

        static PositionKey of(final CustomBlockData data) {
            return new PositionKey(data.getX(), data.getY(), data.getZ());
        }

    }

    public static String getChunkKey(final Chunk chunk) {
        final int chunkX = chunk.getX();
        final int chunkZ = chunk.getZ();
        final String worldName = chunk.getWorld().getName();

        // For example, "world_3_-2". The integers contain no underscores, so the last two parts
        // always identify the chunk.
        return worldName + "_" + chunkX + "_" + chunkZ;
    }

}
