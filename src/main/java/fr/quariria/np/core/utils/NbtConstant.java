/*
 * Fixed catalogue of typed tag keys: each constant couples a name string, spelled exactly like its
 * field, with the Class of the value stored under it. The generic parameter ties the field's
 * declared type to that Class, so an NbtConstant<Integer> can only be built with Integer.class.
 * Lombok generates getName() and getType() for the two instance fields so other code can read
 * both. Only four value classes appear: String, Integer, Boolean and Double.
 */
package fr.quariria.np.core.utils;

import lombok.Getter;

@Getter
public class NbtConstant<T> {
    /**
     * These first two names lack the NP_ prefix that every other constant here carries; both hold
     * String values.
     */
    public static final NbtConstant<String> MMOITEMS_ITEM_ID = new NbtConstant<>("MMOITEMS_ITEM_ID", String.class);
    public static final NbtConstant<String> MMOITEMS_TIER = new NbtConstant<>("MMOITEMS_TIER", String.class);
    /**
     * NP_CURRENT_PAGE and NP_PAGE are both Integer-typed, while NP_STATIC_ITEM and
     * NP_UPGRADE_BUILDING carry Boolean values.
     */
    public static final NbtConstant<Integer> NP_CURRENT_PAGE = new NbtConstant<>("NP_CURRENT_PAGE", Integer.class);
    public static final NbtConstant<Boolean> NP_STATIC_ITEM = new NbtConstant<>("NP_STATIC_ITEM", Boolean.class);
    public static final NbtConstant<Integer> NP_PAGE = new NbtConstant<>("NP_PAGE", Integer.class);
    public static final NbtConstant<String> NP_BUILDING_ID = new NbtConstant<>("NP_BUILDING_ID", String.class);
    public static final NbtConstant<String> NP_PLAYER_ID = new NbtConstant<>("NP_PLAYER_ID", String.class);
    public static final NbtConstant<Boolean> NP_UPGRADE_BUILDING = new NbtConstant<>("NP_UPGRADE_BUILDING", Boolean.class);

    public static final NbtConstant<Boolean> NP_BUILDING_STATUS = new NbtConstant<>("NP_BUILDING_STATUS", Boolean.class);
    /**
     * NP_ENDER_CHEST_UPGRADE_COST is the only Double-typed constant in the class; the rest of this
     * ender chest block mixes two Boolean, two Integer and two String keys.
     */
    public static final NbtConstant<Double> NP_ENDER_CHEST_UPGRADE_COST =  new NbtConstant<>("NP_ENDER_CHEST_UPGRADE_COST", Double.class);
    public static final NbtConstant<Boolean> NP_ENDER_CHEST_UPGRADE = new NbtConstant<>("NP_ENDER_CHEST_UPGRADE", Boolean.class);
    public static final NbtConstant<Integer> NP_ENDER_CHEST_UPGRADE_LEVEL = new NbtConstant<>("NP_ENDER_CHEST_UPGRADE_LEVEL", Integer.class);
    public static final NbtConstant<Boolean> NP_ENDER_CHEST_UPGRADE_LEVEL_CONSUME = new NbtConstant<>("NP_ENDER_CHEST_UPGRADE_LEVEL_CONSUME", Boolean.class);
    public static final NbtConstant<Integer> NP_ENDER_CHEST_UPGRADE_MMO_LEVEL = new NbtConstant<>("NP_ENDER_CHEST_UPGRADE_MMO_LEVEL", Integer.class);
    public static final NbtConstant<String> NP_ENDER_CHEST_UPGRADE_PERMISSION = new NbtConstant<>("NP_ENDER_CHEST_UPGRADE_PERMISSION", String.class);
    public static final NbtConstant<String> NP_ENDER_CHEST_UPGRADE_ITEMS = new NbtConstant<>("NP_ENDER_CHEST_UPGRADE_ITEMS", String.class);

    /**
     * Six of these seven keys are Boolean; only NP_BUILDING_RESOURCE_TYPE holds a String.
     */
    public static final NbtConstant<Boolean> NP_MATERIALS_DROP = new NbtConstant<>("NP_MATERIALS_DROP", Boolean.class);
    public static final NbtConstant<Boolean> NP_MATERIALS_ITEM = new NbtConstant<>("NP_MATERIALS_ITEM", Boolean.class);
    public static final NbtConstant<Boolean> NP_MATERIALS_UNKNOW_ITEM = new NbtConstant<>("NP_MATERIALS_UNKNOW_ITEM", Boolean.class);
    public static final NbtConstant<Boolean> NP_BUILDING_FUEL = new NbtConstant<>("NP_BUILDING_FUEL", Boolean.class);
    public static final NbtConstant<Boolean> NP_BUILDING_ADD_RESOURCE = new NbtConstant<>("NP_BUILDING_ADD_RESOURCE", Boolean.class);
    public static final NbtConstant<Boolean> NP_BUILDING_REMOVE_RESOURCE = new NbtConstant<>("NP_BUILDING_REMOVE_RESOURCE", Boolean.class);
    public static final NbtConstant<String> NP_BUILDING_RESOURCE_TYPE = new NbtConstant<>("NP_BUILDING_RESOURCE_TYPE", String.class);

