/*
 * Handles the client mod handshake on the properties channel. It decodes the client's properties
 * and kicks the player with a translated list if any reported mod version differs from a
 * registered plugin's. Otherwise it replies with the registry properties, the server locale and
 * the plugin names, records the player's installed mods in ModModule, sends the reply and then
 * runs every consumer added through addConsumer.
 */
package fr.quariria.core.plugin.mod.listener;

import fr.quariria.core.plugin.AbstractProjectPlugin;
import fr.quariria.core.plugin.NPCorePlugin;
import fr.quariria.core.plugin.mod.ModModule;
import fr.quariria.core.plugin.mod.PropertiesRegistry;
import fr.quariria.core.plugin.pluginchannel.ChannelData;
import fr.quariria.core.plugin.pluginchannel.ChannelManager;
import fr.quariria.core.plugin.utils.ComponentUtils;
import fr.quariria.core.plugin.utils.CustomFuture;
import fr.quariria.core.plugin.utils.PlatformUtils;
import fr.quariria.np.core.channel.CoreChannelType;
import fr.quariria.np.core.channel.properties.CoreProperties;
import fr.quariria.np.core.channel.properties.PropertiesChannelData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.JoinConfiguration;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.jetbrains.annotations.NotNull;

public class ModMessageListener implements PluginMessageListener {

	private final JavaPlugin plugin;
	/**
	 * Static, so consumers are shared by all instances and run for every accepted player.
	 */
	private static final List<Consumer<Player>> consumers = new ArrayList<>();

	public ModMessageListener(JavaPlugin plugin) {
		this.plugin = plugin;
	}

	public static void addConsumer(Consumer<Player> onModInitialization) {
		consumers.add(onModInitialization);
	}

	@Override
	public void onPluginMessageReceived(String channel, @NotNull Player player, @NotNull byte[] message) {

		ChannelData<PropertiesChannelData> propertiesChannel = ChannelManager.getChannel(CoreChannelType.PROPERTIES);
		// Accepted players are ignored, so a repeated handshake neither resends properties nor
		// reruns consumers.
		if (!channel.equals(propertiesChannel.getChannelType().getPath()) || ModModule.getPlayersWithMod().contains(player.getUniqueId())) return;

		PropertiesChannelData clientProperties = new PropertiesChannelData();
		clientProperties.deserialize(message);

		// Kicks the player if any client mod version differs from the server's
		List<AbstractProjectPlugin> mismatches = findVersionMismatches(clientProperties);
		if (!mismatches.isEmpty()) {

			List<Component> entries = mismatches.stream()
				.map(mismatch -> {
					// These orElseThrow calls cannot fail, because findVersionMismatches keeps
					// only plugins that have a mod ID and version and whose client version is
					// present.
					String modId = mismatch.getModId().orElseThrow();
					return ComponentUtils.translate("quariria-project.plugin-core.miss-match-mod-version.entry", player, Map.of(
						"mod", Component.text(modId),
						"current-version", Component.text(clientProperties.getProperty(CoreProperties.modVersion(modId)).orElseThrow()),
						"version", Component.text(mismatch.getModVersion().orElseThrow())
					));
				}).toList();
			PlatformUtils.kick(player, ComponentUtils.translate("quariria-project.plugin-core.miss-match-mod-version.message", player,
				Map.of("mods", Component.join(JoinConfiguration.newlines(), entries))));
			return;
		}

		PropertiesChannelData response = PropertiesRegistry.build(player)
			.setProperty(CoreProperties.SERVER_LOCALE, NPCorePlugin.getConfigCore().getLocale())
			.setProperty(CoreProperties.PLUGINS, AbstractProjectPlugin.getRegisteredPlugins().stream()
				.map(AbstractProjectPlugin::getPluginName)
				.toList());

		// Only mods the client reported a version for are recorded; with registered mods a and b
		// and a client sending only a's version, the set is {a}.
		ModModule.setInstalledMods(player.getUniqueId(), AbstractProjectPlugin.getRegisteredPlugins().stream()
			.map(AbstractProjectPlugin::getModId)
			.flatMap(Optional::stream)
			.filter(modId -> clientProperties.getProperty(CoreProperties.modVersion(modId)).isPresent())
			.collect(Collectors.toSet()));

		// Added before the send, so another message that arrives meanwhile is stopped by the check
		// above.
		ModModule.getPlayersWithMod().add(player.getUniqueId());
		CustomFuture.supplyAsyncBukkit(() -> {
			propertiesChannel.sendMessage(player, response);
			return null;
		}).bukkitAsync(o -> {
			consumers.forEach(consumer -> consumer.accept(player));
			return null;
		});
	}

	private static List<AbstractProjectPlugin> findVersionMismatches(PropertiesChannelData clientProperties) {

		return AbstractProjectPlugin.getRegisteredPlugins().stream()
			.filter(plugin -> plugin.getModId().isPresent() && plugin.getModVersion().isPresent())
			.filter(plugin -> {
				String clientVersion = clientProperties.getProperty(CoreProperties.modVersion(plugin.getModId().get())).orElse(null);
				// Example: server 1.2 and client 1.1 is a mismatch, but a mod the client did not
				// report is never one.
				return clientVersion != null && !clientVersion.equals(plugin.getModVersion().orElseThrow());
			})
			.toList();
	}
}
