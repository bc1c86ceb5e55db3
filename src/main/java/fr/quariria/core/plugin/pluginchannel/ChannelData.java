/*
 * Wraps one Bukkit plugin messaging channel tied to a channel type. The constructor registers it
 * with the server messenger, and sendMessage serializes typed data and sends it to a single
 * player.
 */
package fr.quariria.core.plugin.pluginchannel;

import fr.quariria.core.plugin.mod.ModModule;
import fr.quariria.np.core.channel.AbstractChannelData;
import fr.quariria.np.core.channel.ChannelType;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class ChannelData<D extends AbstractChannelData> {

    @Getter
    private final JavaPlugin plugin;
    @Getter
    private final ChannelType channelType;
    @Getter
    private final String pluginChannelName;

    /**
     * Registration happens at construction. The outgoing side is always registered; the incoming
     * side is registered only when a listener is given.
     */
    public ChannelData(JavaPlugin plugin, ChannelType channelType, PluginMessageListener pluginMessageListener) {
        this.channelType = channelType;
        pluginChannelName = channelType.getPath();

        this.plugin = plugin;
        this.plugin.getServer().getMessenger().registerOutgoingPluginChannel(plugin, pluginChannelName);
        if(pluginMessageListener != null) {
            this.plugin.getServer().getMessenger().registerIncomingPluginChannel(plugin, pluginChannelName, pluginMessageListener);
        }
    }

    public void sendMessage(Player player, D data) {
        // The check uses exact class equality, so a subclass of the channel's data class is
        // rejected too.
        if(!data.getClass().equals(channelType.getaClass())) throw new IllegalArgumentException("Data class does not match channel class");
        // Players whose UUID is not in the mod set get nothing, and no error is raised.
        if(ModModule.getPlayersWithMod().contains(player.getUniqueId())) player.sendPluginMessage(plugin, pluginChannelName, data.serialize());
    }
}
