package fr.quariria.np.core.channel.customblock;

import fr.quariria.np.core.channel.AbstractChannelData;
import fr.quariria.np.core.channel.ByteSizeLimit;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A custom block kind, e.g. namespace "chisel" and id "marble". Equal by value, so it can key a
 * map. The no-arg form, used by ChannelSerializer and by REMOVE entries, has empty Strings.
 */
@Getter
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
public class CustomBlockType extends AbstractChannelData {

    @ByteSizeLimit(256)
    private String namespace = "";

    @ByteSizeLimit(256)
    private String id = "";
}
