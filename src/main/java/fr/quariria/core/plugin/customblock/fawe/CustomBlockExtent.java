package fr.quariria.core.plugin.customblock.fawe;

import com.sk89q.worldedit.MaxChangedBlocksException;
import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.extent.AbstractDelegateExtent;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.function.mask.Mask;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.function.pattern.RandomPattern;
import com.sk89q.worldedit.math.BlockVector2;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockStateHolder;

import fr.quariria.core.plugin.customblock.CustomBlockManager;
import fr.quariria.core.plugin.utils.CustomFuture;
import fr.quariria.np.core.channel.customblock.CustomBlockChannelData;
import fr.quariria.np.core.channel.customblock.CustomBlockData;
import fr.quariria.np.core.channel.customblock.CustomBlockOperation;
import fr.quariria.np.core.channel.customblock.CustomBlockType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

/**
 * Custom block aware extent for FAWE edit sessions.
 * <p>
 * Records the custom block that used to be at every position that is about to change, and schedules the matching
 * remove/add operations for when the edit session is committed.
 * <p>
 * Custom block storage is only accessed from the main thread: when an access happens on another thread, it is
 * submitted to the main thread and its result awaited.
 * <p>
 * Custom blocks read during the edit are recorded in {@link CustomBlockCopyRegistry}. When a carrier block is
 * set, the type to re-create is taken from {@link CustomBlockCopyRegistry#getPaste}, which is keyed by position.
 */
public class CustomBlockExtent extends AbstractDelegateExtent {

    /**
     * Position of a custom block candidate within the edited world.
     */
    private record Pos(int x, int y, int z) {

        static Pos of(BlockVector3 position) {
            return new Pos(position.x(), position.y(), position.z());
        }

    }

    private final World bukkitWorld;
    private final Plugin plugin;

    /**
     * Custom block data found in each chunk touched by the edit, indexed by position.
     */
    private final Map<Long, Map<Pos, CustomBlockType>> chunkDataCache = new ConcurrentHashMap<>();

    /**
     * Custom block (or absence of one) at each changed position, before the first change is applied.
     */
    private final Map<Pos, Optional<CustomBlockType>> originalState = new ConcurrentHashMap<>();

    /**
     * Custom block (or absence of one) at each changed position, as it was last requested.
     */
    private final Map<Pos, Optional<CustomBlockType>> pendingState = new ConcurrentHashMap<>();

    public CustomBlockExtent(Extent extent, World bukkitWorld, Plugin plugin) {
        super(extent);
        this.bukkitWorld = bukkitWorld;
        this.plugin = plugin;
    }

    /**
     * Remember every custom block that is read, so that a paste can re-create it.
     */
    @Override
    public BaseBlock getFullBlock(BlockVector3 position) {
        // Every read of a carrier block triggers a custom block lookup, which loads that chunk's
        // data on the main thread the first time.
        BaseBlock block = super.getFullBlock(position);
        recordIfTracked(block, position);
        return block;
    }

    @Override
    public BaseBlock getFullBlock(int x, int y, int z) {
        BlockVector3 position = BlockVector3.at(x, y, z);
        BaseBlock block = super.getFullBlock(x, y, z);
        recordIfTracked(block, position);
        return block;
    }

    private void recordIfTracked(BaseBlock block, BlockVector3 position) {
        // Non-carrier blocks never cause a chunk lookup.
        if (!isTrackedMaterial(block)) {
            return;
        }
        existingTypeAt(position).ifPresent(type -> CustomBlockCopyRegistry.recordRead(bukkitWorld, position, type));
    }

    @Override
    public <T extends BlockStateHolder<T>> boolean setBlock(BlockVector3 position, T block) throws WorldEditException {
        // Recorded whatever the delegate returns, so a set that reports no change still takes part
        // in the commit diff.
        recordChange(position, block);
        return super.setBlock(position, block);
    }

    @Override
    public <T extends BlockStateHolder<T>> boolean setBlock(int x, int y, int z, T block) throws WorldEditException {
        BlockVector3 position = BlockVector3.at(x, y, z);
        recordChange(position, block);
        return super.setBlock(x, y, z, block);
    }

