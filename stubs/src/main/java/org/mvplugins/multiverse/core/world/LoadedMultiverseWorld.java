// Stand-in for Multiverse-Core 5's LoadedMultiverseWorld: a tracked world with its Bukkit world.
package org.mvplugins.multiverse.core.world;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.mvplugins.multiverse.external.vavr.control.Option;

public class LoadedMultiverseWorld extends MultiverseWorld {
    public LoadedMultiverseWorld(String name, NamespacedKey key, World.Environment environment, String generator, boolean autoLoad) {
        super(name, key, environment, generator, autoLoad);
    }

    /** The Bukkit world of that name, none while it is unloaded. */
    public Option<World> getBukkitWorld() { return Option.of(Bukkit.getWorld(getName())); }
}
