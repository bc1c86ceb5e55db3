package fr.quariria.core.plugin.world.multiverse;

import fr.quariria.core.plugin.utils.PlatformUtils;
import fr.quariria.core.plugin.world.CustomWorldDefinition;
import fr.quariria.core.plugin.world.CustomWorldManager;

import java.util.Optional;

import org.bukkit.World;
import org.bukkit.plugin.Plugin;
import org.mvplugins.multiverse.core.MultiverseCoreApi;
import org.mvplugins.multiverse.core.utils.result.Attempt;
import org.mvplugins.multiverse.core.world.LoadedMultiverseWorld;
import org.mvplugins.multiverse.core.world.MultiverseWorld;
import org.mvplugins.multiverse.core.world.WorldManager;
import org.mvplugins.multiverse.core.world.options.ImportWorldOptions;
import org.mvplugins.multiverse.core.world.options.LoadWorldOptions;
import org.mvplugins.multiverse.external.vavr.control.Option;

/**
 * Multiverse integration for custom worlds.
 */
public final class MultiverseWorldHook {

    private MultiverseWorldHook() {}

    /**
     * Looks up {@code definition}'s world among Multiverse's unloaded worlds and loads it.
     *
     * @return the loaded Bukkit world, or empty if Multiverse doesn't know the world
     *         as unloaded or the load fails.
     */
    public static Optional<World> load(final Plugin plugin, final CustomWorldDefinition definition) {
        // Looks up the key form first, then the plain name, because register imports under either
        // depending on the platform.
        final WorldManager worldManager = MultiverseCoreApi.get().getWorldManager();
        // Try the world key first, then the world name.
        final Option<MultiverseWorld> world = worldManager.getUnloadedWorld(definition.key().toString())
                .orElse(() -> worldManager.getUnloadedWorld(definition.name()));
        // Empty when Multiverse has no unloaded entry under either form, including when the world
        // is already loaded.
        if (world.isEmpty()) {
            return Optional.empty();
        }

        final Attempt<LoadedMultiverseWorld, ?> loadAttempt = worldManager.loadWorld(LoadWorldOptions.world(world.get()));
        if (loadAttempt.isFailure()) {
            plugin.getLogger().warning("Multiverse failed to load world " + definition.name() + ": " + loadAttempt.getFailureMessage().formatted());
            return Optional.empty();
        }

        // A successful load can still yield no Bukkit world, hence ofNullable.
        return Optional.ofNullable(loadAttempt.get().getBukkitWorld().getOrNull());
    }

    /**
     * Imports {@code bukkitWorld} into Multiverse if it isn't known yet (by key on Paper,
     * by name elsewhere) with this plugin's generator, then turns off Multiverse's
     * auto-load for it.
     */
    public static void register(final Plugin plugin, final CustomWorldDefinition definition, final World bukkitWorld) {
        final WorldManager worldManager = MultiverseCoreApi.get().getWorldManager();
        // A world Multiverse already knows skips the import and only has its auto-load checked.
        Option<MultiverseWorld> world = worldManager.getWorld(bukkitWorld);
        if (world.isEmpty()) {
            // Paper imports by key, other platforms by name, matching the two lookups in load.
            // Spawn adjustment is turned off for the import.
            final ImportWorldOptions importWorldOptions = (PlatformUtils.isPaper() ? ImportWorldOptions.worldKey(definition.key()) : ImportWorldOptions.worldName(definition.name()))
                    .environment(bukkitWorld.getEnvironment())
                    .generator(CustomWorldManager.generatorString(plugin, definition))
                    .useSpawnAdjust(false);
            final Attempt<LoadedMultiverseWorld, ?> importAttempt = worldManager.importWorld(importWorldOptions);
            // On failure the world stays unknown to Multiverse and auto-load is not touched; only
            // a warning is logged.
            if (importAttempt.isFailure()) {
                plugin.getLogger().warning("Multiverse failed to import world " + definition.name() + ": " + importAttempt.getFailureMessage().formatted());
                return;
            }
            world = Option.of(importAttempt.get());
        }
        // Keep Multiverse from auto-loading this world.
        world.filter(MultiverseWorld::isAutoLoad).forEach(mvWorld -> {
            // The worlds config is saved only when the flag actually changes, so repeated calls
            // don't rewrite it.
            mvWorld.setAutoLoad(false);
            worldManager.saveWorldsConfig();
        });
    }
}
