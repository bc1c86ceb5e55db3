// Stand-in server: the in-memory Paper server (worlds, players, commands, plug-ins, scheduler) behind Bukkit's facade.
package fr.quariria.standin;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import fr.quariria.standin.entity.ConsoleImpl;
import fr.quariria.standin.entity.PlayerImpl;
import fr.quariria.standin.item.InventoryImpl;
import fr.quariria.standin.world.WorldImpl;
import fr.quariria.standin.world.WorldStorage;

import io.papermc.paper.event.packet.PlayerChunkLoadEvent;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.mvplugins.multiverse.core.MultiverseCoreApi;
import org.mvplugins.multiverse.core.world.WorldManager;

public final class ServerImpl implements Server {
    public static final String MULTIVERSE = "Multiverse-Core";
    public static final String AXIOM = "AxiomPaper";
    static final String DEFAULT_WORLD = "world";

    private final Logger logger;
    private final Scheduler scheduler;
    private final PluginManagerImpl pluginManager;
    private final MessengerImpl messenger;
    private final ConsoleImpl console;
    private final Set<String> hostPlugins;
    private final int viewDistance;
    private final Map<String, WorldImpl> worlds = new LinkedHashMap<>();
    private final Map<String, WorldStorage> storages = new ConcurrentHashMap<>();
    private final Map<UUID, PlayerImpl> players = new LinkedHashMap<>();
    private final Map<UUID, Set<Long>> sentChunks = new HashMap<>();
    private final Map<UUID, World> viewWorlds = new HashMap<>();
    private final Set<String> ops = ConcurrentHashMap.newKeySet();
    private final Map<String, Command> commands = new ConcurrentHashMap<>();
    private final MultiverseCoreApi multiverse;
    private boolean multiverseStarted;

    ServerImpl(Set<String> hostPlugins, int viewDistance) {
        this.logger = Logger.getLogger("Minecraft");
        logger.setUseParentHandlers(false);
        for (Handler handler : logger.getHandlers()) logger.removeHandler(handler);
        ConsoleHandler handler = new ConsoleHandler();
        handler.setFormatter(new Output.LogFormat());
        handler.setLevel(Level.ALL);
        logger.addHandler(handler);
        logger.setLevel(Level.INFO);

        for (String host : hostPlugins) {
            if (!host.equals(MULTIVERSE) && !host.equals(AXIOM)) throw new IllegalArgumentException("Unknown host plug-in: " + host);
        }
        this.hostPlugins = Set.copyOf(hostPlugins);
        this.viewDistance = viewDistance;
        this.scheduler = new Scheduler(logger);
        this.pluginManager = new PluginManagerImpl(this);
        this.messenger = new MessengerImpl(this);
        this.console = new ConsoleImpl(this);
        createWorld(new WorldCreator(DEFAULT_WORLD, NamespacedKey.minecraft("overworld")));
        for (String host : this.hostPlugins) pluginManager.addHost(new HostPlugin(this, host));
        this.multiverse = this.hostPlugins.contains(MULTIVERSE)
                ? new MultiverseCoreApi(new WorldManager(new File("plugins/" + MULTIVERSE + "/worlds.yml"))) : null;
    }

    void start() { scheduler.start(); }

    // ---- Server ----

    @Override
    public Logger getLogger() { return logger; }

    @Override
    public PluginManager getPluginManager() { return pluginManager; }

    PluginManagerImpl plugins() { return pluginManager; }

    @Override
    public Scheduler getScheduler() { return scheduler; }

    @Override
    public Messenger getMessenger() { return messenger; }

    MessengerImpl messenger() { return messenger; }

    @Override
    public synchronized World getWorld(String name) { return worlds.get(name.toLowerCase(Locale.ROOT)); }

    @Override
    public synchronized World getWorld(UUID uid) {
        return worlds.values().stream().filter(w -> w.getUID().equals(uid)).findFirst().orElse(null);
    }

    @Override
    public synchronized List<World> getWorlds() { return new ArrayList<>(worlds.values()); }

    /** Returns the loaded world of that name, else loads it (with its blocks and data if it existed before). */
    @Override
    public synchronized World createWorld(WorldCreator creator) {
        String id = creator.name().toLowerCase(Locale.ROOT);
        WorldImpl existing = worlds.get(id);
        if (existing != null) return existing;
        // Only the creator's name, key, environment and generator are read; its seed, world type,
        // structure flag and other settings have no effect here, while Bukkit uses them to
        // generate the world.
        WorldStorage storage = storages.computeIfAbsent(id, k -> new WorldStorage(creator.name(), creator.key(), creator.environment()));
        WorldImpl world = new WorldImpl(this, storage, creator.generator());
        worlds.put(id, world);
        logger.info("Preparing level \"" + storage.name() + "\"");
        return world;
    }