    /**
     * Custom block fills are applied in bulk, patterns that may contain custom blocks go block by block, and
     * anything else takes the fast path followed by a removal of the custom blocks in the region.
     */
    @Override
    public int setBlocks(Region region, Pattern pattern) throws MaxChangedBlocksException {
        // A null mask means every position of the region gets the custom block.
        if (pattern instanceof CustomBlockPattern customBlockPattern) {
            return fillWithType(region, null, customBlockPattern.getBlock(), customBlockPattern.getType());
        }
        if (mayProduceTrackedBlock(pattern)) {
            // Go through setBlock so each applied block goes through recordChange.
            return legacySetBlocks(region, pattern);
        }
        // Not relevant for custom blocks; fast path, then remove the custom blocks in the region.
        int changes = super.setBlocks(region, pattern);
        // Runs asynchronously: setBlocks returns before the removals reach the world.
        scheduleSparseRemoval(region);
        return changes;
    }

    /**
     * Same split as {@link #setBlocks}, with removals restricted to positions matching the mask.
     */
    @Override
    public int replaceBlocks(Region region, Mask mask, Pattern pattern) throws MaxChangedBlocksException {
        if (pattern instanceof CustomBlockPattern customBlockPattern) {
            return fillWithType(region, mask, customBlockPattern.getBlock(), customBlockPattern.getType());
        }
        if (mayProduceTrackedBlock(pattern)) {
            // Per-position setBlock so each applied block goes through recordChange.
            // This also applies the mask, so FAWE's own replaceBlocks is skipped entirely.
            return legacyReplaceBlocks(region, mask, pattern);
        }
        // Not relevant for custom blocks; fast path. Removals are computed before the mask is affected by the change.
        List<CustomBlockData> removals = sparseRemovalsMatchingMask(region, mask);
        int changes = super.replaceBlocks(region, mask, pattern);
        if (!removals.isEmpty()) {
            // Flushed later on the main thread; replaceBlocks returns before the removals are
            // applied.
            CustomFuture.runSyncBukkit(() -> flush(removals));
        }
        return changes;
    }

    /**
     * Whether a pattern is, or randomly picks from, a custom block pattern.
     */
    private boolean mayProduceTrackedBlock(Pattern pattern) {
        if (pattern instanceof CustomBlockPattern) {
            return true;
        }
        if (pattern instanceof RandomPattern randomPattern) {
            // Recurses, so custom block patterns nested at any depth inside random patterns are
            // found.
            return randomPattern.getPatterns().stream().anyMatch(this::mayProduceTrackedBlock);
        }
        return false;
    }

    private int legacySetBlocks(Region region, Pattern pattern) throws MaxChangedBlocksException {
        int count = 0;
        for (BlockVector3 position : region) {
            // This is this extent's own setBlock, so recordChange sees every position.
            if (setBlock(position, pattern.applyBlock(position))) {
                count++;
            }
        }
        return count;
    }

