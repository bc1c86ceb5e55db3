/*
 * Wraps a chunk's custom block list so CustomBlockManager can store it as one value under its key
 * in the chunk's persistent data container.
 */
package fr.quariria.core.plugin.customblock;

import fr.quariria.np.core.channel.AbstractChannelData;
import fr.quariria.np.core.channel.ListSizeLimit;
import fr.quariria.np.core.channel.customblock.CustomBlockData;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
public class CustomBlockDataChunkPersistent extends AbstractChannelData {

    @ListSizeLimit(sizeLimit = 1000000000)
    private List<CustomBlockData> customBlockData;

    /**
     * Starts with an empty list, so a new instance holds no null list before deserialize or a
     * setter fills it.
     */
    public CustomBlockDataChunkPersistent() {
        this.customBlockData = new ArrayList<>();
    }

}
