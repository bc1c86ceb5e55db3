// Stand-in for NBT-API's ReadableItemNBT (shaded as fr.quariria.nbtapi).
package fr.quariria.nbtapi.iface;

public interface ReadableItemNBT extends ReadableNBT {
}
