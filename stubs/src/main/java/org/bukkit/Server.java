// Stand-in for Bukkit's Server API (Paper is not served here): only the members NPCore and the stand-in server use.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Logger getLogger();
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    Messenger getMessenger();
    World getWorld(String name);
    World getWorld(UUID uid);
    List<World> getWorlds();
    World createWorld(WorldCreator creator);
    Player getPlayer(UUID id);
    Player getPlayer(String name);
    Player getPlayerExact(String name);
    Collection<? extends Player> getOnlinePlayers();
    int getViewDistance();
    boolean isPrimaryThread();
    ConsoleCommandSender getConsoleSender();
    Inventory createInventory(InventoryHolder owner, int size, Component title);
    Inventory createInventory(InventoryHolder owner, int size, String title);
}