    /**
     * NP_ITEM_TYPE is the one String in this group; the other two keys are Boolean.
     */
    public static final NbtConstant<Boolean> NP_CAN_IDENTIFY = new NbtConstant<>("NP_CAN_IDENTIFY", Boolean.class);
    public static final NbtConstant<String> NP_ITEM_TYPE = new NbtConstant<>("NP_ITEM_TYPE", String.class);
    public static final NbtConstant<Boolean> NP_UNIDENTIFIED_ITEM = new NbtConstant<>("NP_UNIDENTIFIED_ITEM", Boolean.class);

    /**
     * The party keys are all Boolean except NP_PARTY_ID, the single String in this group of seven.
     */
    public static final NbtConstant<Boolean> NP_PARTY_INVITE = new NbtConstant<>("NP_PARTY_INVITE", Boolean.class);
    public static final NbtConstant<Boolean> NP_PARTY_LIST = new NbtConstant<>("NP_PARTY_LIST", Boolean.class);
    public static final NbtConstant<Boolean> NP_PARTY_LEAVE = new NbtConstant<>("NP_PARTY_LEAVE", Boolean.class);
    public static final NbtConstant<Boolean> NP_PARTY_JOIN = new NbtConstant<>("NP_PARTY_JOIN", Boolean.class);
    public static final NbtConstant<String> NP_PARTY_ID = new NbtConstant<>("NP_PARTY_ID", String.class);
    public static final NbtConstant<Boolean> NP_PARTY_CREATE = new NbtConstant<>("NP_PARTY_CREATE", Boolean.class);
    public static final NbtConstant<Boolean> NP_PARTY_KICK = new NbtConstant<>("NP_PARTY_KICK", Boolean.class);

    /**
     * NP_NAVIGATE stands alone and stores a String.
     */
    public static final NbtConstant<String> NP_NAVIGATE = new NbtConstant<>("NP_NAVIGATE", String.class);

    /**
     * NP_MINER_CASE is a Boolean, while its _X and _Y variants hold Integer values.
     */
    public static final NbtConstant<Boolean> NP_MINER_CASE = new NbtConstant<>("NP_MINER_CASE", Boolean.class);
    public static final NbtConstant<Integer> NP_MINER_CASE_X = new NbtConstant<>("NP_MINER_CASE_X", Integer.class);
    public static final NbtConstant<Integer> NP_MINER_CASE_Y = new NbtConstant<>("NP_MINER_CASE_Y", Integer.class);

    /**
     * Typed as a String, not as a UUID class, despite the UUID in its name.
     */
    public static final NbtConstant<String> NP_MMOINVENTORY_TARGET_UUID = new NbtConstant<>("NP_MMOINVENTORY_TARGET_UUID", String.class);

    /**
     * NP_CHISEL_TYPE is a String; the tool and select-item keys are Boolean.
     */
    public static final NbtConstant<String> NP_CHISEL_TYPE = new NbtConstant<>("NP_CHISEL_TYPE", String.class);
    public static final NbtConstant<Boolean> NP_CHISEL_TOOL = new NbtConstant<>("NP_CHISEL_TOOL", Boolean.class);
    public static final NbtConstant<Boolean> NP_CHISEL_SELECT_ITEM = new NbtConstant<>("NP_CHISEL_SELECT_ITEM", Boolean.class);

    public static final NbtConstant<String> NP_SHINGLE_STRUCTURE_MATERIAL = new NbtConstant<>("NP_SHINGLE_STRUCTURE_MATERIAL", String.class);
    public static final NbtConstant<String> NP_SHINGLE_ROOF_MATERIAL = new NbtConstant<>("NP_SHINGLE_ROOF_MATERIAL", String.class);
    
