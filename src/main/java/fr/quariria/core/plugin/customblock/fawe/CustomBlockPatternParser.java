/*
 * Resolves WorldEdit pattern input against every registered strategy that exposes pattern support,
 * asking each to parse the text and turning the first hit into a CustomBlockPattern built on that
 * strategy's carrier material. Aliases and tab suggestions are gathered the same way, so the
 * parser's vocabulary follows whatever the registry holds at call time.
 */
package fr.quariria.core.plugin.customblock.fawe;

import com.fastasyncworldedit.core.extension.factory.parser.AliasedParser;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.extension.input.InputParseException;
import com.sk89q.worldedit.extension.input.ParserContext;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.internal.registry.InputParser;

import fr.quariria.np.core.channel.customblock.CustomBlockType;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.bukkit.Material;
import org.bukkit.World;

/**
 * Generic pattern parser for any custom-block namespace that opts into runtime
 * pattern parsing via {@link CustomBlockFaweStrategy#patternSupport()}.
 *
 * <p>Forwards to each registered {@link CustomBlockPatternSupport} capability;
 * the first one that recognizes the input wins. Returns {@code null} when none does.
 */
public class CustomBlockPatternParser extends InputParser<Pattern> implements AliasedParser {

    public CustomBlockPatternParser(WorldEdit worldEdit) {
        super(worldEdit);
    }

    /**
     * The orElseThrow calls here and below cannot fail, because withPatternSupport already dropped
     * strategies whose patternSupport is empty.
     */
    public List<String> getMatchedAliases() {
        return CustomBlockFaweRegistry.withPatternSupport()
            .flatMap(strategy -> strategy.patternSupport().orElseThrow().aliases().stream())
            .toList();
    }

    @Override
    public Pattern parseFromInput(String input, ParserContext context) throws InputParseException {
        World world = BukkitAdapter.adapt(context.requireWorld());
        // The stream is turned into a list so that tryParse, which can throw the checked
        // InputParseException, runs in a plain loop. Such a throw ends parsing without trying
        // later strategies. Order follows the registry map's iteration, not registration order.
        for (CustomBlockFaweStrategy strategy : CustomBlockFaweRegistry.withPatternSupport().toList()) {
            Optional<CustomBlockType> parsed = strategy.patternSupport().orElseThrow().tryParse(input);
            if (parsed.isEmpty()) continue;
            Material material = strategy.resolveCarrierMaterial(parsed.get());
            return new CustomBlockPattern(parsed.get(), material, world);
        }
        // Null tells the caller that this parser did not handle the input, so WorldEdit can try
        // its other parsers.
        return null;
    }

    public Stream<String> getSuggestions(String input, ParserContext context) {
        return CustomBlockFaweRegistry.withPatternSupport()
            .flatMap(strategy -> strategy.patternSupport().orElseThrow().getSuggestions(input));
    }
}
