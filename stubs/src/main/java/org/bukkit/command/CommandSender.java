// Stand-in for Bukkit's CommandSender (an Adventure Audience on Paper): only the members NPCore and the stand-in server use.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Server;
import org.bukkit.permissions.Permissible;

public interface CommandSender extends Audience, Permissible {
    /** Legacy text (section codes). */
    void sendMessage(String message);
    String getName();
    Server getServer();
    Spigot spigot();

    /** Spigot's BungeeCord-chat side of a sender. */
    class Spigot {
        public void sendMessage(BaseComponent component) {
            sendMessage(new BaseComponent[] {component});
        }

        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported by this sender");
        }
    }
}
