/*
 * Keeps a static registry of channels, keyed by the data class of each channel type, so that a
 * registered channel can be looked up from anywhere.
 */
package fr.quariria.core.plugin.pluginchannel;

import fr.quariria.np.core.channel.AbstractChannelData;
import fr.quariria.np.core.channel.ChannelType;

import java.util.HashMap;
import java.util.Map;

public class ChannelManager {
    private static final Map<Class<?>, ChannelData<? extends AbstractChannelData>> CHANNELS = new HashMap<>();
    /**
     * Returns null when nothing is registered for that class. The cast is unchecked, so R is taken
     * from the caller as given.
     */
    public static <R extends AbstractChannelData> ChannelData<R> getChannel(ChannelType channelType) {
        return (ChannelData<R>) CHANNELS.get(channelType.getaClass());
    }

    public static void registerChannel(ChannelData<? extends AbstractChannelData> channelData) {
        // A later channel whose type has the same data class replaces the earlier one.
        CHANNELS.put(channelData.getChannelType().getaClass(), channelData);
    }
}
