package fr.quariria.core.plugin.customblock;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;

/**
 * Whenever a chunk loads, removes the stored custom block data whose block in the world no longer
 * matches its carrier material ({@link CustomBlockCarrierStrategy}).
 */
public class CustomBlockConsistencyListener implements Listener {

    /**
     * Runs on every chunk load, so any persisted data for the chunk is also read into the cache
     * here.
     */
    @EventHandler
    public void onChunkLoad(final ChunkLoadEvent event) {
        CustomBlockManager.removeStaleCustomBlockData(event.getChunk());
    }

}
