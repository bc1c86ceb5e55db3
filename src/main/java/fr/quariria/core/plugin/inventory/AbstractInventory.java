/*
 * Base for a player-facing GUI whose contents come from buildInventory and are refreshed in place.
 * The constructor calls registerEvent, appends the static-slot click rule and adds the object to
 * InventoryListener's live list, where click rules are matched. getInventory builds the first
 * inventory and records it with its viewer; refreshInventory then rebuilds and copies slots into
 * that same inventory. A refresh asked for before the first build is parked in pendingRefresh and
 * run once getInventory has stored its result.
 */
package fr.quariria.core.plugin.inventory;

import fr.quariria.core.plugin.utils.CustomFuture;
import fr.quariria.core.plugin.utils.ListenerUtils;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public abstract class AbstractInventory <T extends AbstractInventoryData>{
    @Getter
    protected final LinkedHashMap<Predicate<InventoryClickEvent>,Consumer<InventoryClickEvent>> clickActions = new LinkedHashMap<>();
    protected Inventory inventory;
    protected final T data;
    protected Player playerViewer;

    // Refresh requested before the inventory was built; completed once it is available
    private final AtomicReference<CustomFuture<Inventory>> pendingRefresh = new AtomicReference<>();

    protected AbstractInventory(T data){
        this.data = data;

        // Runs inside the superclass constructor, so subclass fields are still unset here; rules
        // it adds come before the static-slot rule below in the LinkedHashMap and are tested
        // first.
        this.registerEvent();
        this.clickActions.put(ListenerUtils::isStaticSlot, ListenerUtils::staticSlot);
        InventoryListener.registerInventory(this);
    }

    public CustomFuture<Inventory> getInventory(Player playerViewer) {
        return CustomFuture.supplyAsyncBukkit(() -> this.buildInventory(playerViewer))
                .bukkitAsync(inv -> {
                    final CustomFuture<Inventory> deferred;
                    // Held with refreshInventory's check, so a refresh requested meanwhile is
                    // either drained here or sees the built inventory.
                    synchronized (pendingRefresh) {
                        this.inventory = inv;
                        this.playerViewer = playerViewer;

                        deferred = pendingRefresh.getAndSet(null);
                    }
                    if (deferred != null) {
                        // A real refresh now runs, and its success or error completes the parked
                        // future that earlier callers were handed.
                        this.refreshInventory().whenComplete((result, error) -> {
                            if (error != null) {
                                deferred.completeExceptionally(error);
                            } else {
                                deferred.complete(result);
                            }
                        });
                    }

                    return inventory;
                });
    }

    public CustomFuture<Inventory> refreshInventory() {
        synchronized (pendingRefresh) {
            if (playerViewer == null || inventory == null) {
                // Repeated calls before the build all get the same parked future, since an
                // existing one is kept.
                return pendingRefresh.updateAndGet(f -> f != null ? f : new CustomFuture<>());
            }
        }
        return CustomFuture.supplyAsyncBukkit(() -> this.buildInventory(playerViewer))
                .bukkitAsync(newInventory -> {
                    // Copies slots 0 to size-1 into the displayed inventory so the open view
                    // updates without reopening; the returned value is the fresh copy, not the
                    // displayed one.
                    IntStream.range(0,data.getSize()).forEach(index -> inventory.setItem(index,newInventory.getItem(index)));
                    return newInventory;
                });
    }

    protected abstract void registerEvent();

    public boolean isInventory(Inventory inventory){
        // Before the first build the stored inventory is null, so no inventory matches.
        return inventory.equals(this.inventory);
    }

    /**
     * Default false makes InventoryListener cancel every drag into this GUI; overriding to true
     * still blocks drags onto static-tagged slots.
     */
    public boolean isDragAllowed(){
        return false;
    }

    public abstract Inventory buildInventory(Player playerViewer);
}
