// Stand-in for Bukkit's InventoryHolder (Paper is not served here).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
