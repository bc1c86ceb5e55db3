// Stand-in for Bukkit's Entity API (Paper is not served here): only the members NPCore and the stand-in server use.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
    UUID getUniqueId();
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    /** Paper's custom name. */
    void customName(Component name);
    Component customName();
    /** Spigot's custom name, legacy text. */
    void setCustomName(String name);
}