    private int legacyReplaceBlocks(Region region, Mask mask, Pattern pattern) throws MaxChangedBlocksException {
        int count = 0;
        for (BlockVector3 position : region) {
            // The mask is tested first, so the pattern is never applied to unmatched positions.
            if (mask.test(position) && setBlock(position, pattern.applyBlock(position))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Fill the region with the given block, then build the matching add operations off the main thread and
     * flush them on the main thread.
     * <p>
     * With no mask, every position of the region is added. With a mask, only the positions that matched are.
     */
    private int fillWithType(Region region, Mask mask, BaseBlock block, CustomBlockType type) throws MaxChangedBlocksException {
        if (mask == null) {
            // Add operations cover every region position, whatever change count FAWE reports.
            int changes = super.setBlocks(region, block);
            // Operations are built off the main thread and flushed on it; the method returns
            // before either has run.
            CustomFuture.supplyAsyncBukkit(() -> buildAddOps(region, type)).bukkitSyncRun(this::flush);
            return changes;
        }
        // With a mask the matched positions are only known once FAWE has filled the region, so they are
        // recorded while the mask is evaluated.
        Collection<BlockVector3> matched = new ConcurrentLinkedQueue<>();
        int changes = super.replaceBlocks(region, new RecordingMask(mask, matched), block);
        CustomFuture.supplyAsyncBukkit(() -> buildAddOps(matched, type)).bukkitSyncRun(this::flush);
        return changes;
    }

    /**
     * Add operations for every position in the region.
     */
    private List<CustomBlockData> buildAddOps(Region region, CustomBlockType type) {
        List<CustomBlockData> ops = new ArrayList<>();
        for (BlockVector3 position : region) {
            ops.add(addOp(position, type));
        }
        return ops;
    }

    /**
     * Add operations for the matched positions, ready to be flushed as-is.
     */
    private List<CustomBlockData> buildAddOps(Collection<BlockVector3> positions, CustomBlockType type) {
        List<CustomBlockData> ops = new ArrayList<>(positions.size());
        for (BlockVector3 position : positions) {
            ops.add(addOp(position, type));
        }
        return ops;
    }

    private static CustomBlockData addOp(BlockVector3 position, CustomBlockType type) {
        return new CustomBlockData().setOperation(CustomBlockOperation.ADD)
                .setX(position.x()).setY(position.y()).setZ(position.z())
                .setType(type);
    }

    /**
     * Wraps the mask handed to {@code replaceBlocks} so matched positions can be recorded while the edit runs,
     * instead of re-evaluating the mask afterwards.
     */
    private record RecordingMask(Mask delegate, Collection<BlockVector3> matches) implements Mask {

        @Override
        public boolean test(BlockVector3 vector) {
            if (delegate.test(vector)) {
                // Every positive test is appended, so a position tested twice is recorded twice
                // and gets two add operations.
                matches.add(vector);
                return true;
            }
            return false;
        }

        @Override
        public Mask copy() {
            // The delegate is copied but the collection is shared, so matches from every copy end
            // up in one place.
            return new RecordingMask(delegate.copy(), matches);
        }

    }

    /**
     * Find the custom blocks inside the region and schedule their removal.
     */
    private void scheduleSparseRemoval(Region region) {
        Set<BlockVector2> chunks = region.getChunks();
        if (chunks.isEmpty()) {
            return;
        }

        // Lookup on the main thread, filtering off it, flush back on the main thread.
        CustomFuture.supplySyncBukkit(() -> fetchExistingTrackedData(chunks))
                .bukkitAsync(existing -> collectRemovals(existing, region, null))
                .bukkitSyncRun(this::flush);
    }

    /**
     * Collect removal operations for custom blocks in the region that match the given mask.
     * The lookup runs on the main thread; the mask decides which positions are removed.
     */
    private List<CustomBlockData> sparseRemovalsMatchingMask(Region region, Mask mask) {
        Set<BlockVector2> chunks = region.getChunks();
        if (chunks.isEmpty()) {
            return List.of();
        }

        // Blocks the calling thread until the main thread has run the lookup, or runs it directly
        // when already on the main thread.
        List<CustomBlockData> existing = runOnMainThread(() -> fetchExistingTrackedData(chunks));
        return collectRemovals(existing, region, mask);
    }

    /**
     * Read the custom block data inside the given chunks. Called from the main thread.
     */
    private List<CustomBlockData> fetchExistingTrackedData(Set<BlockVector2> chunks) {
        return CustomBlockWorldLookup.lookupTrackedData(bukkitWorld, chunks);
    }

    private List<CustomBlockData> collectRemovals(List<CustomBlockData> existing, Region region, Mask mask) {
        List<CustomBlockData> removals = new ArrayList<>();
        for (CustomBlockData data : existing) {
            BlockVector3 position = BlockVector3.at(data.getX(), data.getY(), data.getZ());
            // The lookup returns whole chunks, so positions outside the region are dropped here.
            if (!region.contains(position)) {
                continue;
            }
            // Tested against the world as it was before the replace, since removals are computed
            // first.
            if (mask != null && !mask.test(position)) {
                continue;
            }
            removals.add(new CustomBlockData().setOperation(CustomBlockOperation.REMOVE)
                    .setX(data.getX()).setY(data.getY()).setZ(data.getZ()));
        }
        return removals;
    }

    /**
     * Apply planned custom block operations to the world, without a refresh.
     */
    private void flush(List<CustomBlockData> ops) {
        // An empty list sends nothing to the manager.
        if (ops.isEmpty()) {
            return;
        }
        CustomBlockManager.editCustomBlockData(bukkitWorld, new CustomBlockChannelData()
                .setRefresh(false)
                .setCustomBlockData(ops));
    }

    /**
     * Record the state before the first change and the requested state of a pending block change.
     */
    private <T extends BlockStateHolder<T>> void recordChange(BlockVector3 position, T block) {
        Pos pos = Pos.of(position);
        // computeIfAbsent keeps the first recorded state. Later sets at the same position never
        // overwrite it, so the commit compares against the pre-edit state.
        originalState.computeIfAbsent(pos, key -> existingTypeAt(position));

        // A carrier block gets the custom block staged for its position, if any; anything else has none.
        Optional<CustomBlockType> newType = isTrackedMaterial(block)
                ? CustomBlockCopyRegistry.getPaste(bukkitWorld, position)
                : Optional.empty();
        // Overwritten on every set: the last requested state at a position wins.
        pendingState.put(pos, newType);
    }

    private boolean isTrackedMaterial(BlockStateHolder<?> block) {
        Material material = BukkitAdapter.adapt(block.getBlockType());
        return CustomBlockFaweRegistry.isCarrierMaterial(material);
    }

    /**
     * Look up the custom block currently stored at the given position, caching chunk contents for reuse.
     * The chunk is read on the main thread, and the first lookup in a chunk performs the chunk-wide read that
     * every later position in the chunk is served from.
     */
    private Optional<CustomBlockType> existingTypeAt(BlockVector3 position) {
        // Arithmetic shift floors for negatives: x = -1 gives chunk -1, x = -17 gives chunk -2.
        int chunkX = position.x() >> 4;
        int chunkZ = position.z() >> 4;

        // Each chunk is read at most once per extent. The cache is never refreshed, so custom
        // block changes made during the edit are not seen by later lookups.
        Map<Pos, CustomBlockType> chunkData = chunkDataCache.computeIfAbsent(chunkKey(chunkX, chunkZ), key ->
                runOnMainThread(() -> indexByPosition(CustomBlockManager.getBlockDataList(bukkitWorld.getChunkAt(chunkX, chunkZ))))
        );
        return Optional.ofNullable(chunkData.get(Pos.of(position)));
    }

    private static Map<Pos, CustomBlockType> indexByPosition(List<CustomBlockData> chunkData) {
        Map<Pos, CustomBlockType> index = new HashMap<>();
        for (CustomBlockData data : chunkData) {
            index.put(new Pos(data.getX(), data.getY(), data.getZ()), data.getType());
        }
        return index;
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        // The mask stops a negative z from sign-extending over the x half: chunkX 1, chunkZ -1
        // gives 0x00000001FFFFFFFF.
        return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
    }

    /**
     * Run the given task on the main thread and return its result, waiting for it if needed.
     * Runs it directly when already on the main thread.
     */
    private <T> T runOnMainThread(Callable<T> task) {
        // Calling callSyncMethod from the main thread and waiting on it would block forever, so
        // the task runs inline there.
        if (Bukkit.isPrimaryThread()) {
            try {
                return task.call();
            } catch (Exception exception) {
                // Checked exceptions are wrapped so callers need no throws clause.
                throw new RuntimeException(exception);
            }
        }
        try {
            return Bukkit.getScheduler().callSyncMethod(plugin, task).get();
        } catch (InterruptedException exception) {
            // Restores the interrupt flag that was cleared when InterruptedException was thrown.
            Thread.currentThread().interrupt();
            throw new RuntimeException(exception);
        } catch (ExecutionException exception) {
            // Rethrows the task's own failure rather than the ExecutionException wrapper.
            throw new RuntimeException(exception.getCause());
        }
    }

    /**
     * Flushes the planned custom block changes just before the edit session is committed.
     */
    @Override
    protected Operation commitBefore() {
        if (!pendingState.isEmpty()) {
            // The commit does not wait: the operations are built asynchronously and flushed on the
            // main thread afterwards.
            CustomFuture.supplyAsyncBukkit(this::buildCommitOps).bukkitSyncRun(this::flush);
        }
        return super.commitBefore();
    }

    /**
     * Build the remove and add operations needed to go from the pre-edit state to the requested state.
     * A pre-edit custom block that differs from the requested state is removed before the new one is added.
     */
    private List<CustomBlockData> buildCommitOps() {
        List<CustomBlockData> ops = new ArrayList<>();
        pendingState.forEach((pos, newType) -> {
            // recordChange writes originalState before pendingState, so every pending position
            // already has an original entry.
            Optional<CustomBlockType> oldType = originalState.getOrDefault(pos, Optional.empty());
            // Positions whose custom block ends up unchanged produce no operation.
            if (oldType.equals(newType)) {
                return;
            }
            // The removal is added before the add, so a replaced custom block is cleared first
            // within the same flush.
            oldType.ifPresent(ignored -> ops.add(new CustomBlockData().setOperation(CustomBlockOperation.REMOVE)
                    .setX(pos.x()).setY(pos.y()).setZ(pos.z())));
            newType.ifPresent(type -> ops.add(new CustomBlockData().setOperation(CustomBlockOperation.ADD)
                    .setX(pos.x()).setY(pos.y()).setZ(pos.z())
                    .setType(type)));
        });
        return ops;
    }

}
