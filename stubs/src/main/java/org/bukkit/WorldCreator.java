// Stand-in for Bukkit's WorldCreator (Paper is not served here): only the members NPCore and the stand-in server use.
package org.bukkit;

import java.util.Locale;

import org.bukkit.generator.ChunkGenerator;

public class WorldCreator {
    private final String name;
    private final NamespacedKey key;
    private World.Environment environment = World.Environment.NORMAL;
    private ChunkGenerator generator;

    public WorldCreator(String name) {
        this(name, NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT)));
    }

    /** Paper: a world with its own key. */
    public WorldCreator(String name, NamespacedKey key) {
        this.name = name;
        this.key = key;
    }

    public String name() { return name; }
    public NamespacedKey key() { return key; }

    public WorldCreator environment(World.Environment env) {
        this.environment = env;
        return this;
    }

    public World.Environment environment() { return environment; }

    public WorldCreator generator(ChunkGenerator generator) {
        this.generator = generator;
        return this;
    }

    public ChunkGenerator generator() { return generator; }

    public World createWorld() { return Bukkit.createWorld(this); }
}
