// Stand-in for Multiverse-Core 5's WorldManager: tracks worlds (worlds.yml), imports and loads them on the stand-in server.
package org.mvplugins.multiverse.core.world;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import fr.quariria.standin.ServerImpl;
import fr.quariria.standin.world.WorldStorage;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.Plugin;
import org.mvplugins.multiverse.core.locale.message.Message;
import org.mvplugins.multiverse.core.utils.result.Attempt;
import org.mvplugins.multiverse.core.world.options.ImportWorldOptions;
import org.mvplugins.multiverse.core.world.options.LoadWorldOptions;
import org.mvplugins.multiverse.core.world.reasons.ImportFailureReason;
import org.mvplugins.multiverse.core.world.reasons.LoadFailureReason;
import org.mvplugins.multiverse.external.vavr.control.Option;
import org.mvplugins.multiverse.external.vavr.control.Try;
import org.snakeyaml.engine.v2.api.Dump;
import org.snakeyaml.engine.v2.api.DumpSettings;
import org.snakeyaml.engine.v2.api.Load;
import org.snakeyaml.engine.v2.api.LoadSettings;

/**
 * Tracks worlds by lower-cased name in insertion order, filled at construction from the YAML
 * worlds config, where a missing environment gives NORMAL, auto-load stays on unless it is false,
 * and read errors only log a warning. importWorld finds the world by key among loaded worlds or
 * storage, else by name, refuses one already tracked, creates the Bukkit world when it is not
 * loaded, then tracks it and rewrites the config. loadWorld creates the Bukkit world only for a
 * tracked world that is not loaded. Unlike Multiverse, the import's spawn-adjust option is never
 * read here.
 */
public final class WorldManager {
    private final File configFile;
    private final Map<String, LoadedMultiverseWorld> worlds = new LinkedHashMap<>();

    /** Made by the stand-in server; reads the worlds config when it exists. */
    public WorldManager(File configFile) {
        this.configFile = configFile;
        if (!configFile.isFile()) return;
        try {
            Object loaded = new Load(LoadSettings.builder().build()).loadFromString(Files.readString(configFile.toPath()));
            if (!(loaded instanceof Map<?, ?> map)) return;
            map.forEach((name, value) -> {
                if (!(value instanceof Map<?, ?> entry)) return;
                NamespacedKey key = entry.get("key") == null ? null : NamespacedKey.fromString(String.valueOf(entry.get("key")));
                World.Environment environment = World.Environment.valueOf(entry.get("environment") == null ? "NORMAL" : String.valueOf(entry.get("environment")));
                Object generator = entry.get("generator");
                track(new LoadedMultiverseWorld(String.valueOf(name), key, environment, generator == null ? null : String.valueOf(generator),
                        !Boolean.FALSE.equals(entry.get("auto-load"))));
            });
        } catch (IOException | RuntimeException e) {
            Bukkit.getLogger().warning("[Multiverse-Core] Could not read " + configFile + ": " + e.getMessage());
        }
    }

    private void track(LoadedMultiverseWorld world) { worlds.put(world.getName().toLowerCase(Locale.ROOT), world); }

    public synchronized Collection<MultiverseWorld> getWorlds() { return new ArrayList<>(worlds.values()); }

    public synchronized Option<MultiverseWorld> getWorld(String name) { return Option.of(worlds.get(name.toLowerCase(Locale.ROOT))); }

    public synchronized Option<MultiverseWorld> getWorld(World world) { return getWorld(world.getName()); }

    /** A tracked world whose Bukkit world is not loaded, by name or by key ("ns:key"). */
    public synchronized Option<MultiverseWorld> getUnloadedWorld(String nameOrKey) {
        for (LoadedMultiverseWorld world : worlds.values()) {
            boolean matches = world.getName().equalsIgnoreCase(nameOrKey) || (world.getKey() != null && world.getKey().toString().equals(nameOrKey));
            if (matches && Bukkit.getWorld(world.getName()) == null) return Option.of(world);
        }
        return Option.none();
    }

