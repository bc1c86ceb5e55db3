// Stand-in server facade: the calls that stand in for what clients and the operator do (for the plug-in's tests and the console).
// Every call is thread-safe, runs its work on the server's main thread and waits for it.
package fr.quariria.standin;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import com.moulberry.axiom.event.AxiomModifyWorldEvent;

import fr.quariria.standin.entity.ConsoleImpl;
import fr.quariria.standin.entity.PlayerImpl;
import fr.quariria.standin.item.InventoryViewImpl;
import fr.quariria.standin.world.WorldImpl;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.Plugin;

public final class StandInServer {
    public static final int DEFAULT_VIEW_DISTANCE = 2;
    public static final Duration DEFAULT_SETTLE_TIMEOUT = Duration.ofSeconds(10);

    private final ServerImpl server;

    private StandInServer(ServerImpl server) {
        this.server = server;
    }

    /** Starts a server in the current directory with the named host plug-ins ("Multiverse-Core", "AxiomPaper") counted as enabled. */
    public static StandInServer start(Set<String> hostPlugins) { return start(hostPlugins, DEFAULT_VIEW_DISTANCE); }

    public static synchronized StandInServer start(Set<String> hostPlugins, int viewDistance) {
        if (Bukkit.getServer() != null) throw new IllegalStateException("A server is already running; stop it first");
        ServerImpl server = new ServerImpl(hostPlugins, viewDistance);
        Bukkit.setServer(server);
        server.start();
        return new StandInServer(server);
    }

    /** Disables the plug-ins (reverse order), disconnects the players and stops the threads. */
    public void stop() {
        try {
            onMain(() -> {
                server.stop();
                return null;
            });
        } finally {
            server.shutdownThreads();
            synchronized (StandInServer.class) {
                if (Bukkit.getServer() == server) Bukkit.setServer(null);
            }
        }
    }

    public ServerImpl server() { return server; }

    /** Runs any work on the main thread and returns its result. */
    public <T> T onMain(Callable<T> work) { return server.getScheduler().callOnMain(work); }

    // ---- plug-ins ----

    /** Loads a plug-in from a jar or a class folder holding plugin.yml (constructed, onLoad called). */
    public Plugin loadPlugin(Path jarOrClassFolder) { return onMain(() -> server.plugins().loadPlugin(jarOrClassFolder)); }

    /** Loads every *.jar of the folder, dependencies first. */
    public List<Plugin> loadPlugins(Path pluginsFolder) { return onMain(() -> server.plugins().loadPlugins(pluginsFolder)); }

    /** Enables the loaded plug-ins in depend/softdepend order. */
    public void enablePlugins() {
        onMain(() -> {
            server.enablePlugins();
            return null;
        });
    }

    // ---- players ----

    /** A player joins (PlayerJoinEvent), then the chunks in view load (ChunkLoadEvent) and are sent (PlayerChunkLoadEvent). */
    public PlayerImpl join(String name, Locale locale) { return onMain(() -> server.join(name, locale)); }

    public PlayerImpl join(String name) { return join(name, Locale.US); }

    /** The online player of that name, or null. */
    public PlayerImpl player(String name) { return (PlayerImpl) server.getPlayerExact(name); }

    /** Moves a player (any world); chunks newly in view load and are sent. */
    public void teleport(Player player, Location destination) { server.teleport((PlayerImpl) player, destination); }

    /** The player leaves (PlayerQuitEvent). */
    public void quit(String name) {
        onMain(() -> {
            PlayerImpl player = requirePlayer(name);
            server.disconnect(player);
            return null;
        });
    }

    /** Makes a name operator (online or not). */
    public void op(String name) { server.setOp(name, true); }

    public ConsoleImpl console() { return server.console(); }

    /** Runs a command line as the sender (a player typing it, or the console); false when the command is unknown. */
    public boolean dispatch(CommandSender sender, String commandLine) { return onMain(() -> server.dispatch(sender, commandLine)); }

    /** The completions of a partial command line (its last word may be empty). */
    public List<String> tabComplete(CommandSender sender, String partialLine) { return onMain(() -> server.tabComplete(sender, partialLine)); }

    /** The player's client mod sends a plug-in message; returns how many listeners got it. */
    public int sendPluginMessage(Player player, String channel, byte[] message) {
        return onMain(() -> server.messenger().deliver(player, channel, message));
    }

    /** The player edits its world with Axiom (only when "AxiomPaper" is hosted); returns the fired event. */
    public AxiomModifyWorldEvent axiomEdit(Player player) {
        if (!server.hasHost(ServerImpl.AXIOM)) throw new IllegalStateException("AxiomPaper is not hosted");
        return onMain(() -> {
            AxiomModifyWorldEvent event = new AxiomModifyWorldEvent(player, player.getWorld());
            server.getPluginManager().callEvent(event);
            return event;
        });
    }

    // ---- inventories (a click or drag fires its event; moving items is left to the listeners) ----

    public InventoryView openInventory(Player player, Inventory inventory) { return onMain(() -> player.openInventory(inventory)); }

    public InventoryClickEvent click(Player player, int rawSlot) {
        return onMain(() -> {
            InventoryClickEvent event = new InventoryClickEvent(requireView(player), rawSlot);
            server.getPluginManager().callEvent(event);
            return event;
        });
    }

    public InventoryDragEvent drag(Player player, Set<Integer> rawSlots) {
        return onMain(() -> {
            InventoryDragEvent event = new InventoryDragEvent(requireView(player), rawSlots);
            server.getPluginManager().callEvent(event);
            return event;
        });
    }

    /** Closes the player's window (InventoryCloseEvent). */
    public void closeInventory(Player player) {
        onMain(() -> {
            player.closeInventory();
            return null;
        });
    }

    // ---- worlds ----

    public World world(String name) { return server.getWorld(name); }

    /** Sets a block as Block.setType would: its chunk is loaded first (ChunkLoadEvent if it was not loaded). */
    public void setBlock(World world, int x, int y, int z, Material material) {
        onMain(() -> {
            world.getChunkAt(x >> 4, z >> 4);
            ((WorldImpl) world).storage().setBlock(x, y, z, material);
            return null;
        });
    }

    public World createWorld(WorldCreator creator) { return onMain(() -> server.createWorld(creator)); }

    public World createWorld(String name) { return createWorld(new WorldCreator(name)); }

    /** Unloads a world on the server side (its blocks and data stay); false for the default world or one with players. */
    public boolean unloadWorld(String name) { return onMain(() -> server.unloadWorld(name)); }

    /** Unloads a chunk (its blocks and data stay), so the next access loads it again with a ChunkLoadEvent. */
    public boolean unloadChunk(World world, int chunkX, int chunkZ) { return onMain(() -> ((WorldImpl) world).unloadChunk(chunkX, chunkZ)); }

    // ---- time ----

    /** Waits until no task is due on the main thread and the async pool is idle, two ticks in a row; false on timeout. */
    public boolean settle() { return settle(DEFAULT_SETTLE_TIMEOUT); }

    public boolean settle(Duration timeout) { return server.getScheduler().settle(timeout.toMillis()); }

    /** Waits for n ticks (50 ms each). */
    public void waitTicks(long n) { server.getScheduler().waitTicks(n); }

    private PlayerImpl requirePlayer(String name) {
        PlayerImpl player = player(name);
        if (player == null) throw new IllegalArgumentException("No online player named " + name);
        return player;
    }

    private static InventoryViewImpl requireView(Player player) {
        InventoryViewImpl view = ((PlayerImpl) player).openView();
        if (view == null) throw new IllegalStateException(player.getName() + " has no open inventory");
        return view;
    }
}
