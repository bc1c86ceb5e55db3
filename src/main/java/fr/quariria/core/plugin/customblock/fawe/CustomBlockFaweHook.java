package fr.quariria.core.plugin.customblock.fawe;

import com.fastasyncworldedit.core.event.extent.ActorSaveClipboardEvent;
import com.fastasyncworldedit.core.event.extent.PasteEvent;
import com.fastasyncworldedit.core.extent.clipboard.URIClipboardHolder;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.EmptyClipboardException;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.event.extent.EditSessionEvent;
import com.sk89q.worldedit.extension.platform.Actor;
import com.sk89q.worldedit.extension.platform.Locatable;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.math.Vector3;
import com.sk89q.worldedit.math.transform.Identity;
import com.sk89q.worldedit.math.transform.Transform;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.session.ClipboardHolder;
import com.sk89q.worldedit.util.eventbus.Subscribe;

import fr.quariria.np.core.channel.customblock.CustomBlockData;
import fr.quariria.np.core.channel.customblock.CustomBlockType;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

/**
 * Registers custom block support within FAWE sessions.
 * <p>
 * Wraps every edit session in a {@link CustomBlockExtent}, registers the custom block pattern parser, stages
 * custom blocks to re-create on paste through {@link CustomBlockCopyRegistry}, and appends custom block data to
 * saved schematic files.
 */
public class CustomBlockFaweHook {

    private final Plugin plugin;

    /**
     * Custom block data embedded in schematic files, keyed by the clipboard it belongs to.
     */
    private final CustomBlockSchematicRegistry schematicRegistry = new CustomBlockSchematicRegistry();

    public CustomBlockFaweHook(Plugin plugin) {
        this.plugin = plugin;
    }

    public void register() {
        // Registering this instance is what routes events to its @Subscribe methods.
        WorldEdit.getInstance().getEventBus().register(this);
        registerPattern();
    }

    /**
     * Register the custom block pattern parser with WorldEdit's pattern factory, unless already registered.
     */
    private void registerPattern() {
        // Checked so that registering again, such as after unregister, does not add a second
        // parser.
        if (WorldEdit.getInstance().getPatternFactory().getParsers().stream().anyMatch(CustomBlockPatternParser.class::isInstance)) {
            return;
        }
        WorldEdit.getInstance().getPatternFactory().register(new CustomBlockPatternParser(WorldEdit.getInstance()));
    }

    public void unregister() {
        // Only the event listener is removed; the pattern parser stays registered.
        WorldEdit.getInstance().getEventBus().unregister(this);
    }

    /**
     * Wrap every edit session so that custom blocks are tracked and scheduled for remove/add synchronization.
     */
    @Subscribe
    public void onEditSession(EditSessionEvent event) {
        // Only this stage wraps, so each session gets a single CustomBlockExtent.
        if (event.getStage() != EditSession.Stage.BEFORE_CHANGE) {
            return;
        }
        // Sessions with no world are left unwrapped.
        if (event.getWorld() == null) {
            return;
        }

        event.setExtent(new CustomBlockExtent(event.getExtent(), BukkitAdapter.adapt(event.getWorld()), plugin));
    }

