// Stand-in for Multiverse-Core 5's ImportWorldOptions: only the members NPCore calls, plus their getters.
package org.mvplugins.multiverse.core.world.options;

import org.bukkit.NamespacedKey;
import org.bukkit.World;

/**
 * Holds either a name or a key, with environment defaulting to NORMAL and spawn adjusting on; each
 * setter returns this for chaining.
 */
public final class ImportWorldOptions {
    private final String worldName;
    private final NamespacedKey worldKey;
    private World.Environment environment = World.Environment.NORMAL;
    private String generator;
    private boolean useSpawnAdjust = true;

    private ImportWorldOptions(String worldName, NamespacedKey worldKey) {
        this.worldName = worldName;
        this.worldKey = worldKey;
    }

    public static ImportWorldOptions worldName(String worldName) { return new ImportWorldOptions(worldName, null); }

    /** Paper: the world is found by its key. */
    public static ImportWorldOptions worldKey(NamespacedKey worldKey) { return new ImportWorldOptions(null, worldKey); }

    public ImportWorldOptions environment(World.Environment environment) {
        this.environment = environment;
        return this;
    }

    public ImportWorldOptions generator(String generator) {
        this.generator = generator;
        return this;
    }

    public ImportWorldOptions useSpawnAdjust(boolean useSpawnAdjust) {
        this.useSpawnAdjust = useSpawnAdjust;
        return this;
    }

    public String worldName() { return worldName; }
    public NamespacedKey worldKey() { return worldKey; }
    public World.Environment environment() { return environment; }
    public String generator() { return generator; }
    public boolean useSpawnAdjust() { return useSpawnAdjust; }
}
