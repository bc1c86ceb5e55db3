/*
 * Forwards each player quit to the PlayerCoreData manager by UUID and does nothing when
 * DataManager has no manager registered for that type.
 */
package fr.quariria.core.plugin.listener;

import fr.quariria.core.plugin.data.DataManager;
import fr.quariria.core.plugin.data.PlayerCoreData;
import fr.quariria.core.plugin.data.PlayerCoreManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener implements Listener {
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		Player player = event.getPlayer();
		PlayerCoreManager playerCoreManager = DataManager.getManager(PlayerCoreData.class);
		if (playerCoreManager != null) playerCoreManager.onPlayerQuit(player.getUniqueId());
	}
}
