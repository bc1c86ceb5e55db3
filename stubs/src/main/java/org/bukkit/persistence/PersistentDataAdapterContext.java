// Stand-in for Bukkit's PersistentDataAdapterContext (Paper is not served here).
package org.bukkit.persistence;

public interface PersistentDataAdapterContext {
    PersistentDataContainer newPersistentDataContainer();
}
