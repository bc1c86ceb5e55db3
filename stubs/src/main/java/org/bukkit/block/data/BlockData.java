// Stand-in for Bukkit's BlockData: named by FastAsyncWorldEdit's BukkitAdapter, NPCore calls nothing on it.
package org.bukkit.block.data;

public interface BlockData {
}
