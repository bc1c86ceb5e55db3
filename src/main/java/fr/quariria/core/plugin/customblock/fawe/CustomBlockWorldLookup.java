/*
 * Gathers the custom-block data tracked by CustomBlockManager for each listed chunk into one list;
 * an empty set gives an empty list.
 */
package fr.quariria.core.plugin.customblock.fawe;

import com.sk89q.worldedit.math.BlockVector2;

import fr.quariria.core.plugin.customblock.CustomBlockManager;
import fr.quariria.np.core.channel.customblock.CustomBlockData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.World;

final class CustomBlockWorldLookup {

    private CustomBlockWorldLookup() {}

    static List<CustomBlockData> lookupTrackedData(World world, Set<BlockVector2> chunks) {
        List<CustomBlockData> result = new ArrayList<>();
        for (BlockVector2 chunkPos : chunks) {
            // getChunkAt returns the chunk at these chunk coordinates, loading it if needed.
            result.addAll(CustomBlockManager.getBlockDataList(world.getChunkAt(chunkPos.x(), chunkPos.z())));
        }
        return result;
    }
}
