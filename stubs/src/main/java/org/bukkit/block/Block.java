// Stand-in for Bukkit's Block API (Paper is not served here): only the members NPCore and the stand-in server use.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();
    int getX();
    int getY();
    int getZ();
    World getWorld();
    Chunk getChunk();
}
