/*
 * Core template item keys, all owned by the core plugin and built through getTemplateItem with
 * caller-supplied text.
 */
package fr.quariria.core.plugin.inventory;

import fr.quariria.core.plugin.AbstractProjectPlugin;
import fr.quariria.core.plugin.NPCorePlugin;

import java.util.function.Supplier;

public enum TemplateItemConfigType implements ItemConfigType {
    BLACK_GLASS,
    PREVIOUS_PAGE,
    PREVIOUS_PAGE_OFF,
    NEXT_PAGE,
    NEXT_PAGE_OFF,
    NAVIGATE_UP,
    NAVIGATE_UP_OFF,
    NAVIGATE_DOWN,
    NAVIGATE_DOWN_OFF,
    NAVIGATE_LEFT,
    NAVIGATE_LEFT_OFF,
    NAVIGATE_RIGHT,
    NAVIGATE_RIGHT_OFF,
    ACTION_PLUS,
    ACTION_MINUS;

    @Override
    public Supplier<AbstractProjectPlugin> getPlugin() {
        // Reads INSTANCE at each call, not when the enum loads.
        return () -> NPCorePlugin.INSTANCE;
    }

    @Override
    public String getId() {
        // Lower-case with hyphens, e.g. NAVIGATE_UP_OFF gives navigate-up-off.
        return name().toLowerCase().replace("_","-");
    }
}
