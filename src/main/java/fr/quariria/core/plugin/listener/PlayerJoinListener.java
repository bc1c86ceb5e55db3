/*
 * Forwards each player join to the PlayerCoreData manager by UUID and does nothing when
 * DataManager has no manager registered for that type.
 */
package fr.quariria.core.plugin.listener;

import fr.quariria.core.plugin.data.DataManager;
import fr.quariria.core.plugin.data.PlayerCoreData;
import fr.quariria.core.plugin.data.PlayerCoreManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener implements Listener {

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();
		PlayerCoreManager playerCoreManager = DataManager.getManager(PlayerCoreData.class);
		if (playerCoreManager != null) playerCoreManager.onPlayerJoin(player.getUniqueId());
	}
}
