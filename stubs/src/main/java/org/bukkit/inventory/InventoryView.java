// Stand-in for Bukkit's InventoryView (an interface on Paper 1.21): only the members NPCore and the stand-in server use.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();
    Inventory getBottomInventory();
    HumanEntity getPlayer();
}
