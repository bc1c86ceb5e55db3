// Stand-in for Bukkit's Material enum (Paper is not served here): the materials NPCore and its configs name, plus a few common ones.
package org.bukkit;

public enum Material {
    AIR(true),
    STONE(true),
    DIRT(true),
    GRASS_BLOCK(true),
    COBBLESTONE(true),
    BEDROCK(true),
    SAND(true),
    GRAVEL(true),
    OAK_LOG(true),
    OAK_PLANKS(true),
    GLASS(true),
    WHITE_WOOL(true),
    BARRIER(true),
    NOTE_BLOCK(true),
    MUSHROOM_STEM(true),
    BROWN_MUSHROOM_BLOCK(true),
    RED_MUSHROOM_BLOCK(true),
    TRIPWIRE(true),
    CHEST(true),
    CRAFTING_TABLE(true),
    FURNACE(true),
    WATER(true),
    LAVA(true),
    BLACK_STAINED_GLASS_PANE(true),
    GRAY_STAINED_GLASS_PANE(true),
    PAPER(false),
    STICK(false),
    DIAMOND(false),
    EMERALD(false),
    IRON_INGOT(false),
    GOLD_INGOT(false),
    BOOK(false),
    ARROW(false),
    STRING(false);

    private final boolean block;

    Material(boolean block) {
        this.block = block;
    }

    public boolean isBlock() { return block; }

    public boolean isAir() { return this == AIR; }
}
