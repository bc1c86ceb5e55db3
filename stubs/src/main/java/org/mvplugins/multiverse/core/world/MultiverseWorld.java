// Stand-in for Multiverse-Core 5's MultiverseWorld: a world Multiverse tracks, loaded or not.
package org.mvplugins.multiverse.core.world;

import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.mvplugins.multiverse.external.vavr.control.Try;

/**
 * Holds a tracked world's settings; setAutoLoad only sets the volatile flag and always returns a
 * successful Try.
 */
public class MultiverseWorld {
    private final String name;
    private final NamespacedKey key;
    private final World.Environment environment;
    private final String generator;
    private volatile boolean autoLoad;

    protected MultiverseWorld(String name, NamespacedKey key, World.Environment environment, String generator, boolean autoLoad) {
        this.name = name;
        this.key = key;
        this.environment = environment;
        this.generator = generator;
        this.autoLoad = autoLoad;
    }

    public String getName() { return name; }
    public NamespacedKey getKey() { return key; }
    public World.Environment getEnvironment() { return environment; }
    public String getGenerator() { return generator; }
    public boolean isAutoLoad() { return autoLoad; }

    public Try<Void> setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
        return Try.success(null);
    }

    @Override
    public String toString() { return "MultiverseWorld{" + name + "}"; }
}
