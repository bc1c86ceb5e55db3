// Stand-in for Bukkit's PersistentDataHolder (Paper is not served here).
package org.bukkit.persistence;

public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
