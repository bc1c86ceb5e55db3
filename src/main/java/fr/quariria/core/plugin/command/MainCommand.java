/*
 * Dispatches and tab-completes every sub-command registered under one main command name, and
 * renders a paginated help listing. onCommand picks the matching command with the longest
 * sub-command path, then checks sender type, permission and required-argument count before calling
 * its execute. onTabComplete walks the same list to suggest the next sub-command word or, once
 * past the sub-commands, an argument value. The commands list is mutable state filled by
 * CommandRegister after construction, and help output is built from translated templates through
 * PaginationUtils.
 */
package fr.quariria.core.plugin.command;

import fr.quariria.core.plugin.AbstractProjectPlugin;
import fr.quariria.core.plugin.NPCorePlugin;
import fr.quariria.core.plugin.utils.ComponentUtils;
import fr.quariria.core.plugin.utils.PaginationUtils;
import fr.quariria.core.plugin.utils.PlatformUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Getter
public class MainCommand implements CommandExecutor, TabCompleter {


    /**
     * Turns section-sign strings such as "§7<name>§r" into styled components for the syntax and
     * help lines.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    /**
     * Filled by CommandRegister after this executor exists; its order is the help order and the
     * dispatch tie-breaker.
     */
    private final List<AbstractCommand> commands = new ArrayList<>();

    /**
     * Translated prefix colour of the owning plugin with surrounding whitespace stripped, passed
     * as the title when help headers and footers are built.
     */
    private final String pluginName;
    /**
     * Plugin name used to build translation keys, such as each command's description key.
     */
    private final String languageMain;

    public MainCommand(final AbstractProjectPlugin projectPlugin){
        this.languageMain = projectPlugin.getPluginName();
        // Resolved once with the core config locale rather than per sender, so every sender's help
        // header gets the same title.
        this.pluginName = ComponentUtils.translateString("quariria-project."+this.languageMain+".prefix.color", NPCorePlugin.getConfigCore().getLocale()).strip();
    }

