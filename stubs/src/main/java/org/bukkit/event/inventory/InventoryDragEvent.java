// Stand-in for Bukkit's InventoryDragEvent (Paper is not served here): only the members NPCore and the stand-in server use.
package org.bukkit.event.inventory;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryInteractEvent {
    private final Set<Integer> rawSlots;

    public InventoryDragEvent(InventoryView view, Set<Integer> rawSlots) {
        super(view);
        this.rawSlots = Collections.unmodifiableSet(new TreeSet<>(rawSlots));
    }

    public Set<Integer> getRawSlots() { return rawSlots; }
}