    /**
     * Stage the custom blocks of the pasted clipboard, each one at the position it lands at.
     */
    @Subscribe
    public void onPaste(PasteEvent event) {
        if (!(event.getExtent() instanceof EditSession editSession)) {
            return;
        }
        Clipboard clipboard = event.getClipboard();
        World bukkitWorld = BukkitAdapter.adapt(editSession.getWorld());

        BlockVector3 origin = clipboard.getOrigin();
        BlockVector3 to = event.getPosition();
        Transform transform = resolveTransform(event.getActor());

        // Custom blocks read inside the clipboard region, moved by the clipboard transform.
        CustomBlockCopyRegistry.forEachRead(bukkitWorld, (sourcePosition, type) -> {
            // The snapshot holds every read in the world, so only positions inside the clipboard
            // region are kept.
            if (!clipboard.getRegion().contains(sourcePosition)) {
                return;
            }
            // Origin (10, 64, 10), source (12, 64, 10), identity transform, paste at (100, 70,
            // 100): relative is (2, 0, 0) and the destination is (102, 70, 100).
            Vector3 relative = transform.apply(sourcePosition.subtract(origin).toVector3());
            BlockVector3 destination = to.add(relative.toBlockPoint());
            CustomBlockCopyRegistry.stagePaste(bukkitWorld, destination, type);
        });

        // Custom blocks embedded in the schematic file the clipboard was loaded from.
        resolveEmbeddedCustomBlockData(clipboard, event.getActor()).forEach((relativePosition, type) -> {
            // Trailer positions are already relative to the clipboard origin, so only the
            // transform and paste position apply.
            BlockVector3 destination = to.add(transform.apply(relativePosition.toVector3()).toBlockPoint());
            CustomBlockCopyRegistry.stagePaste(bukkitWorld, destination, type);
        });
    }

    /**
     * Attach the clipboard's custom block data to the written schematic file.
     */
    @Subscribe
    public void onSave(ActorSaveClipboardEvent event) {
        // A cancelled save writes no file to attach data to.
        if (event.isCancelled()) {
            return;
        }
        URI destinationUri = event.getDestinationURI();
        if (destinationUri == null) {
            return;
        }

        Transform transform = resolveTransform(event.getActor());
        Map<BlockVector3, CustomBlockType> relative = resolveCustomBlockDataToSave(event, transform);
        if (relative.isEmpty()) {
            return;
        }

        // The file may not be fully written yet, so the data is appended once its size has settled.
        scheduleTrailerWrite(new File(destinationUri), relative);
    }

    /**
     * Resolve what a save wants to embed.
     * <p>
     * Data from the source file's trailer is preferred; when there is none, it is read from the world.
     */
    private Map<BlockVector3, CustomBlockType> resolveCustomBlockDataToSave(ActorSaveClipboardEvent event, Transform transform) {
        URI sourceUri = event.getSourceURI();
        if (sourceUri != null) {
            // A source file with an empty or unreadable trailer falls through to reading the
            // world.
            Map<BlockVector3, CustomBlockType> fromSource = CustomBlockSchematicTrailer.read(new File(sourceUri)).orElse(Map.of());
            if (!fromSource.isEmpty()) {
                return applyTransform(fromSource, transform);
            }
        }
        return collectFromWorld(event.getActor(), event.getClipboard(), transform);
    }

    /**
     * Apply the clipboard transform to custom block data keyed by position relative to the clipboard origin.
     * Returns the input unchanged for the identity transform.
     */
    private Map<BlockVector3, CustomBlockType> applyTransform(Map<BlockVector3, CustomBlockType> relative, Transform transform) {
        // The same map instance is returned, so callers must not modify it.
        if (transform instanceof Identity) {
            return relative;
        }

        Map<BlockVector3, CustomBlockType> transformed = new HashMap<>();
        relative.forEach((position, type) -> transformed.put(transform.apply(position.toVector3()).toBlockPoint(), type));
        return transformed;
    }

    /**
     * Collect custom block data inside the clipboard region from the actor's world, relative to the clipboard
     * origin.
     */
    private Map<BlockVector3, CustomBlockType> collectFromWorld(Actor actor, Clipboard clipboard, Transform transform) {
        // Only an actor located in a WorldEdit world has blocks to read from.
        if (!(actor instanceof Locatable locatable) || !(locatable.getExtent() instanceof com.sk89q.worldedit.world.World weWorld)) {
            return Map.of();
        }

        World bukkitWorld = BukkitAdapter.adapt(weWorld);
        BlockVector3 origin = clipboard.getOrigin();
        Region region = clipboard.getRegion();

        // Lookup is per chunk, so positions outside the region are filtered out below.
        List<CustomBlockData> trackedData = runOnMainThread(() -> CustomBlockWorldLookup.lookupTrackedData(bukkitWorld, region.getChunks()));

        Map<BlockVector3, CustomBlockType> result = new HashMap<>();
        for (CustomBlockData data : trackedData) {
            BlockVector3 position = BlockVector3.at(data.getX(), data.getY(), data.getZ());
            if (!region.contains(position)) {
                continue;
            }
            Vector3 relative = transform.apply(position.subtract(origin).toVector3());
            result.put(relative.toBlockPoint(), data.getType());
        }
        return result;
    }

