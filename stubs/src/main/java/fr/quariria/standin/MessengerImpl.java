// Stand-in server: plug-in message channels; a client's message reaches the registered listeners on the main thread.
package fr.quariria.standin;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.bukkit.plugin.messaging.PluginMessageListenerRegistration;

final class MessengerImpl implements Messenger {
    private static final Pattern CHANNEL = Pattern.compile("[a-z0-9._-]+:[a-z0-9/._-]+");

    private final ServerImpl server;
    private final Map<String, Set<Plugin>> outgoing = new ConcurrentHashMap<>();
    private final List<PluginMessageListenerRegistration> incoming = new CopyOnWriteArrayList<>();

    MessengerImpl(ServerImpl server) {
        this.server = server;
    }

    private static String validate(String channel) {
        if (channel == null) throw new IllegalArgumentException("Channel cannot be null");
        if (channel.equals("BungeeCord")) return "bungeecord:main";
        if (channel.length() > 64 || !CHANNEL.matcher(channel).matches()) {
            throw new IllegalArgumentException("Channel must be a lower-case namespaced key of at most 64 characters: " + channel);
        }
        return channel;
    }

    @Override
    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        outgoing.computeIfAbsent(validate(channel), c -> ConcurrentHashMap.newKeySet()).add(plugin);
    }

    @Override
    public PluginMessageListenerRegistration registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        if (listener == null) throw new IllegalArgumentException("Listener cannot be null");
        PluginMessageListenerRegistration registration = new PluginMessageListenerRegistration(plugin, validate(channel), listener);
        // Bukkit rejects, with IllegalArgumentException, a registration equal to one already held
        // (same plug-in, channel and listener); this stub adds the duplicate, so deliver calls
        // that listener once for each copy.
        incoming.add(registration);
        return registration;
    }

    @Override
    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        Set<Plugin> plugins = outgoing.get(channel);
        return plugins != null && plugins.contains(plugin);
    }

    /** Delivers a client's message; returns the number of listeners that got it. */
    int deliver(Player player, String channel, byte[] message) {
        int delivered = 0;
        for (PluginMessageListenerRegistration registration : incoming) {
            if (!registration.getChannel().equals(channel) || !registration.getPlugin().isEnabled()) continue;
            delivered++;
            try {
                registration.getListener().onPluginMessageReceived(channel, player, message.clone());
            } catch (Throwable t) {
                server.getLogger().log(Level.SEVERE, "Could not pass incoming plugin message on " + channel + " to "
                        + registration.getPlugin().getDescription().getFullName(), t);
            }
        }
        return delivered;
    }

    void unregisterAll(Plugin plugin) {
        outgoing.values().forEach(plugins -> plugins.remove(plugin));
        incoming.removeIf(registration -> registration.getPlugin() == plugin);
    }
}
