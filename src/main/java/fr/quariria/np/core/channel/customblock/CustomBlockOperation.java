package fr.quariria.np.core.channel.customblock;

/**
 * Sent as its ordinal: new constants go at the end.
 */
public enum CustomBlockOperation {
    ADD,
    REMOVE
}