    /**
     * Run the given task on the main thread and return its result, waiting for it if needed.
     */
    private <T> T runOnMainThread(Callable<T> task) {
        if (Bukkit.isPrimaryThread()) {
            try {
                return task.call();
            } catch (Exception exception) {
                throw new RuntimeException(exception);
            }
        }
        try {
            return Bukkit.getScheduler().callSyncMethod(plugin, task).get();
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(exception);
        } catch (ExecutionException exception) {
            throw new RuntimeException(exception.getCause());
        }
    }

    /**
     * Write the trailer once the file has been written.
     * <p>
     * The file is polled a tick at a time and written once its size is non-zero and stopped changing, giving up
     * after a bounded number of attempts.
     */
    private void scheduleTrailerWrite(File destination, Map<BlockVector3, CustomBlockType> relative) {
        // An attempt number of 0 never counts as settled, so at least two size readings are always
        // taken.
        scheduleTrailerWriteAttempt(destination, relative, -1, 0);
    }

    private void scheduleTrailerWriteAttempt(File destination, Map<BlockVector3, CustomBlockType> relative,
                                             long previousSize, int attempt) {
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            long currentSize = destination.length();
            // Settled means two readings one tick apart gave the same non-zero size.
            boolean settled = attempt > 0 && currentSize == previousSize && currentSize > 0;
            if (settled) {
                try {
                    CustomBlockSchematicTrailer.write(destination, relative);
                } catch (IOException exception) {
                    plugin.getLogger().warning("Could not attach custom block data to schematic "
                            + destination.getName() + ": " + exception.getMessage());
                }
                return;
            }
            // Attempts 0 to 40 make up to 41 polls, about two seconds at 20 ticks per second.
            if (attempt >= 40) {
                plugin.getLogger().warning("Gave up attaching custom block data to schematic "
                        + destination.getName() + " - the file never settled");
                return;
            }
            scheduleTrailerWriteAttempt(destination, relative, currentSize, attempt + 1);
        }, 1L);
    }

    /**
     * Resolve the custom block data embedded in the file the clipboard was loaded from.
     * <p>
     * A miss is cached too, so the same clipboard is not re-read from disk at every paste.
     */
    private Map<BlockVector3, CustomBlockType> resolveEmbeddedCustomBlockData(Clipboard clipboard, Actor actor) {
        // Null means not looked up yet; an empty map is a cached miss.
        Map<BlockVector3, CustomBlockType> cached = schematicRegistry.get(clipboard);
        if (cached != null) {
            return cached;
        }

        Map<BlockVector3, CustomBlockType> parsed = Map.of();
        try {
            ClipboardHolder holder = WorldEdit.getInstance().getSessionManager().get(actor).getClipboard();
            if (holder instanceof URIClipboardHolder uriHolder) {
                URI uri = uriHolder.getURI(clipboard);
                if (uri != null) {
                    parsed = CustomBlockSchematicTrailer.read(new File(uri)).orElse(Map.of());
                }
            }
        } catch (EmptyClipboardException | IllegalArgumentException ignored) {
            // No clipboard or no file behind it: nothing embedded.
        }

        // Cached even when empty, so a clipboard with no file behind it is not checked again.
        schematicRegistry.put(clipboard, parsed);
        return parsed;
    }

    /**
     * The clipboard transform the actor would paste with, defaulting to identity when there is no clipboard.
     */
    private Transform resolveTransform(Actor actor) {
        try {
            // With no clipboard there is nothing to transform, so identity is used.
            return WorldEdit.getInstance().getSessionManager().get(actor).getClipboard().getTransform();
        } catch (EmptyClipboardException ignored) {
            return new Identity();
        }
    }

}
