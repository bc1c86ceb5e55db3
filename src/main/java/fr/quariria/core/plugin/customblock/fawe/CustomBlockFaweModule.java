package fr.quariria.core.plugin.customblock.fawe;

import fr.quariria.core.plugin.NPCorePlugin;

/**
 * WorldEdit integration for the custom-block system.
 *
 * <p>This file only manages the lifecycle: it registers the
 * {@link CustomBlockFaweHook}. Game-specific behaviour is provided by the
 * {@link CustomBlockFaweStrategy} implementations registered in
 * {@link CustomBlockFaweRegistry}.
 *
 * <p>Idempotent: once {@link #enable} has run, subsequent calls are no-ops.
 */
public final class CustomBlockFaweModule {

    private static volatile boolean enabled = false;

    private CustomBlockFaweModule() {}

    /**
     * Synchronized so two concurrent callers cannot both register the hook. The flag is set only
     * after register() returns, so if register() throws, a later call retries.
     */
    public static synchronized void enable(NPCorePlugin plugin) {
        if (enabled) return;
        new CustomBlockFaweHook(plugin).register();
        enabled = true;
    }

}