    public synchronized Attempt<LoadedMultiverseWorld, ImportFailureReason> importWorld(ImportWorldOptions options) {
        String name;
        NamespacedKey key;
        if (options.worldKey() != null) {
            World loaded = Bukkit.getWorlds().stream().filter(w -> options.worldKey().equals(w.getKey())).findFirst().orElse(null);
            WorldStorage stored = loaded != null ? null : ServerImpl.current().storedWorld(options.worldKey());
            if (loaded == null && stored == null) {
                return Attempt.failure(ImportFailureReason.WORLD_FOLDER_INVALID, Message.of("No world with key " + options.worldKey() + " exists."));
            }
            name = loaded != null ? loaded.getName() : stored.name();
            key = options.worldKey();
        } else {
            name = options.worldName();
            World loaded = Bukkit.getWorld(name);
            WorldStorage stored = ServerImpl.current().storedWorld(name);
            if (loaded == null && stored == null) {
                return Attempt.failure(ImportFailureReason.WORLD_FOLDER_INVALID, Message.of("World folder '" + name + "' does not exist."));
            }
            name = loaded != null ? loaded.getName() : stored.name();
            key = loaded != null ? loaded.getKey() : stored.key();
        }
        LoadedMultiverseWorld known = worlds.get(name.toLowerCase(Locale.ROOT));
        if (known != null) {
            boolean isLoaded = Bukkit.getWorld(name) != null;
            return Attempt.failure(isLoaded ? ImportFailureReason.WORLD_EXIST_LOADED : ImportFailureReason.WORLD_EXIST_UNLOADED,
                    Message.of("Multiverse already knows the world '" + name + "'."));
        }
        LoadedMultiverseWorld world = new LoadedMultiverseWorld(name, key, options.environment(), options.generator(), true);
        if (Bukkit.getWorld(name) == null && createBukkitWorld(world) == null) {
            return Attempt.failure(ImportFailureReason.BUKKIT_CREATION_FAILED, Message.of("Bukkit could not create the world '" + name + "'."));
        }
        track(world);
        saveWorldsConfig();
        return Attempt.success(world);
    }

    public synchronized Attempt<LoadedMultiverseWorld, LoadFailureReason> loadWorld(LoadWorldOptions options) {
        LoadedMultiverseWorld world = worlds.get(options.world().getName().toLowerCase(Locale.ROOT));
        if (world == null) {
            return Attempt.failure(LoadFailureReason.WORLD_NON_EXISTENT, Message.of("World '" + options.world().getName() + "' is not known to Multiverse."));
        }
        if (Bukkit.getWorld(world.getName()) != null) {
            return Attempt.failure(LoadFailureReason.WORLD_EXIST_LOADED, Message.of("World '" + world.getName() + "' is already loaded."));
        }
        if (createBukkitWorld(world) == null) {
            return Attempt.failure(LoadFailureReason.BUKKIT_CREATION_FAILED, Message.of("Bukkit could not create the world '" + world.getName() + "'."));
        }
        return Attempt.success(world);
    }

    /** Writes plugins/Multiverse-Core/worlds.yml. */
    public synchronized Try<Void> saveWorldsConfig() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (LoadedMultiverseWorld world : worlds.values()) {
            Map<String, Object> entry = new LinkedHashMap<>();
            if (world.getKey() != null) entry.put("key", world.getKey().toString());
            entry.put("environment", world.getEnvironment().name());
            if (world.getGenerator() != null) entry.put("generator", world.getGenerator());
            entry.put("auto-load", world.isAutoLoad());
            out.put(world.getName(), entry);
        }
        try {
            Files.createDirectories(configFile.toPath().toAbsolutePath().getParent());
            Files.writeString(configFile.toPath(), new Dump(DumpSettings.builder().build()).dumpToString(out), StandardCharsets.UTF_8);
            return Try.success(null);
        } catch (IOException e) {
            return Try.failure(e);
        }
    }

    /** Stand-in: what Multiverse does when it enables, loading the tracked worlds whose auto-load is on. */
    public synchronized void loadAutoLoadWorlds() {
        for (LoadedMultiverseWorld world : worlds.values()) {
            if (world.isAutoLoad() && Bukkit.getWorld(world.getName()) == null) createBukkitWorld(world);
        }
    }

    /** Creates the Bukkit world; the generator string "Plugin[:id]" is resolved as Bukkit does (a warning and the default on failure). */
    private static World createBukkitWorld(MultiverseWorld world) {
        WorldCreator creator = world.getKey() == null ? new WorldCreator(world.getName()) : new WorldCreator(world.getName(), world.getKey());
        creator.environment(world.getEnvironment());
        String generator = world.getGenerator();
        if (generator != null && !generator.isBlank()) creator.generator(resolveGenerator(world.getName(), generator));
        return Bukkit.createWorld(creator);
    }

    private static ChunkGenerator resolveGenerator(String worldName, String generator) {
        int colon = generator.indexOf(':');
        String pluginName = colon < 0 ? generator : generator.substring(0, colon);
        String id = colon < 0 || colon == generator.length() - 1 ? null : generator.substring(colon + 1);
        Plugin plugin = Bukkit.getPluginManager().getPlugin(pluginName);
        if (plugin == null) {
            Bukkit.getLogger().severe("Could not set generator for world '" + worldName + "': Plugin '" + pluginName + "' does not exist");
            return null;
        }
        if (!plugin.isEnabled()) {
            Bukkit.getLogger().severe("Could not set generator for world '" + worldName + "': Plugin '" + plugin.getDescription().getFullName() + "' is not enabled yet");
            return null;
        }
        ChunkGenerator result = plugin.getDefaultWorldGenerator(worldName, id);
        if (result == null) {
            Bukkit.getLogger().severe("Could not set generator for world '" + worldName + "': Plugin '" + plugin.getDescription().getFullName() + "' does not contain any generators");
        }
        return result;
    }
}