    public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args) {

        // Commands the sender may see in help: those with no permission, or whose permission the
        // sender holds. Dispatch below still searches all commands and rejects on permission
        // afterwards, so a hidden command answers with the permission message.
        final List<AbstractCommand> allowedCommand = this.commands.stream().filter(abstractCommand -> abstractCommand.getPermission().isEmpty() || sender.hasPermission(abstractCommand.getPermission().get())).toList();

        // A first argument of exactly "help" always shows help, so no registered sub-command named
        // help can be reached.
        if(args.length > 0 && args[0].equals("help")){
            return executeHelp(sender, command, label, args, allowedCommand);
        }

        // The command with the most sub-commands among those that match runs, the first registered on a tie.
        final Optional<AbstractCommand> abstractCommandOptional = this.commands.stream().filter(abstractCommand -> abstractCommand.isMe(command.getName(), args))
                .max(Comparator.comparingInt(abstractCommand -> abstractCommand.getSubCommands().size()));

        // No match and no arguments, as in a bare "/npcore", falls back to help.
        if (abstractCommandOptional.isEmpty() && args.length == 0) return executeHelp(sender, command, label, args, allowedCommand);
        if (abstractCommandOptional.isEmpty()) {
            PlatformUtils.send(sender, ComponentUtils.translate("quariria-project.plugin-core.unknow-command", sender));
            return true;
        }
        final AbstractCommand abstractCommand = abstractCommandOptional.get();

        // Checks run in order: sender type, then permission, then argument count. The first
        // failure sends its translated message and returns true, so Bukkit prints no usage text.
        if (!isAllowedSender(abstractCommand.getAllowSender(), sender)) {
            PlatformUtils.send(sender, ComponentUtils.translate("quariria-project.plugin-core.sender-not-allowed", sender));
            return true;
        }

        if (abstractCommand.getPermission().isPresent() && !sender.hasPermission(abstractCommand.getPermission().get())) {
            PlatformUtils.send(sender, ComponentUtils.translate("quariria-project.plugin-core.permission", sender));
            return true;
        }

        // The count includes the sub-command words, so for PluginListCommand it is 1 and "/npcore
        // plugins" passes with args of length 1.
        if (abstractCommand.getRequiredArgs() > args.length) {
            final Component syntax = buildSyntaxComponent(command, abstractCommand);
            PlatformUtils.send(sender, ComponentUtils.translate("quariria-project.plugin-core.missing-arg-syntax", sender, Map.of("syntax", syntax)));
            return true;
        }
        return abstractCommand.execute(sender, command, label, args);
    }


    /**
     * CONSOLE accepts only the console sender, so other senders that are not players pass only
     * under ALL.
     */
    private static boolean isAllowedSender(final AllowSender allowSender, final CommandSender sender) {
        return switch (allowSender) {
            case ALL -> true;
            case PLAYER -> sender instanceof Player;
            case CONSOLE -> sender instanceof ConsoleCommandSender;
        };
    }

    /**
     * Construit le composant de syntaxe affiché dans les messages d'erreur.
     */
    private Component buildSyntaxComponent(final Command command, final AbstractCommand abstractCommand) {
        // Starts with the slash, the command name and the sub-commands, then appends each
        // argument: required ones as grey <name>, optional ones as grey italic (name).
        // PluginListCommand yields "/npcore plugins (page) ".
        Component syntax = LEGACY.deserialize(
                "/" + command.getName() + " " + String.join(" ", abstractCommand.getSubCommands()) + " "
        );
        for (final ArgumentsCommand argumentsCommand : abstractCommand.getArgumentsCommands()) {
            final Component argComponent = switch (argumentsCommand.getType()) {
                case REQUIRED -> LEGACY.deserialize("§7<" + argumentsCommand.getName() + ">§r ");
                case OPTIONAL -> LEGACY.deserialize("§7§o(" + argumentsCommand.getName() + ")§r ");
            };
            syntax = syntax.append(argComponent);
        }
        return syntax;
    }

    /**
     * A page below 1 or one that does not parse becomes 1, but no upper cap is applied.
     */
    private boolean executeHelp(final CommandSender sender, final Command command, final String label, final String[] args, final List<AbstractCommand> allowedCommand) {
        int page = 1;
        if (args.length > 1) {
            // Page invalide ou inférieure à 1 : retour à la première page
            try {
                page = Math.max(1, Integer.parseInt(args[1]));
            } catch (final NumberFormatException e) {
                page = 1;
            }
        }
        // Ceiling of allowed commands over five per page: 12 commands give (12+4)/5 = 3 pages, and
        // none gives 0. A page past the end gets header and footer around an empty body.
        final int maxPage = (allowedCommand.size() + 4) / 5;

        final String commandPattern = ComponentUtils.translateString("quariria-project.plugin-core.help.pattern", sender);
        final String nextText = ComponentUtils.translateString("quariria-project.plugin-core.help.next-icon", sender);
        final String nextHover = ComponentUtils.translateString("quariria-project.plugin-core.help.next-hover", sender);
        final String previousText = ComponentUtils.translateString("quariria-project.plugin-core.help.previous-icon", sender);
        final String previousHover = ComponentUtils.translateString("quariria-project.plugin-core.help.previous-hover", sender);
        final String pageText = ComponentUtils.translateString("quariria-project.plugin-core.help.page", sender);
        final String separatorChar = ComponentUtils.translateString("quariria-project.plugin-core.help.separator-char", sender);
        final String separatorColor = ComponentUtils.translateString("quariria-project.plugin-core.help.separator-color", sender);

        // Header and footer share every value except the template key, and both link to help
        // page+1 and page-1.
        final Component header = buildFooter(ComponentUtils.translateString("quariria-project.plugin-core.help.header", sender), nextText, nextHover, previousText, previousHover, pageText, page, maxPage, command, separatorChar, separatorColor, 300);
        final Component footer = buildFooter(ComponentUtils.translateString("quariria-project.plugin-core.help.footer", sender), nextText, nextHover, previousText, previousHover, pageText, page, maxPage, command, separatorChar, separatorColor, 300);

        PlatformUtils.send(sender, header);
        sendHelpBody(sender, command, commandPattern, page, allowedCommand);
        PlatformUtils.send(sender, footer);
        return true;
    }

    /**
     * Envoie le corps de la page d'aide (5 commandes par page).
     */
    private void sendHelpBody(final CommandSender sender, final Command command, final String commandPattern,
                              final int page, final List<AbstractCommand> allowedCommand) {
        final String suggest = ComponentUtils.translateString("quariria-project.plugin-core.help.suggest", sender);
        final Component commandComponent = LEGACY.deserialize(commandPattern);
        // Shows indices (page-1)*5 up to page*5-1 of the permission-filtered list; page 3 of 12
        // commands shows indices 10 and 11.
        for (int i = (page - 1) * 5; i < allowedCommand.size() && i < page * 5; i++) {
            final AbstractCommand abstractCommand = allowedCommand.get(i);

            // Sub-command words plus argument placeholders, styled as in buildSyntaxComponent; the
            // same component is reused as plain text for the click suggestion.
            Component subComponent = LEGACY.deserialize(String.join(" ", abstractCommand.getSubCommands()) + " ");
            for (final ArgumentsCommand argumentsCommand : abstractCommand.getArgumentsCommands()) {
                final Component argComponent = switch (argumentsCommand.getType()) {
                    case REQUIRED -> LEGACY.deserialize("§7<" + argumentsCommand.getName() + ">§r ");
                    case OPTIONAL -> LEGACY.deserialize("§7§o(" + argumentsCommand.getName() + ")§r ");
                };
                subComponent = subComponent.append(argComponent);
            }

            final Component finalSubComponent = subComponent;
            // Fills {main}, {sub} and {description} in the translated pattern. The description key
            // ends in command.<sub-commands joined by dots>.description, or
            // command.<main>.description when there are none, such as command.plugins.description
            // for PluginListCommand. Clicking suggests the slash, the command name and the plain
            // sub text, such as "/npcore plugins (page) ".
            PlatformUtils.send(sender, commandComponent
                    .replaceText(b -> b.matchLiteral("{main}").replacement(abstractCommand.getMainCommand()))
                    .replaceText(b -> b.matchLiteral("{sub}").replacement(finalSubComponent))
                    .replaceText(b -> b.matchLiteral("{description}").replacement(
                            ComponentUtils.translate("quariria-project." + this.languageMain + ".command."
                                    + (abstractCommand.getSubCommands().isEmpty()
                                    ? abstractCommand.getMainCommand()
                                    : String.join(".", abstractCommand.getSubCommands()))
                                    + ".description", sender)))
                    .hoverEvent(HoverEvent.showText(Component.text(suggest)))
                    .clickEvent(ClickEvent.suggestCommand("/" + command.getName() + " "
                            + PlainTextComponentSerializer.plainText().serialize(finalSubComponent)))
            );
        }
    }

    /**
     * Construit un composant de pied de page à partir d'un template et de valeurs.
     */
    public Component buildFooter(final String template, final String nextIcon, final String nextHover,
                                 final String previousIcon, final String previousHover, final String pageText,
                                 final int page, final int maxPage,
                                 final Command command, final String separatorChar, final String separatorColor,
                                 final int maxWidth) {
        // Next and previous run help with page+1 and page-1; on page 2 they are "/npcore help 3"
        // and "/npcore help 1".
        final String nextCommand = "/" + command.getName() + " help " + (page + 1);
        final String previousCommand = "/" + command.getName() + " help " + (page - 1);

        return PaginationUtils.buildFooter(template, nextIcon, nextHover, previousIcon, previousHover,
                pageText, page, maxPage, nextCommand, previousCommand, this.pluginName, separatorChar, separatorColor, maxWidth);
    }

    /**
     * Only commands whose permission the sender holds, or that have none, contribute suggestions.
     */
    @Nullable
    public List<String> onTabComplete(@NotNull final CommandSender sender, @NotNull final Command command, @NotNull final String label, @NotNull final String[] args) {

        // List.of("") marks "no suggestion" and is removed after flattening. distinct merges the
        // same word offered by several commands. The result is copied into an ArrayList because
        // help may be appended and the list is sorted in place.
        final List<String> list = new ArrayList<>(this.commands.stream().filter(cmd -> cmd.getPermission().isEmpty() || sender.hasPermission(cmd.getPermission().get()))
                .map(abstractCommand -> {

                    // More words are typed than there are sub-commands: every sub-command position
                    // must match exactly, then the last word is completed as an argument.
                    if (args.length > abstractCommand.getSubCommands().size()) {

                        for (int i = 0; i < abstractCommand.getSubCommands().size(); i++) {
                            if (!args[i].equals(abstractCommand.getSubCommands().get(i))) return List.of("");
                        }

                        // Index of the argument being typed: with sub-commands [plugins] and args
                        // [plugins, 3] it is 2-1-1 = 0, the page argument.
                        final int argsCommandIndex =  args.length - abstractCommand.getSubCommands().size() - 1;

                        // Words beyond the declared arguments get no suggestion.
                        return abstractCommand.getArgumentsCommands().size() > argsCommandIndex ? getArgsTabulation(abstractCommand.getArgumentsCommands().get(argsCommandIndex), args[args.length - 1]) : List.of("");
                    } else {

                        // Still inside the sub-command path: each finished word must match, and
                        // the word being typed is completed against the sub-command at its
                        // position.
                        for (int i = 0; i < args.length - 1; i++) {
                            if (!args[i].equals(abstractCommand.getSubCommands().get(i))) return List.of("");
                        }

                        final String subCommand = abstractCommand.getSubCommands().get(args.length - 1);

                        return subCommand.startsWith(args[args.length -1]) ? List.of(subCommand) : List.of("");
                    }
                }).flatMap(Collection::stream).filter(s -> !s.isEmpty()).distinct().toList());

        // help is offered only for the first word, and only when it starts with what was typed.
        if (args.length == 1 && "help".startsWith(args[0])) {
            list.add("help");
        }

        // Sorted case-insensitively, so suggestions from different commands interleave
        // alphabetically.
        list.sort(String::compareToIgnoreCase);

        return list;
    }

    /**
     * A custom completer takes priority over class-based suggestions and receives the partial word
     * exactly as typed.
     */
    private List<String> getArgsTabulation(final ArgumentsCommand argumentsCommand, final String currentArg) {
        if (argumentsCommand.getCompleter() != null) {
            return argumentsCommand.getCompleter().apply(currentArg);
        }
        final Class<?> commandClass = argumentsCommand.getCommandClass();
        // Online player names, matched by prefix ignoring case.
        if (commandClass == Player.class) {
            return Bukkit.getOnlinePlayers().stream().map(Player::getName).filter(name -> name.toLowerCase().startsWith(currentArg.toLowerCase())).toList();
        }
        // Numbers get the fixed samples 1, 10 and 100 filtered by prefix: typing 1 offers all
        // three, and typing 5 offers none.
        if (commandClass == Long.class || commandClass == Integer.class) {
            return List.of("1", "10", "100").stream().filter(v -> v.startsWith(currentArg)).toList();
        }
        // Block materials only, as lower-cased names, keeping the first 20 prefix matches in enum
        // order.
        if (commandClass == Material.class) {
            return Arrays.stream(Material.values())
                    .filter(Material::isBlock)
                    .map(material -> material.name().toLowerCase(Locale.ROOT))
                    .filter(name -> name.startsWith(currentArg.toLowerCase(Locale.ROOT)))
                    .limit(20)
                    .toList();
        }
        // Any other argument class gets no suggestions.
        return Collections.emptyList();
    }

}
