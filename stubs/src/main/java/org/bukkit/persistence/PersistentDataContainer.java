// Stand-in for Bukkit's PersistentDataContainer (Paper is not served here): only the members NPCore and the stand-in server use.
package org.bukkit.persistence;

import java.util.Set;

import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {
    /** Paper: any value under the key. */
    boolean has(NamespacedKey key);
    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);
    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);
    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);
    void remove(NamespacedKey key);
    Set<NamespacedKey> getKeys();
    boolean isEmpty();
    PersistentDataAdapterContext getAdapterContext();
}
