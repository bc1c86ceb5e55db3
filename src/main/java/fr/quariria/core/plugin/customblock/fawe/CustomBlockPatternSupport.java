package fr.quariria.core.plugin.customblock.fawe;

import com.sk89q.worldedit.extension.input.InputParseException;

import fr.quariria.np.core.channel.customblock.CustomBlockType;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Optional capability a {@link CustomBlockFaweStrategy} can expose so that its
 * custom-block aliases become parseable in WorldEdit patterns.
 *
 * <p>Implementations provide:
 * - the list of aliases used by the pattern parser
 * - {@link #tryParse(String)} called from the parser to resolve user input
 *   back to a {@link CustomBlockType}
 * - {@link #getSuggestions(String)} for tab-completion
 */
public interface CustomBlockPatternSupport {

    /** Aliases used to detect this namespace's pattern syntax. */
    List<String> aliases();

    /**
     * Try to parse a user-supplied trigger string into a {@link CustomBlockType}.
     *
     * @return the resolved custom block type, or {@link Optional#empty()} if the
     *   input doesn't reference this namespace's pattern alias.
     * @throws InputParseException if the input cannot be parsed.
     */
    Optional<CustomBlockType> tryParse(String trigger) throws InputParseException;

    /** WorldEdit-style suggestions for the given input. */
    Stream<String> getSuggestions(String input);
}
