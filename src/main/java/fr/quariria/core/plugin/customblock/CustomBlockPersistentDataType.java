/*
 * Converts CustomBlockDataChunkPersistent to and from a byte array so Bukkit can keep it in a
 * persistent data container. CustomBlockManager passes a new instance to each get and set under
 * its key.
 */
package fr.quariria.core.plugin.customblock;

import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

public class CustomBlockPersistentDataType implements PersistentDataType<byte[], CustomBlockDataChunkPersistent> {

    @NotNull
    @Override
    public Class<byte[]> getPrimitiveType() {
        return byte[].class;
    }

    @NotNull
    @Override
    public Class<CustomBlockDataChunkPersistent> getComplexType() {
        return CustomBlockDataChunkPersistent.class;
    }

    @NotNull
    @Override
    public byte[] toPrimitive(@NotNull final CustomBlockDataChunkPersistent dataPersistent, @NotNull final PersistentDataAdapterContext context) {
        // The bytes are whatever AbstractChannelData.serialize produces, so fromPrimitive must
        // read the same format back.
        return dataPersistent.serialize();
    }

    @NotNull
    @Override
    public CustomBlockDataChunkPersistent fromPrimitive(@NotNull final byte[] primitive, @NotNull final PersistentDataAdapterContext context) {
        // A fresh, empty instance is filled by deserialize; CustomBlockManager catches any failure
        // from reading and removes the stored value.
        final CustomBlockDataChunkPersistent dataPersistent = new CustomBlockDataChunkPersistent();
        dataPersistent.deserialize(primitive);
        return dataPersistent;
    }

}
