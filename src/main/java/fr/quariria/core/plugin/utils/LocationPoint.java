package fr.quariria.core.plugin.utils;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Représentation persistable d'une {@link Location} (monde par nom + coordonnées + yaw/pitch).
 * <p>
 * Ne contient que des types primitifs et une String.
 */
@Getter
@Setter
@Accessors(chain = true)
public class LocationPoint {

    /**
     * The empty default makes a fresh instance report isSet() false and return null from
     * toLocation() until a world is assigned.
     */
    private String world = "";
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    /**
     * Capture une Location en instance persistable.
     */
    public static LocationPoint from(Location location) {
        // Only the world name is kept; the World is looked up again in toLocation(). A Location
        // without a world throws a NullPointerException here.
        return new LocationPoint()
                .setWorld(location.getWorld().getName())
                .setX(location.getX())
                .setY(location.getY())
                .setZ(location.getZ())
                .setYaw(location.getYaw())
                .setPitch(location.getPitch());
    }

    /**
     * Reconstruit une Location Bukkit, ou {@code null} si non défini / monde introuvable.
     * <p>
     * Le {@link World} est résolu au moment de l'appel via {@link Bukkit#getWorld(String)}.
     */
    public Location toLocation() {
        if (world == null || world.isBlank()) return null;
        var bukkitWorld = Bukkit.getWorld(world);
        // A world that is not loaded gives null rather than a Location without a world.
        if (bukkitWorld == null) return null;
        return new Location(bukkitWorld, x, y, z, yaw, pitch);
    }

    /** @return true si un monde a été défini. */
    public boolean isSet() {
        return world != null && !world.isBlank();
    }
}