    /**
     * In the mob group every key is a String except NP_MOB_DROP_INDEX; every constant whose name
     * ends in _INDEX, here and below, is Integer-typed.
     */
    public static final NbtConstant<String> NP_MOB_ACTION = new NbtConstant<>("NP_MOB_ACTION", String.class);
    public static final NbtConstant<String> NP_MOB_FIELD = new NbtConstant<>("NP_MOB_FIELD", String.class);
    public static final NbtConstant<String> NP_MOB_TYPE = new NbtConstant<>("NP_MOB_TYPE", String.class);
    public static final NbtConstant<String> NP_MOB_ID = new NbtConstant<>("NP_MOB_ID", String.class);
    public static final NbtConstant<Integer> NP_MOB_DROP_INDEX = new NbtConstant<>("NP_MOB_DROP_INDEX", Integer.class);
    public static final NbtConstant<String> NP_MOB_MODEL = new NbtConstant<>("NP_MOB_MODEL", String.class);

    /**
     * The arena group has eleven keys: five String, three Integer index keys, and three Boolean
     * NP_ARENA_GAME_ keys, the fourth game key, team color, being a String.
     */
    public static final NbtConstant<String> NP_ARENA_ACTION = new NbtConstant<>("NP_ARENA_ACTION", String.class);
    public static final NbtConstant<String> NP_ARENA_ID = new NbtConstant<>("NP_ARENA_ID", String.class);
    public static final NbtConstant<Integer> NP_ARENA_SPAWN_INDEX = new NbtConstant<>("NP_ARENA_SPAWN_INDEX", Integer.class);
    public static final NbtConstant<String> NP_ARENA_FLAG_NAME = new NbtConstant<>("NP_ARENA_FLAG_NAME", String.class);
    public static final NbtConstant<String> NP_ARENA_REGION_ID = new NbtConstant<>("NP_ARENA_REGION_ID", String.class);
    public static final NbtConstant<Integer> NP_ARENA_WAVE_INDEX = new NbtConstant<>("NP_ARENA_WAVE_INDEX", Integer.class);
    public static final NbtConstant<Integer> NP_ARENA_WAVE_ACTION_INDEX = new NbtConstant<>("NP_ARENA_WAVE_ACTION_INDEX", Integer.class);
    public static final NbtConstant<String> NP_ARENA_GAME_TEAM_COLOR = new NbtConstant<>("NP_ARENA_GAME_TEAM_COLOR", String.class);
    public static final NbtConstant<Boolean> NP_ARENA_GAME_BECOME_SPECTATOR = new NbtConstant<>("NP_ARENA_GAME_BECOME_SPECTATOR", Boolean.class);
    public static final NbtConstant<Boolean> NP_ARENA_GAME_SELECT_KIT = new NbtConstant<>("NP_ARENA_GAME_SELECT_KIT", Boolean.class);
    public static final NbtConstant<Boolean> NP_ARENA_GAME_BACK = new NbtConstant<>("NP_ARENA_GAME_BACK", Boolean.class);

    /**
     * Every constant whose name ends in _ACTION, across the mob, arena, kit, effect and
     * leaderboard groups, is String-typed.
     */
    public static final NbtConstant<String> NP_KIT_ACTION = new NbtConstant<>("NP_KIT_ACTION", String.class);
    public static final NbtConstant<String> NP_KIT_ID = new NbtConstant<>("NP_KIT_ID", String.class);

    /**
     * Only NP_EFFECT_INDEX is Integer here; the action, type and field keys are Strings.
     */
    public static final NbtConstant<String> NP_EFFECT_ACTION = new NbtConstant<>("NP_EFFECT_ACTION", String.class);
    public static final NbtConstant<Integer> NP_EFFECT_INDEX = new NbtConstant<>("NP_EFFECT_INDEX", Integer.class);
    public static final NbtConstant<String> NP_EFFECT_TYPE = new NbtConstant<>("NP_EFFECT_TYPE", String.class);
    public static final NbtConstant<String> NP_EFFECT_FIELD = new NbtConstant<>("NP_EFFECT_FIELD", String.class);

    public static final NbtConstant<String> NP_LEADERBOARD_ACTION = new NbtConstant<>("NP_LEADERBOARD_ACTION", String.class);

    /**
     * NP_ICON_BACK is a Boolean like NP_ARENA_GAME_BACK, but their names differ, so they are
     * separate keys.
     */
    public static final NbtConstant<Boolean> NP_ICON_BACK = new NbtConstant<>("NP_ICON_BACK", Boolean.class);


    /**
     * Tag name string; for every entry above it equals the constant's field name.
     */
    private final String name;
    /**
     * Class token matching T, which a caller can use to cast or check a stored value against the
     * expected type.
     */
    private final Class<T> type;

    private NbtConstant(String name, Class<T> tClass) {
        this.name = name;
        this.type = tClass;
    }

}