    /** Unloads a world (its blocks and data stay for a later load); refused for the default world or one with players. */
    public synchronized boolean unloadWorld(String name) {
        WorldImpl world = worlds.get(name.toLowerCase(Locale.ROOT));
        if (world == null || world.getName().equalsIgnoreCase(DEFAULT_WORLD) || !world.getPlayers().isEmpty()) return false;
        world.unloadAllChunks();
        worlds.remove(name.toLowerCase(Locale.ROOT));
        logger.info("Unloaded world " + world.getName());
        return true;
    }

    /** A world that exists (loaded or not) by name, or null. */
    public WorldStorage storedWorld(String name) { return storages.get(name.toLowerCase(Locale.ROOT)); }

    /** A world that exists (loaded or not) by key, or null. */
    public WorldStorage storedWorld(NamespacedKey key) {
        return storages.values().stream().filter(s -> key.equals(s.key())).findFirst().orElse(null);
    }

    @Override
    public synchronized Player getPlayer(UUID id) { return players.get(id); }

    @Override
    public synchronized Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        String prefix = name.toLowerCase(Locale.ROOT);
        return players.values().stream().filter(p -> p.getName().toLowerCase(Locale.ROOT).startsWith(prefix))
                .min(Comparator.comparingInt(p -> p.getName().length())).orElse(null);
    }

    @Override
    public synchronized Player getPlayerExact(String name) {
        return players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /**
     * A snapshot copy: players who join or quit later do not show in it, unlike CraftBukkit, whose
     * collection is a live unmodifiable view of the online players.
     */
    @Override
    public synchronized Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }

    /**
     * A fixed value given to the constructor, whereas Paper returns the configured view distance.
     */
    @Override
    public int getViewDistance() { return viewDistance; }

    @Override
    public boolean isPrimaryThread() { return scheduler.isMainThread(); }

    @Override
    public ConsoleCommandSender getConsoleSender() { return console; }

    public ConsoleImpl console() { return console; }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        return new InventoryImpl(owner, size, title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return createInventory(owner, size, LegacyComponentSerializer.legacySection().deserialize(title));
    }

    // ---- operators ----

    public boolean isOp(String name) { return ops.contains(name.toLowerCase(Locale.ROOT)); }

    public void setOp(String name, boolean op) {
        if (op) ops.add(name.toLowerCase(Locale.ROOT));
        else ops.remove(name.toLowerCase(Locale.ROOT));
    }

    // ---- players (main thread) ----

    PlayerImpl join(String name, Locale locale) {
        Player previous = getPlayerExact(name);
        if (previous != null) previous.kick(Component.text("You logged in from another location"));
        PlayerImpl player = new PlayerImpl(this, name, locale, new Location(getWorld(DEFAULT_WORLD), 0.5, 64, 0.5));
        player.setOnline(true);
        synchronized (this) {
            players.put(player.getUniqueId(), player);
        }
        logger.info(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        if (player.isOnline()) updateView(player);
        return player;
    }

    /** Takes a player off the server: open window closed, PlayerQuitEvent, removed from the online players. */
    public void disconnect(PlayerImpl player) {
        if (!scheduler.isMainThread()) {
            scheduler.callOnMain(() -> {
                disconnect(player);
                return null;
            });
            return;
        }
        if (!player.isOnline()) return;
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.setOnline(false);
        synchronized (this) {
            players.remove(player.getUniqueId());
            sentChunks.remove(player.getUniqueId());
            viewWorlds.remove(player.getUniqueId());
        }
        logger.info(player.getName() + " left the game");
    }

    /** Moves a player; the chunks newly in view load and are sent (PlayerChunkLoadEvent). */
    public void teleport(PlayerImpl player, Location destination) {
        if (destination.getWorld() == null) throw new IllegalArgumentException("Location has no world");
        scheduler.callOnMain(() -> {
            player.place(destination);
            if (player.isOnline()) updateView(player);
            return null;
        });
    }

    private void updateView(PlayerImpl player) {
        World world = player.getWorld();
        Set<Long> sent;
        synchronized (this) {
            if (viewWorlds.get(player.getUniqueId()) != world) {
                viewWorlds.put(player.getUniqueId(), world);
                sentChunks.put(player.getUniqueId(), new HashSet<>());
            }
            sent = sentChunks.get(player.getUniqueId());
        }
        int centerX = player.getLocation().getBlockX() >> 4;
        int centerZ = player.getLocation().getBlockZ() >> 4;
        List<int[]> inView = new ArrayList<>();
        for (int x = centerX - viewDistance; x <= centerX + viewDistance; x++) {
            for (int z = centerZ - viewDistance; z <= centerZ + viewDistance; z++) inView.add(new int[] {x, z});
        }
        inView.sort(Comparator.comparingInt((int[] c) -> Math.max(Math.abs(c[0] - centerX), Math.abs(c[1] - centerZ)))
                .thenComparingInt(c -> c[0]).thenComparingInt(c -> c[1]));
        List<Chunk> chunks = new ArrayList<>();
        for (int[] c : inView) chunks.add(world.getChunkAt(c[0], c[1]));
        Set<Long> keys = new HashSet<>();
        for (Chunk chunk : chunks) keys.add(chunkKey(chunk));
        sent.retainAll(keys);
        for (Chunk chunk : chunks) {
            if (!player.isOnline() || player.getWorld() != world) return;
            if (sent.add(chunkKey(chunk))) pluginManager.callEvent(new PlayerChunkLoadEvent(chunk, player));
        }
    }

    private static long chunkKey(Chunk chunk) { return ((long) chunk.getX() << 32) | (chunk.getZ() & 0xFFFFFFFFL); }

    // ---- commands (main thread) ----

    void registerCommand(String pluginName, Command command) {
        String name = command.getName().toLowerCase(Locale.ROOT);
        commands.putIfAbsent(name, command);
        commands.put(pluginName.toLowerCase(Locale.ROOT) + ":" + name, command);
        for (String alias : command.getAliases()) commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
    }

    /** Runs a command line (leading slash optional); false when no such command exists. */
    boolean dispatch(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.split(" ");
        if (line.isBlank() || parts.length == 0) return false;
        Command command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + line + "'", t);
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
        }
        return true;
    }

    /** Completions of a partial command line; its last word may be empty. */
    List<String> tabComplete(CommandSender sender, String partialLine) {
        String line = partialLine.startsWith("/") ? partialLine.substring(1) : partialLine;
        int space = line.indexOf(' ');
        if (space < 0) {
            String prefix = line.toLowerCase(Locale.ROOT);
            return commands.keySet().stream().filter(label -> label.startsWith(prefix) && !label.contains(":")).sorted().toList();
        }
        String[] parts = line.split(" ", -1);
        Command command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null) return List.of();
        try {
            List<String> completions = command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
            return completions == null ? List.of() : completions;
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Exception when " + sender.getName() + " attempted to tab complete " + line, t);
            return List.of();
        }
    }

    // ---- plug-ins and hosts ----

    boolean hasHost(String name) { return hostPlugins.contains(name); }

    /** Multiverse-Core's API, when hosted and enabled. */
    public MultiverseCoreApi multiverse() {
        if (multiverse == null || !pluginManager.isPluginEnabled(MULTIVERSE)) throw new IllegalStateException("Multiverse-Core is not enabled");
        return multiverse;
    }

    /** Enables the loaded plug-ins; the first time, Multiverse (when hosted) first loads its auto-load worlds. */
    void enablePlugins() {
        if (multiverse != null && !multiverseStarted) {
            multiverseStarted = true;
            multiverse.getWorldManager().loadAutoLoadWorlds();
        }
        pluginManager.enablePlugins();
    }

    void loadPlugin(Path source) { pluginManager.loadPlugin(source); }

    void stop() {
        pluginManager.disablePlugins();
        if (multiverse != null) multiverse.getWorldManager().saveWorldsConfig();
        for (Player player : getOnlinePlayers()) disconnect((PlayerImpl) player);
        for (Plugin plugin : pluginManager.getPlugins()) {
            if (plugin instanceof HostPlugin host) host.setEnabled(false);
        }
    }

    void shutdownThreads() { scheduler.stop(); }

    /** The server's static accessor used by the Multiverse stand-in. */
    public static ServerImpl current() {
        if (!(Bukkit.getServer() instanceof ServerImpl server)) throw new IllegalStateException("The stand-in server is not running");
        return server;
    }
}
