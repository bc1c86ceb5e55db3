// Stand-in server: an online player; records what it receives (chat, plug-in messages, titles, kick) and prints it.
package fr.quariria.standin.entity;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import fr.quariria.standin.Output;
import fr.quariria.standin.ServerImpl;
import fr.quariria.standin.item.InventoryImpl;
import fr.quariria.standin.item.InventoryViewImpl;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;

/**
 * Online player that records and prints the chat, plug-in messages, titles and kick it receives.
 * Unlike Paper, its UUID is always the offline-mode one of its name, hasPermission reads only the
 * permission's default against op status and ignores attachments, and its own inventory has 36
 * slots with no armor or offhand. getTargetBlockExact steps 0.01 blocks from a fixed eye height of
 * 1.62 and stops at the first non-AIR block. When offline, kick does nothing and sendPluginMessage
 * drops the message after its checks. While no window is open, getOpenInventory builds a new
 * 5-slot crafting view on each call.
 */
public final class PlayerImpl extends SenderImpl implements Player {
    private static final double EYE_HEIGHT = 1.62;

    private final String name;
    private final UUID uuid;
    private final InventoryImpl ownInventory;
    private final List<PluginMessage> pluginMessages = new CopyOnWriteArrayList<>();
    private final List<Title> titles = new CopyOnWriteArrayList<>();
    private volatile Location location;
    private volatile Locale locale;
    private volatile boolean online;
    private volatile Component kickMessage;
    private volatile Component customName;
    private volatile InventoryViewImpl openView;

    public PlayerImpl(ServerImpl server, String name, Locale locale, Location location) {
        super(server);
        this.name = name;
        this.uuid = uuidOf(name);
        this.locale = locale;
        this.location = location.clone();
        this.ownInventory = new InventoryImpl(null, 36, Component.text("Inventory"));
    }

    /** The offline-mode UUID of a name. */
    public static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Locale renderLocale() { return locale; }

    @Override
    protected String printPrefix() { return name + ": "; }

    @Override
    public String getName() { return name; }

    @Override
    public UUID getUniqueId() { return uuid; }

    @Override
    public Location getLocation() { return location.clone(); }

    /** Stand-in: sets the position without any event (the server's teleport does the chunk work). */
    public void place(Location location) { this.location = location.clone(); }

    @Override
    public World getWorld() { return location.getWorld(); }

    @Override
    public boolean teleport(Location destination) {
        server.teleport(this, destination);
        return true;
    }

    @Override
    public boolean isOnline() { return online; }

    public void setOnline(boolean online) { this.online = online; }

    @Override
    public Locale locale() { return locale; }

    /** Stand-in: the client changes its language. */
    public void setLocale(Locale locale) { this.locale = locale; }

    @Override
    public boolean hasPermission(String permissionName) {
        Permission permission = server.getPluginManager().getPermission(permissionName);
        PermissionDefault value = permission == null ? Permission.DEFAULT_PERMISSION : permission.getDefault();
        return value.getValue(isOp());
    }

    @Override
    public boolean isOp() { return server.isOp(name); }

    @Override
    public void setOp(boolean value) { server.setOp(name, value); }

    @Override
    public void kick(Component message) {
        if (!online) return;
        Component reason = message == null ? Component.text("Kicked from server.") : message;
        kickMessage = reason;
        Output.print(name + " kicked: ", plain(reason));
        server.disconnect(this);
    }

    @Override
    public void kickPlayer(String message) { kick(message == null ? null : LEGACY.deserialize(message)); }

    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!server.getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Attempted to send a plugin message through the unregistered channel `" + channel + "'.");
        }
        if (message.length > Messenger.MAX_MESSAGE_SIZE) {
            throw new IllegalArgumentException("Attempted to send a plugin message too large. The maximum length a plugin message can be is "
                    + Messenger.MAX_MESSAGE_SIZE + " bytes.");
        }
        if (!online) return;
        PluginMessage received = new PluginMessage(channel, message.clone());
        pluginMessages.add(received);
        Output.print(name + " <- ", received.toString());
    }

    /** Walks the line of sight from the eyes (yaw 0 = +Z, yaw 90 = -X, pitch 90 = down); the first non-AIR block, or null. */
    @Override
    public Block getTargetBlockExact(int maxDistance) {
        Location eye = getLocation();
        double yaw = Math.toRadians(eye.getYaw());
        double pitch = Math.toRadians(eye.getPitch());
        double dx = -Math.sin(yaw) * Math.cos(pitch);
        double dy = -Math.sin(pitch);
        double dz = Math.cos(yaw) * Math.cos(pitch);
        double x = eye.getX();
        double y = eye.getY() + EYE_HEIGHT;
        double z = eye.getZ();
        for (double t = 0; t <= maxDistance; t += 0.01) {
            Block block = eye.getWorld().getBlockAt((int) Math.floor(x + dx * t), (int) Math.floor(y + dy * t), (int) Math.floor(z + dz * t));
            if (block.getType() != Material.AIR) return block;
        }
        return null;
    }

    @Override
    public void showTitle(Title title) {
        titles.add(title);
        Output.print(name + " title: ", plain(title.title()) + " / " + plain(title.subtitle()));
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        showTitle(Title.title(LEGACY.deserialize(title == null ? "" : title), LEGACY.deserialize(subtitle == null ? "" : subtitle),
                Title.Times.times(Duration.ofMillis(fadeIn * 50L), Duration.ofMillis(stay * 50L),
                        Duration.ofMillis(fadeOut * 50L))));
    }

    @Override
    public void customName(Component name) { this.customName = name; }

    @Override
    public Component customName() { return customName; }

    @Override
    public void setCustomName(String name) { this.customName = name == null ? null : LEGACY.deserialize(name); }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        openView = new InventoryViewImpl(inventory, ownInventory, this);
        return openView;
    }

    /** The open window, or the player's own inventory (a 5-slot crafting grid on top) when none is open. */
    @Override
    public InventoryView getOpenInventory() {
        InventoryViewImpl view = openView;
        return view != null ? view : new InventoryViewImpl(new InventoryImpl(null, 5, Component.text("Crafting")), ownInventory, this);
    }

    /** Stand-in: the open window, or null. */
    public InventoryViewImpl openView() { return openView; }

    @Override
    public void closeInventory() {
        InventoryViewImpl view = openView;
        if (view == null) return;
        openView = null;
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
    }

    /** Recording: the plug-in messages sent to this player, in order. */
    public List<PluginMessage> pluginMessages() { return List.copyOf(pluginMessages); }

    /** Recording: the titles shown to this player, in order. */
    public List<Title> titles() { return List.copyOf(titles); }

    /** Recording: the kick message, or null when not kicked. */
    public Component kickMessage() { return kickMessage; }

    /** Recording: the kick message as plain text, or null when not kicked. */
    public String kickText() { return kickMessage == null ? null : plain(kickMessage); }

    @Override
    public void clearReceived() {
        super.clearReceived();
        pluginMessages.clear();
        titles.clear();
    }

    @Override
    public String toString() { return "Player{" + name + "}"; }
}
