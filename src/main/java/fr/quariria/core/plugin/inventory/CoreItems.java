/*
 * Static factories for the shared GUI items: a tooltip-less filler pane and paging or navigation
 * arrows. Each builds from a registered template via InventoryItemConfigManager, then adds NBT
 * tags: every item is marked static, and arrows also carry the viewer's UUID and, when enabled,
 * their target. A disabled arrow uses the OFF template, hides its tooltip and carries no target
 * tag.
 */
package fr.quariria.core.plugin.inventory;

import fr.quariria.core.plugin.utils.NbtUtils;
import fr.quariria.core.plugin.utils.PlatformUtils;
import fr.quariria.np.core.utils.DirectionEnum;
import fr.quariria.np.core.utils.NbtConstant;

import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.ItemStack;

public class CoreItems {
    public static ItemStack getBlackGlass(){
        ItemStack item = InventoryItemConfigManager.getTemplateItem(TemplateItemConfigType.BLACK_GLASS,
                itemMeta -> itemMeta.setHideTooltip(true),
                Component.text(""),
                List.of());
        // The static tag makes InventoryListener cancel drags onto this slot.
        NbtUtils.addTag(item, NbtConstant.NP_STATIC_ITEM, true);
        return item;
    }

    /**
     * tooltip is the template's display name and, when enabled, is set again by the consumer; when
     * disabled, the consumer hides the tooltip instead.
     */
    public static ItemStack getPreviousItem(int page, UUID playerUUID, Component tooltip, boolean disable){
        ItemStack item = InventoryItemConfigManager.getTemplateItem(disable ? TemplateItemConfigType.PREVIOUS_PAGE_OFF : TemplateItemConfigType.PREVIOUS_PAGE,
                itemMeta -> {
                    if(!disable) {
                        PlatformUtils.setDisplayName(itemMeta, tooltip);
                    }else {
                        itemMeta.setHideTooltip(true);
                    }
                },
                tooltip,
                List.of());
        NbtUtils.addTag(item, NbtConstant.NP_STATIC_ITEM, true);
        // Target page is page - 1 with no range check, e.g. page 3 stores 2 and page 0 would store
        // -1.
        if(!disable) NbtUtils.addTag(item, NbtConstant.NP_PAGE, page - 1);
        // The UUID is stored in string form, even on disabled arrows.
        NbtUtils.addTag(item, NbtConstant.NP_PLAYER_ID, playerUUID.toString());
        return item;
    }

    public static ItemStack getNextItem(int page, UUID playerUUID, Component tooltip, boolean disable){
        ItemStack item = InventoryItemConfigManager.getTemplateItem(disable ? TemplateItemConfigType.NEXT_PAGE_OFF : TemplateItemConfigType.NEXT_PAGE,
                itemMeta -> {
                    if(!disable) {
                        PlatformUtils.setDisplayName(itemMeta, tooltip);
                    }else {
                        itemMeta.setHideTooltip(true);
                    }
                },
                tooltip,
                List.of());
        NbtUtils.addTag(item, NbtConstant.NP_STATIC_ITEM, true);
        // Mirrors the previous arrow: page 3 stores 4.
        if(!disable) NbtUtils.addTag(item, NbtConstant.NP_PAGE, page + 1);
        NbtUtils.addTag(item, NbtConstant.NP_PLAYER_ID, playerUUID.toString());
        return item;
    }

    public static ItemStack getNavigateItem(DirectionEnum direction, UUID playerUUID, Component tooltip, boolean disable){
        // LEFT and RIGHT reuse the page-arrow templates, not the NAVIGATE_LEFT or NAVIGATE_RIGHT
        // entries.
        TemplateItemConfigType itemConfigType = switch (direction){
            case UP -> disable ? TemplateItemConfigType.NAVIGATE_UP_OFF : TemplateItemConfigType.NAVIGATE_UP;
            case DOWN -> disable ? TemplateItemConfigType.NAVIGATE_DOWN_OFF : TemplateItemConfigType.NAVIGATE_DOWN;
            case LEFT -> disable ? TemplateItemConfigType.PREVIOUS_PAGE_OFF : TemplateItemConfigType.PREVIOUS_PAGE;
            case RIGHT -> disable ? TemplateItemConfigType.NEXT_PAGE_OFF : TemplateItemConfigType.NEXT_PAGE;
        };

        ItemStack item = InventoryItemConfigManager.getTemplateItem(itemConfigType,
                itemMeta -> {
                    if(!disable) {
                        PlatformUtils.setDisplayName(itemMeta, tooltip);
                    }else {
                        itemMeta.setHideTooltip(true);
                    }
                },
                tooltip,
                List.of());
        NbtUtils.addTag(item, NbtConstant.NP_STATIC_ITEM, true);
        // Stores the enum constant name, e.g. "UP", instead of a page number.
        if(!disable) NbtUtils.addTag(item, NbtConstant.NP_NAVIGATE, direction.name());
        NbtUtils.addTag(item, NbtConstant.NP_PLAYER_ID, playerUUID.toString());
        return item;
    }
}
