// Stand-in server: a chest-like inventory (identity equality, as on the server).
package fr.quariria.standin.item;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Fixed-size inventory that stores a clone of each item it is given and leaves the slot empty for
 * null or air.
 */
public final class InventoryImpl implements Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final Component title;

    public InventoryImpl(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override
    public int getSize() { return items.length; }

    @Override
    public synchronized ItemStack getItem(int index) { return items[index]; }

    @Override
    public synchronized void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() ? null : item.clone();
    }

    @Override
    public InventoryHolder getHolder() { return holder; }

    public Component title() { return title; }
}
