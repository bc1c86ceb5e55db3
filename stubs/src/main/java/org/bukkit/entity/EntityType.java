// Stand-in for Bukkit's EntityType enum (Paper is not served here): named by FastAsyncWorldEdit's BukkitAdapter.
package org.bukkit.entity;

public enum EntityType { PLAYER }
