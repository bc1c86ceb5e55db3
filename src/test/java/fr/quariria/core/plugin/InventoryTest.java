/*
 * Drives a minimal AbstractInventory subclass with click and drag events and checks which ones end
 * up cancelled. TestInventory builds a 9-slot window with black glass in slot 0 and a diamond in
 * slot 1. Its only click action is for raw slot 1 and records that slot in CLICKED. Each event is
 * built from an open view, fired through the plugin manager inside server.sync, and the helper
 * returns the cancelled flag. The drag flag stored in TestData decides what isDragAllowed answers.
 */
package fr.quariria.core.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.quariria.core.plugin.inventory.AbstractInventory;
import fr.quariria.core.plugin.inventory.AbstractInventoryData;
import fr.quariria.core.plugin.inventory.CoreItems;
import fr.quariria.core.plugin.utils.PlatformUtils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An inventory that a project plug-in defines on AbstractInventory, clicked and dragged on.
 */
class InventoryTest {

    /**
     * Slots recorded by the click action. Events fire inside server.sync and the test reads the
     * list afterwards. It is never cleared, so the exact List.of(1) check holds only while one
     * test clicks slot 1.
     */
    private static final List<Integer> CLICKED = new CopyOnWriteArrayList<>();

    private static final class TestData extends AbstractInventoryData {
        private final boolean drag;

        TestData(final boolean drag) {
            // 9 is the same size that buildInventory passes to createInventory.
            super(9);
            this.drag = drag;
        }
    }

    private static final class TestInventory extends AbstractInventory<TestData> {

        TestInventory(final boolean drag) {
            super(new TestData(drag));
        }

        @Override
        protected void registerEvent() {
            // Only a click on raw slot 1, the diamond, runs the action, and the test expects that
            // click not to be cancelled.
            this.clickActions.put(event -> event.getRawSlot() == 1, event -> CLICKED.add(event.getRawSlot()));
        }

        @Override
        public Inventory buildInventory(final Player playerViewer) {
            final Inventory inventory = PlatformUtils.createInventory(null, 9, Component.text("Test"));
            // Black glass is the static item: clicks and drags that touch it are expected to be
            // cancelled.
            inventory.setItem(0, CoreItems.getBlackGlass());
            inventory.setItem(1, new ItemStack(Material.DIAMOND));
            return inventory;
        }

        @Override
        public boolean isDragAllowed() {
            return this.data.drag;
        }
    }

    private static TestServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start(null);
    }

    @Test
    void clicksOnStaticSlotsAreCancelledAndOthersRouted() throws Exception {
        final InventoryView view = open(new TestInventory(false), server.join("Clicker"));
        // The player's hotbar slot 0, raw slot 36 below this window, holds a static item.
        server.sync(() -> {
            view.getBottomInventory().setItem(0, CoreItems.getBlackGlass());
            return null;
        });

        // Slot 0 holds glass and is cancelled. Slot 1 is routed to the action and stays
        // uncancelled.
        assertTrue(click(view, 0));
        assertFalse(click(view, 1));
        assertEquals(List.of(1), CLICKED);
        // Raw slot 9 is the first slot below the 9-slot window. It is empty here, so the click
        // passes.
        assertFalse(click(view, 9));
        assertTrue(click(view, 36));
    }

    @Test
    void dragsAreCancelledWhenRefusedOrOverAStaticItem() throws Exception {
        final Player player = server.join("Dragger");
        // With drag refused, even a drag over the empty slots 2 and 3 is cancelled.
        assertTrue(drag(open(new TestInventory(false), player), Set.of(2, 3)));
        final InventoryView allowed = open(new TestInventory(true), player);
        // Drag is allowed, but slot 0's glass is part of the drag, so it is cancelled anyway.
        assertTrue(drag(allowed, Set.of(0, 2)));
        // Drag is allowed and the drag covers only empty slots, so it passes.
        assertFalse(drag(allowed, Set.of(2, 3)));
    }

    private static InventoryView open(final TestInventory testInventory, final Player player) throws Exception {
        // getInventory yields a future. The test waits up to 5 seconds for it, then opens the
        // window inside server.sync.
        final Inventory inventory = testInventory.getInventory(player).get(5, TimeUnit.SECONDS);
        return server.sync(() -> player.openInventory(inventory));
    }

    private static boolean click(final InventoryView view, final int rawSlot) {
        return server.sync(() -> {
            // The event is dispatched to every registered listener, so the returned flag shows
            // whether any of them cancelled it.
            final InventoryClickEvent event = new InventoryClickEvent(view, rawSlot);
            Bukkit.getPluginManager().callEvent(event);
            return event.isCancelled();
        });
    }

    private static boolean drag(final InventoryView view, final Set<Integer> rawSlots) {
        return server.sync(() -> {
            final InventoryDragEvent event = new InventoryDragEvent(view, rawSlots);
            Bukkit.getPluginManager().callEvent(event);
            return event.isCancelled();
        });
    }
}
