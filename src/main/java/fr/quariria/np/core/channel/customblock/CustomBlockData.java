package fr.quariria.np.core.channel.customblock;

import fr.quariria.np.core.channel.AbstractChannelData;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * One custom block change at world coordinates. A REMOVE entry is built without a type and keeps
 * the empty one, since nested channel data is written inline with no null marker.
 */
@Getter
@Setter
@Accessors(chain = true)
public class CustomBlockData extends AbstractChannelData {

    private CustomBlockOperation operation;
    private int x;
    private int y;
    private int z;
    private CustomBlockType type = new CustomBlockType();
}
