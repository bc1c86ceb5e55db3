package fr.quariria.core.plugin.utils;

import fr.quariria.nbtapi.NBT;
import fr.quariria.np.core.utils.NbtConstant;

import java.util.Optional;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class ListenerUtils {

    public static void staticSlot(InventoryClickEvent event) {
        // Cancelling the click keeps the item from being taken or moved.
        event.setCancelled(true);
    }

    public static boolean isStaticSlot(InventoryClickEvent event) {
        return isNbtSlot(event, NbtConstant.NP_STATIC_ITEM);
    }

    public static boolean isNbtSlot(InventoryClickEvent event, NbtConstant<?> nbtConstant) {
        // Clicks outside any inventory have no clicked inventory. The slot is the clicked
        // inventory's own index; the raw slot counts on from the top inventory into the bottom one.
        if (event.getClickedInventory() == null) return false;
        return isNbtItem(event.getClickedInventory().getItem(event.getSlot()), nbtConstant);
    }


    /**
     * A null item gives false. Otherwise true when the item's NBT has a tag with the constant's
     * name, whatever its value.
     */
    public static boolean isNbtItem(ItemStack item, NbtConstant<?> nbtConstant) {
        return Optional.ofNullable(item).map(
                itemStack -> NBT.get(itemStack, nbtItem -> nbtItem.hasTag(nbtConstant.getName()))
        ).orElse(false);
    }
}
