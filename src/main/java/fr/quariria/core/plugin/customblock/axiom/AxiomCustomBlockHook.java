/*
 * Listens for Axiom world-edit events, found by reflection, and after each one queues every chunk
 * within the server view distance around the editing player for a delayed cleanup of stale
 * custom-block data. register resolves the event class and its two getters, then adds a MONITOR
 * listener that defers marking to a main-thread task. markDirtyAround fills the shared,
 * insertion-ordered dirtyChunks map with due times and starts a one-tick repeating drain task if
 * none is running. drain removes due entries, revalidates loaded chunks up to a per-tick cap, and
 * cancels itself once the map is empty.
 */
package fr.quariria.core.plugin.customblock.axiom;

import fr.quariria.core.plugin.customblock.CustomBlockManager;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/** Revalide les custom blocks des chunks autour d'un joueur après une modification faite avec Axiom. */
public final class AxiomCustomBlockHook implements Listener {
    /**
     * Resolved by reflection in register; if it is missing or is not a Bukkit Event, no listener
     * is registered and a warning is logged.
     */
    private static final String EVENT_CLASS = "com.moulberry.axiom.event.AxiomModifyWorldEvent";

    // Délai avant de revalider un chunk marqué.
    private static final long REVALIDATION_DELAY_MILLIS = 3_000L;

    // Nombre maximal de chunks chargés revalidés par tick.
    private static final int MAX_CHUNKS_PER_TICK = 20;

    private final Plugin plugin;
    /**
     * Keys are per-world chunk coordinates and values are the epoch-millisecond time at which the
     * chunk becomes due; only main-thread tasks read or change it.
     */
    private final LinkedHashMap<DirtyChunk, Long> dirtyChunks = new LinkedHashMap<>();
    /**
     * Non-null exactly while a drain timer is scheduled: markDirtyAround starts it and drain
     * clears it when the map empties.
     */
    private BukkitTask drainTask;

    private AxiomCustomBlockHook(Plugin plugin) {
        this.plugin = plugin;
    }

    public static void register(Plugin plugin) {
        Class<? extends Event> eventClass;
        Method getPlayer;
        Method getWorld;
        try {
            eventClass = Class.forName(EVENT_CLASS).asSubclass(Event.class);
            getPlayer = eventClass.getMethod("getPlayer");
            getWorld = eventClass.getMethod("getWorld");
        } catch (ReflectiveOperationException | ClassCastException e) {
            plugin.getLogger().warning("AxiomPaper found but " + EVENT_CLASS + " is unavailable - custom blocks won't be revalidated "
                    + "after Axiom edits: " + e);
            return;
        }

        AxiomCustomBlockHook hook = new AxiomCustomBlockHook(plugin);
        // The final true means cancelled Axiom edits are skipped, and MONITOR runs after the other
        // listeners of the event.
        Bukkit.getPluginManager().registerEvent(eventClass, hook, EventPriority.MONITOR, (listener, event) -> {
            // Guards the reflective calls and casts below against events of another type.
            if (!eventClass.isInstance(event)) return;
            final Player player;
            final World world;
            try {
                player = (Player) getPlayer.invoke(event);
                world = (World) getWorld.invoke(event);
            } catch (ReflectiveOperationException e) {
                // Reflection failures are wrapped in the checked EventException that the executor
                // is allowed to throw.
                throw new EventException(e);
            }

            // Only the IDs are captured, so the deferred task looks up the player and world again
            // instead of holding the objects.
            UUID playerId = player.getUniqueId();
            UUID worldId = world.getUID();

            // Le marquage se fait sur le thread principal, au tick suivant.
            Bukkit.getScheduler().runTask(plugin, () -> hook.markDirtyAround(playerId, worldId));
        }, plugin, true);

        plugin.getLogger().info("AxiomPaper detected - custom blocks will be revalidated after Axiom edits.");
    }

    private void markDirtyAround(UUID playerId, UUID worldId) {
        Player player = Bukkit.getPlayer(playerId);
        // Skips players who left or changed world before the deferred task ran.
        if (player == null || !player.getWorld().getUID().equals(worldId)) return;

        // Example: view distance 10 around chunk (3, -2) marks x from -7 to 13 and z from -12 to
        // 8, so 21 × 21 = 441 chunks.
        int radius = Bukkit.getViewDistance();
        // Shifting right by 4 floor-divides by 16, so block -1 falls in chunk -1 and not chunk 0.
        int centerX = player.getLocation().getBlockX() >> 4;
        int centerZ = player.getLocation().getBlockZ() >> 4;
        long dueAt = System.currentTimeMillis() + REVALIDATION_DELAY_MILLIS;
        for (int x = centerX - radius; x <= centerX + radius; x++) {
            for (int z = centerZ - radius; z <= centerZ + radius; z++) {
                // Un chunk déjà en attente garde son échéance.
                dirtyChunks.putIfAbsent(new DirtyChunk(worldId, x, z), dueAt);
            }
        }

        // Only one timer runs at a time; later edits only add entries to the map it already
        // drains.
        if (drainTask == null) drainTask = Bukkit.getScheduler().runTaskTimer(plugin, this::drain, 1L, 1L);
    }

    private void drain() {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<DirtyChunk, Long>> iterator = dirtyChunks.entrySet().iterator();
        int checked = 0;
        while (checked < MAX_CHUNKS_PER_TICK && iterator.hasNext()) {
            Map.Entry<DirtyChunk, Long> entry = iterator.next();
            // LinkedHashMap garde l'ordre d'insertion, donc les entrées suivantes ne sont pas encore échues.
            if (entry.getValue() > now) break;

            // Removed before revalidating, so an unloaded chunk is dropped rather than retried
            // later.
            iterator.remove();
            if (revalidate(entry.getKey())) checked++; // Un chunk non chargé ne compte pas dans la limite.
        }

        // The timer stops on the tick the last entry leaves; a later edit starts a new one.
        if (dirtyChunks.isEmpty()) {
            drainTask.cancel();
            drainTask = null;
        }
    }

    private boolean revalidate(DirtyChunk dirty) {
        World world = Bukkit.getWorld(dirty.worldId());
        // Checking isChunkLoaded first keeps getChunkAt from loading or generating the chunk just
        // to clean it.
        if (world == null || !world.isChunkLoaded(dirty.x(), dirty.z())) return false;

        Chunk chunk = world.getChunkAt(dirty.x(), dirty.z());
        CustomBlockManager.removeStaleCustomBlockData(chunk);
		return true;
    }

    /**
     * Record equality on world and coordinates lets putIfAbsent merge chunks marked by overlapping
     * edits.
     */
    private record DirtyChunk(UUID worldId, int x, int z) {
    }
}
