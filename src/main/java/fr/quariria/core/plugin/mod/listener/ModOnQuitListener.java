/*
 * Clears the quitting player's mod state in ModModule, so a rejoin goes through the handshake
 * again.
 */
package fr.quariria.core.plugin.mod.listener;

import fr.quariria.core.plugin.mod.ModModule;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class ModOnQuitListener implements Listener {

	@EventHandler
	public void onQuit(PlayerQuitEvent event) {
		Player player = event.getPlayer();
		ModModule.removePlayer(player.getUniqueId());
	}
}
