// Stand-in for NBT-API's ReadWriteNBT (shaded as fr.quariria.nbtapi): only the members NPCore calls.
package fr.quariria.nbtapi.iface;

public interface ReadWriteNBT extends ReadableNBT {
    void setString(String key, String value);
    void setInteger(String key, Integer value);
    void setBoolean(String key, Boolean value);
    void setDouble(String key, Double value);
    void removeKey(String key);
}
