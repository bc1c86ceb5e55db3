package fr.quariria.np.core.channel.customblock;

import fr.quariria.np.core.channel.AbstractChannelData;
import fr.quariria.np.core.channel.ListSizeLimit;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * One batch of custom block changes; refresh asks the client to redraw once it has applied them.
 */
@Getter
@Setter
@Accessors(chain = true)
public class CustomBlockChannelData extends AbstractChannelData {

    private boolean refresh;

    /**
     * Holds one full batch of CustomBlockManager.MAX_BATCH_SIZE entries.
     */
    @ListSizeLimit(sizeLimit = 1000)
    private List<CustomBlockData> customBlockData = new ArrayList<>();
}
