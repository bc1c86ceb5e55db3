// Stand-in for Bukkit's GameMode enum (Paper is not served here): named by FastAsyncWorldEdit's BukkitAdapter.
package org.bukkit;

public enum GameMode { CREATIVE, SURVIVAL, ADVENTURE, SPECTATOR }
