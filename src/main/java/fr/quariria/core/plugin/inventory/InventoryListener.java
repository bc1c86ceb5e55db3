/*
 * Routes Bukkit inventory events to the live AbstractInventory objects kept in a shared static
 * list. Each GUI adds itself on construction; a click or drag is matched by comparing the event's
 * inventory with each GUI's stored one, and closing removes matching GUIs. A click runs at most
 * one rule, and a drag is cancelled unless the GUI allows drags and no static-tagged slot is
 * touched.
 */
package fr.quariria.core.plugin.inventory;

import fr.quariria.core.plugin.utils.ListenerUtils;
import fr.quariria.np.core.utils.NbtConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Getter;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;

public class InventoryListener implements Listener {

    @Getter
    private static final List<AbstractInventory<?>> activeInventory = new ArrayList<>();
    public static void registerInventory(AbstractInventory<?> inventory) {
        activeInventory.add(inventory);
    }

    @EventHandler
    public void clickEvent(InventoryClickEvent event){
        // Negative raw slots are clicks outside the window and are ignored.
        if(event.getRawSlot() < 0) return;
        // event.getInventory() is the view's top inventory, so clicks in the player's own
        // inventory below still reach this GUI's rules.
        Optional<AbstractInventory<?>> abstractInventory = activeInventory.stream()
                .filter(inventory -> inventory.isInventory(event.getInventory()))
                .findAny();
        if(abstractInventory.isEmpty()) return;

        // LinkedHashMap order decides: only the first predicate that accepts the event runs its
        // action.
        abstractInventory.get().getClickActions().entrySet().stream()
                .filter(entry-> entry.getKey().test(event))
                .findFirst()
                .ifPresent(entry -> entry.getValue().accept(event));
    }

    @EventHandler
    public void dragEvent(InventoryDragEvent event){
        Optional<AbstractInventory<?>> abstractInventory = activeInventory.stream()
                .filter(inventory -> inventory.isInventory(event.getInventory()))
                .findAny();
        if(abstractInventory.isEmpty()) return;
        if(!abstractInventory.get().isDragAllowed()){
            event.setCancelled(true);
            return;
        }
        Inventory inventory = event.getView().getTopInventory();
        boolean isDraggedOnStaticItem = event.getRawSlots().stream()
                .filter(raw-> raw < inventory.getSize())
                .anyMatch(raw-> ListenerUtils.isNbtItem(inventory.getItem(raw),NbtConstant.NP_STATIC_ITEM));
        if(isDraggedOnStaticItem) event.setCancelled(true);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Removal on close keeps the list to open views; later events on that inventory find no
        // match.
        activeInventory.removeIf(inventory -> inventory.isInventory(event.getInventory()));
    }
}
