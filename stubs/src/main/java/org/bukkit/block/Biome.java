// Stand-in for Bukkit's Biome (an interface on Paper 1.21): named by FastAsyncWorldEdit's BukkitAdapter, NPCore calls nothing on it.
package org.bukkit.block;

public interface Biome {
}
