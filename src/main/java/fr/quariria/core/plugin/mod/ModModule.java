/*
 * Holds static per-player client-mod state: the players whose mod handshake was accepted and, for
 * each of them, the set of mod IDs they reported. enable registers the properties plugin channel
 * with its message listener and also registers a quit listener that calls removePlayer, which
 * clears both structures. hasMod returns false for a player with no recorded set.
 */
package fr.quariria.core.plugin.mod;

import fr.quariria.core.plugin.NPCorePlugin;
import fr.quariria.core.plugin.mod.listener.ModMessageListener;
import fr.quariria.core.plugin.mod.listener.ModOnQuitListener;
import fr.quariria.core.plugin.pluginchannel.ChannelData;
import fr.quariria.core.plugin.pluginchannel.ChannelManager;
import fr.quariria.np.core.channel.CoreChannelType;
import fr.quariria.np.core.channel.properties.PropertiesChannelData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;

public class ModModule {

	/**
	 * getPlayersWithMod returns this list itself, so callers read it and add to it directly;
	 * ModMessageListener adds each accepted player.
	 */
	private static final List<UUID> PLAYERS_WITH_MOD = new ArrayList<>();
	private static final Map<UUID, Set<String>> PLAYER_MOD_IDS = new ConcurrentHashMap<>();

	public static void enable(NPCorePlugin plugin) {

		ChannelData<PropertiesChannelData> channelData = new ChannelData<>(
				plugin,
				CoreChannelType.PROPERTIES,
				new ModMessageListener(plugin)
		);

		ChannelManager.registerChannel(channelData);
		Bukkit.getServer().getPluginManager().registerEvents(new ModOnQuitListener(), plugin);
	}

	public static List<UUID> getPlayersWithMod() {
		return PLAYERS_WITH_MOD;
	}

	public static void setInstalledMods(UUID playerUuid, Set<String> modIds) {
		PLAYER_MOD_IDS.put(playerUuid, Set.copyOf(modIds));
	}

	public static void removePlayer(UUID playerUuid) {
		PLAYERS_WITH_MOD.remove(playerUuid);
		PLAYER_MOD_IDS.remove(playerUuid);
	}

	public static boolean hasMod(UUID playerUuid, String modId) {
		return PLAYER_MOD_IDS.getOrDefault(playerUuid, Set.of()).contains(modId);
	}
}
