// Stand-in for Bukkit's Chunk API (Paper is not served here): only the members NPCore and the stand-in server use.
package org.bukkit;

import java.util.Collection;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataHolder;

public interface Chunk extends PersistentDataHolder {
    int getX();
    int getZ();
    World getWorld();
    /** In-chunk x and z (0-15), world y. */
    Block getBlock(int x, int y, int z);
    boolean isLoaded();
    /** Paper: the players this chunk is sent to. */
    Collection<Player> getPlayersSeeingChunk();
}
