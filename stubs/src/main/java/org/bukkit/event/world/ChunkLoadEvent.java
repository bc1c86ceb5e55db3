// Stand-in for Bukkit's ChunkLoadEvent (Paper is not served here).
package org.bukkit.event.world;

import org.bukkit.Chunk;

public class ChunkLoadEvent extends ChunkEvent {
    private final boolean newChunk;

    public ChunkLoadEvent(Chunk chunk, boolean newChunk) {
        super(chunk);
        this.newChunk = newChunk;
    }

    /** True when the chunk was generated for this load. */
    public boolean isNewChunk() { return newChunk; }
}
