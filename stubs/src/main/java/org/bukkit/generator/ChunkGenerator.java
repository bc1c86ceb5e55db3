// Stand-in for Bukkit's ChunkGenerator (Paper is not served here): the stand-in server generates empty (all-AIR) chunks whatever the generator.
package org.bukkit.generator;

public abstract class ChunkGenerator {
}
