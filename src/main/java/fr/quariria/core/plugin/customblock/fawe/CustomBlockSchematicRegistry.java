package fr.quariria.core.plugin.customblock.fawe;

import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.math.BlockVector3;

import fr.quariria.np.core.channel.customblock.CustomBlockType;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Maps each in-memory {@link Clipboard} (by identity) to the relative
 * offset -> {@link CustomBlockType} data captured for it.
 *
 * <p>Lifetime: the whole map is cleared once it holds more than
 * {@link #MAX_ENTRIES} clipboards, before the next entry is added.
 *
 * <p>Thread-safety: a {@link Collections#synchronizedMap} wraps an
 * {@link IdentityHashMap}.
 */
class CustomBlockSchematicRegistry {

    private static final int MAX_ENTRIES = 64;

    private final Map<Clipboard, Map<BlockVector3, CustomBlockType>> byClipboard =
        Collections.synchronizedMap(new IdentityHashMap<>());

    /**
     * Lookup is by identity: a distinct clipboard instance with equal contents returns null.
     */
    Map<BlockVector3, CustomBlockType> get(Clipboard clipboard) {
        return byClipboard.get(clipboard);
    }

    void put(Clipboard clipboard, Map<BlockVector3, CustomBlockType> relativeData) {
        // Size is checked before the put, so with MAX_ENTRIES 64 the map grows to 65 entries. The
        // next put then clears all of them and leaves one. The check and the clear are separate
        // synchronized calls, not one atomic step.
        if (byClipboard.size() > MAX_ENTRIES) byClipboard.clear();
        byClipboard.put(clipboard, relativeData);
    }
}
