// Stand-in for Bukkit's ConsoleCommandSender (Paper is not served here).
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
