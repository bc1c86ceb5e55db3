package fr.quariria.np.core.channel;

/**
 * A plugin channel: its path and the AbstractChannelData subclass carried on it.
 */
public interface ChannelType {

    String getPath();

    Class<? extends AbstractChannelData> getaClass();
}
