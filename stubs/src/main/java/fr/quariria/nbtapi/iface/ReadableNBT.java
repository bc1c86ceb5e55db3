// Stand-in for NBT-API's ReadableNBT (shaded as fr.quariria.nbtapi): only the members NPCore calls.
package fr.quariria.nbtapi.iface;

import java.util.Set;

public interface ReadableNBT {
    boolean hasTag(String key);
    String getString(String key);
    Integer getInteger(String key);
    Boolean getBoolean(String key);
    Double getDouble(String key);
    Set<String> getKeys();
}
