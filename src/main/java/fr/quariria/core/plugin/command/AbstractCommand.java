/*
 * Base for one command path: a main command name, fixed sub-command words, declared arguments, an
 * optional permission and the allowed sender types. MainCommand picks a command with isMe and
 * checks getRequiredArgs before it calls execute.
 */
package fr.quariria.core.plugin.command;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import lombok.Getter;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

@Getter
public abstract class AbstractCommand {

    private final String mainCommand;
    private final List<String> subCommands;
    private final List<ArgumentsCommand> argumentsCommands;
    private final String permission;
    private final AllowSender allowSender;

    public AbstractCommand(final String mainCommand, final List<String> subCommands, final List<ArgumentsCommand> argumentsCommands, final String permission, final AllowSender allowSender) {
        this.mainCommand = mainCommand;
        this.subCommands = subCommands;
        this.argumentsCommands = argumentsCommands;
        this.permission = permission;
        this.allowSender = allowSender;
    }

    public abstract boolean execute(CommandSender sender, Command command, String label, String[] args);

    /**
     * Compares the main name plus the first n typed words, n being the sub-command count, joined
     * the same way on both sides. With sub-commands [plugins], "/npcore plugins 2" matches. With
     * no sub-commands, any arguments under that main name match.
     */
    public boolean isMe(final String mainCommand, final String[] args) {
        final List<String> argList = Arrays.asList(args).subList(0, Math.min(this.subCommands.size(), args.length));
        return (this.mainCommand + String.join(" ", this.subCommands)).equals(mainCommand + String.join(" ", argList));
    }

    /**
     * Sub-command words plus REQUIRED arguments, because the args passed to execute still hold the
     * sub-command words; PluginListCommand gives 1 + 0 = 1.
     */
    public int getRequiredArgs() {
        return Math.toIntExact(getSubCommands().size()+
                this.getArgumentsCommands().stream().filter(argumentsCommand -> argumentsCommand.getType().equals(ArgumentsCommandType.REQUIRED)).count());
    }

    public Optional<String> getPermission(){
        return Optional.ofNullable(this.permission);
    }

}
