/*
 * Describes one declared command argument: the name shown in syntax and help lines, whether it is
 * required, a value class and an optional completer. MainCommand falls back to suggestions based
 * on the value class when no completer is given.
 */
package fr.quariria.core.plugin.command;

import java.util.List;
import java.util.function.Function;

public class ArgumentsCommand {

    private final String name;
    private final ArgumentsCommandType type;
    private final Class<?> commandClass;
    /**
     * Maps the partial word being typed to suggestions; null means the class-based suggestions are
     * used.
     */
    private final Function<String, List<String>> completer;

    public ArgumentsCommand(final String name, final ArgumentsCommandType type, final Class<?> commandClass) {
        this(name, type, commandClass, null);
    }

    public ArgumentsCommand(final String name, final ArgumentsCommandType type, final Class<?> commandClass, final Function<String, List<String>> completer) {
        this.name = name;
        this.type = type;
        this.commandClass = commandClass;
        this.completer = completer;
    }

    public String getName() {
        return this.name;
    }

    public ArgumentsCommandType getType() {
        return this.type;
    }

    public Class<?> getCommandClass() {
        return this.commandClass;
    }

    public Function<String, List<String>> getCompleter() {
        return this.completer;
    }
}
