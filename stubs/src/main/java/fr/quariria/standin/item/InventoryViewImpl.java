// Stand-in server: the window a player has open (a top inventory over the player's own 36 slots).
package fr.quariria.standin.item;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public record InventoryViewImpl(Inventory top, Inventory bottom, HumanEntity player) implements InventoryView {
    @Override
    public Inventory getTopInventory() { return top; }

    @Override
    public Inventory getBottomInventory() { return bottom; }

    @Override
    public HumanEntity getPlayer() { return player; }
}
