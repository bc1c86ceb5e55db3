// Stand-in for Bukkit's InventoryClickEvent (Paper is not served here): only the members NPCore and the stand-in server use.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;

    public InventoryClickEvent(InventoryView view, int rawSlot) {
        super(view);
        this.rawSlot = rawSlot;
    }

    public int getRawSlot() { return rawSlot; }

    /** The inventory the raw slot belongs to: top below its size, then bottom; null outside the window. */
    public Inventory getClickedInventory() {
        if (rawSlot < 0) return null;
        int topSize = getView().getTopInventory().getSize();
        if (rawSlot < topSize) return getView().getTopInventory();
        return rawSlot - topSize < getView().getBottomInventory().getSize() ? getView().getBottomInventory() : null;
    }

    /**
     * The slot index within the clicked inventory. Below the top inventory the window shows the player's
     * storage slots 9-35 first, then the hotbar 0-8.
     */
    public int getSlot() {
        int topSize = getView().getTopInventory().getSize();
        if (rawSlot < topSize) return rawSlot;
        int slot = rawSlot - topSize;
        return slot >= 27 ? slot - 27 : slot + 9;
    }
}
