// Stand-in for NBT-API's ReadWriteItemNBT (shaded as fr.quariria.nbtapi).
package fr.quariria.nbtapi.iface;

public interface ReadWriteItemNBT extends ReadWriteNBT, ReadableItemNBT {
}
