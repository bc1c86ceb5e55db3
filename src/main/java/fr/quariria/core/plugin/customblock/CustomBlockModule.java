/*
 * Wires the custom-block feature when the plugin enables. The steps before the Paper check run on
 * any server, so the channel, stale-block cleanup and Axiom hook work on Spigot too.
 */
package fr.quariria.core.plugin.customblock;

import fr.quariria.core.plugin.NPCorePlugin;
import fr.quariria.core.plugin.customblock.axiom.AxiomCustomBlockHook;
import fr.quariria.core.plugin.dependency.DependencyManager;
import fr.quariria.core.plugin.mod.listener.ModMessageListener;
import fr.quariria.core.plugin.pluginchannel.ChannelData;
import fr.quariria.core.plugin.pluginchannel.ChannelManager;
import fr.quariria.core.plugin.utils.PlatformUtils;
import fr.quariria.np.core.channel.CoreChannelType;
import fr.quariria.np.core.channel.customblock.CustomBlockChannelData;

import org.bukkit.Bukkit;

/**
 * Registers the custom-block channel, the {@link CustomBlockConsistencyListener} and, when Axiom is
 * present, its hook. On Paper, also registers the listener and mod-message consumer that resend
 * stored data to players.
 */
public class CustomBlockModule {

    public static void enable(final NPCorePlugin plugin) {
        final ChannelData<CustomBlockChannelData> customBlockChannel =
                new ChannelData<>(plugin, CoreChannelType.CUSTOM_BLOCK, null);
        ChannelManager.registerChannel(customBlockChannel);

        // Registered before the Paper check, so stale data is cleaned on every chunk load whatever
        // the platform.
        Bukkit.getServer().getPluginManager().registerEvents(new CustomBlockConsistencyListener(), plugin);

        if (DependencyManager.AXIOM.isResolve()) {
            AxiomCustomBlockHook.register(plugin);
        }

        // Everything below depends on Paper-only parts: PlayerChunkLoadEvent and
        // getPlayersSeeingChunk, which the resend method needs.
        if (!PlatformUtils.isPaper()) {
            plugin.getLogger().warning("Custom block live sync requires Paper - disabled on this server (Spigot detected).");
            return;
        }

        Bukkit.getServer().getPluginManager().registerEvents(new CustomBlockListener(), plugin);
        // Each consumer call is handed a Player; every stored custom block in the loaded chunks
        // that player sees is then resent.
        ModMessageListener.addConsumer(CustomBlockManager::sendLoadedChunksAroundPlayer);
    }

}
