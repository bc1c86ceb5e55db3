// Stand-in for Bukkit's Messenger API (Paper is not served here): only the members NPCore and the stand-in server use.
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

public interface Messenger {
    int MAX_MESSAGE_SIZE = 1048576;

    void registerOutgoingPluginChannel(Plugin plugin, String channel);
    PluginMessageListenerRegistration registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener);
    boolean isOutgoingChannelRegistered(Plugin plugin, String channel);
}
