package fr.quariria.np.core.channel;

import java.nio.ByteBuffer;

/**
 * Base of every payload sent on a plugin channel or stored in a chunk. It has no fields of its own:
 * ChannelSerializer encodes every non-static field of the subclass chain.
 */
public abstract class AbstractChannelData {

    /**
     * Encodes this payload into a buffer of exactly its computed size.
     */
    public byte[] serialize() {
        final ByteBuffer byteBuffer = ByteBuffer.allocate(getByteSize());
        ChannelSerializer.serialize(this, byteBuffer);
        return byteBuffer.array();
    }

    /**
     * Overwrites the fields of this payload with the ones encoded in the given bytes.
     */
    public void deserialize(final byte[] bytes) {
        ChannelSerializer.deserialize(this, ByteBuffer.wrap(bytes));
    }

    /**
     * Size in bytes of the encoded payload, limits checked.
     */
    public int getByteSize() {
        return ChannelSerializer.computeSize(this);
    }
}
