// Stand-in for Bukkit's CommandExecutor (Paper is not served here).
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
