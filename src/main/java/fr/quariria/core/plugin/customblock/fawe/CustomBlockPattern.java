package fr.quariria.core.plugin.customblock.fawe;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.function.pattern.AbstractPattern;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockType;

import fr.quariria.np.core.channel.customblock.CustomBlockType;

import org.bukkit.Material;
import org.bukkit.World;

/**
 * Generic pattern that stages custom-block copy data and returns the namespace's
 * carrier material as the materialized target block.
 */
public class CustomBlockPattern extends AbstractPattern {

    private final CustomBlockType type;
    private final World world;
    private final BaseBlock block;

    public CustomBlockPattern(CustomBlockType type, Material carrierMaterial, World world) {
        this.type = type;
        this.world = world;
        // Resolved once here, so every position this pattern is applied to gets the same
        // default-state carrier block. No block properties vary per position.
        BlockType blockType = BukkitAdapter.asBlockType(carrierMaterial);
        this.block = blockType.getDefaultState().toBaseBlock();
    }

    /**
     * Each call stages a paste for this world, position and type as a side effect. This happens
     * before the block is returned and regardless of what the caller does with that block.
     */
    @Override
    public BaseBlock applyBlock(BlockVector3 position) {
        // Stage the actual custom block logic; the carrier material is just the placeholder block.
        CustomBlockCopyRegistry.stagePaste(world, position, type);
        return block;
    }

    public CustomBlockType getType() {
        return type;
    }

    public BaseBlock getBlock() {
        return block;
    }
}
