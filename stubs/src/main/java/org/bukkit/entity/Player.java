// Stand-in for Bukkit's Player API (Paper is not served here): only the members NPCore calls.
package org.bukkit.entity;

import java.util.Locale;

import net.kyori.adventure.text.Component;

import org.bukkit.block.Block;
import org.bukkit.plugin.Plugin;

public interface Player extends HumanEntity {
    boolean isOnline();
    /** Paper: the client's locale. */
    Locale locale();
    /** Paper: disconnects with a message. */
    void kick(Component message);
    /** Spigot: disconnects with a legacy-text message. */
    void kickPlayer(String message);
    /** From PluginMessageRecipient. */
    void sendPluginMessage(Plugin source, String channel, byte[] message);
    Block getTargetBlockExact(int maxDistance);
    /** Spigot title, legacy text. */
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
}
