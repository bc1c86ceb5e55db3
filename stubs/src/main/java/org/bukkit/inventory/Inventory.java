// Stand-in for Bukkit's Inventory API (Paper is not served here): only the members NPCore and the stand-in server use.
package org.bukkit.inventory;

public interface Inventory {
    int getSize();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    InventoryHolder getHolder();
}
