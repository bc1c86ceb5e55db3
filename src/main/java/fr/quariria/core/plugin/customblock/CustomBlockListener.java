/*
 * Pushes a chunk's stored custom block data to a player whose client has just loaded that chunk.
 * Players not listed by ModModule as having the mod are skipped. The data comes from
 * CustomBlockManager's cache or the chunk's container.
 */
package fr.quariria.core.plugin.customblock;

import fr.quariria.core.plugin.mod.ModModule;
import fr.quariria.core.plugin.utils.CustomFuture;
import fr.quariria.np.core.channel.customblock.CustomBlockData;

import io.papermc.paper.event.packet.PlayerChunkLoadEvent;

import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class CustomBlockListener implements Listener {

    /**
     * Sends this chunk's stored custom-block data to the player when the chunk loads client-side,
     * if the player has the mod installed.
     */
    @EventHandler
    public void onPlayerChunkLoad(final PlayerChunkLoadEvent event) {
        final Player player = event.getPlayer();
        final Chunk chunk = event.getChunk();
        if (!ModModule.getPlayersWithMod().contains(player.getUniqueId())) {
            return;
        }
        final List<CustomBlockData> blockDataList = CustomBlockManager.getBlockDataList(chunk);
        // A chunk with no stored custom blocks sends nothing.
        if (blockDataList.isEmpty()) {
            return;
        }

        // The data is read on the event's thread, and only the network send runs asynchronously;
        // the send asks the client to refresh after its last batch.
        CustomFuture.runAsyncBukkit(() -> CustomBlockManager.sendCustomBlockData(player, blockDataList, true));
    }

}
