/*
 * Binds each AbstractCommand to a single MainCommand per main command name, creating that executor
 * and installing it as executor and tab completer on first use. It also registers each command's
 * permission with default OP when the server does not know it yet.
 */
package fr.quariria.core.plugin.command;

import fr.quariria.core.plugin.AbstractProjectPlugin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;

public class CommandRegister {

    private static final Map<String, MainCommand> commands = new HashMap<>();

    public static void registerCommand(final AbstractCommand command, final AbstractProjectPlugin projectPlugin) {
        // The map is static and keyed only by name, so later commands with the same name join the
        // first executor, even from another plugin. The main command must be declared for
        // projectPlugin, since the result of getCommand is used without a check.
        final MainCommand mainCommand = commands.computeIfAbsent(command.getMainCommand(), k-> {
            final MainCommand mc = new MainCommand(projectPlugin);
            projectPlugin.getCommand(command.getMainCommand()).setExecutor(mc);
            projectPlugin.getCommand(command.getMainCommand()).setTabCompleter(mc);
            return mc;
        });

        // Registration order becomes the help order and breaks ties when two commands match
        // equally.
        mainCommand.getCommands().add(command);

        command.getPermission().ifPresent(CommandRegister::registerPermission);
    }

    private static void registerPermission(final String permission) {
        // Skips permissions the server already knows, so commands sharing one permission register
        // it only once.
        if(Bukkit.getPluginManager().getPermission(permission) == null){
            Bukkit.getPluginManager().addPermission(new Permission(permission, PermissionDefault.OP));
        }
    }

}
