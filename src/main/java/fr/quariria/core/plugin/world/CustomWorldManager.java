package fr.quariria.core.plugin.world;

import fr.quariria.core.plugin.dependency.DependencyManager;
import fr.quariria.core.plugin.utils.PlatformUtils;
import fr.quariria.core.plugin.world.multiverse.MultiverseWorldHook;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.Plugin;

/**
 * Custom worlds of the project plug-ins: the generator definitions each plug-in registers, and the
 * loading of their worlds, through Multiverse-Core when it is enabled.
 */
public final class CustomWorldManager {

    /**
     * Plug-in name, then definition id.
     */
    private static final Map<String, Map<String, CustomWorldDefinition>> DEFINITIONS = new ConcurrentHashMap<>();

    private CustomWorldManager() {}

    /**
     * Registering the same id again replaces the earlier definition.
     */
    public static void register(final Plugin plugin, final CustomWorldDefinition definition) {
        DEFINITIONS.computeIfAbsent(plugin.getName(), name -> new ConcurrentHashMap<>()).put(definition.id(), definition);
    }

    /**
     * A new generator from the definition the plug-in registered under this id, or empty.
     */
    public static Optional<ChunkGenerator> getGenerator(final Plugin plugin, final String id) {
        return definition(plugin, id).map(definition -> definition.generator().get());
    }

    /**
     * The server's generator string, which comes back to the plug-in's getDefaultWorldGenerator.
     */
    public static String generatorString(final Plugin plugin, final CustomWorldDefinition definition) {
        return plugin.getName() + ":" + definition.id();
    }

    /**
     * The world of a registered definition: the loaded world, else the one Multiverse-Core loads,
     * else a world created with the definition's generator; empty for an unknown id.
     */
    public static Optional<World> load(final Plugin plugin, final String id) {
        return definition(plugin, id).map(definition -> load(plugin, definition));
    }

    private static World load(final Plugin plugin, final CustomWorldDefinition definition) {
        final World loaded = Bukkit.getWorld(definition.name());
        if (loaded != null) {
            return loaded;
        }
        final boolean multiverse = DependencyManager.MULTIVERSE_CORE.isResolve();
        if (multiverse) {
            final Optional<World> world = MultiverseWorldHook.load(plugin, definition);
            if (world.isPresent()) {
                return world.get();
            }
        }
        // Paper keys the world by the definition's key, which MultiverseWorldHook imports it by.
        final WorldCreator creator = PlatformUtils.isPaper() ? new WorldCreator(definition.name(), definition.key()) : new WorldCreator(definition.name());
        final World world = creator.generator(definition.generator().get()).createWorld();
        if (multiverse) {
            MultiverseWorldHook.register(plugin, definition, world);
        }
        return world;
    }

    private static Optional<CustomWorldDefinition> definition(final Plugin plugin, final String id) {
        return Optional.ofNullable(DEFINITIONS.getOrDefault(plugin.getName(), Map.of()).get(id));
    }
}
