// Stand-in for Bukkit's BlockFace enum (Paper is not served here): named by FastAsyncWorldEdit's BukkitAdapter.
package org.bukkit.block;

public enum BlockFace { NORTH, EAST, SOUTH, WEST, UP, DOWN, SELF }
