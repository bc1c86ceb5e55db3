/*
 * Turns language keys into Adventure components or plain strings for a viewer. resolveLocale picks
 * the locale, translateString fetches the pattern from I18nHelper and fills {name} placeholders,
 * and translateList splits that text into one translatable per line, which translate joins back
 * with newlines. The overloads all funnel into translate(key, Player, Map), and a missing viewer
 * falls back to the configured locale.
 */
package fr.quariria.core.plugin.utils;

import fr.quariria.core.plugin.NPCorePlugin;
import fr.quariria.np.core.utils.I18nHelper;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.IntStream;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.ComponentLike;
import net.kyori.adventure.text.minimessage.translation.Argument;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ComponentUtils {

    public static Locale resolveLocale(Player playerViewer) {
        // Outside Paper the player's locale is never consulted.
        if(!PlatformUtils.isPaper()) return NPCorePlugin.getConfigCore().getLocale();

        // The player's own locale wins only when dynamic language is on, a viewer exists and
        // I18nHelper has translations for that locale.
        if(NPCorePlugin.getConfigCore().isDynamicLanguage() && playerViewer != null && I18nHelper.existingLanguage(playerViewer.locale())) {
            return playerViewer.locale();
        } else {
            return NPCorePlugin.getConfigCore().getLocale();
        }
    }

    /**
     * Returns a list of Components split line by line,
     * each as a translatable with a unique ".N" key suffix
     * so you can give each part different styling in the language file.
     */
    public static List<Component> translateList(String key, Player playerViewer, Map<String, Component> args) {

        // The same map is used twice: here as MiniMessage arguments attached to each translatable,
        // and below as text substituted into the fallback.
        ComponentLike[] arguments = args.entrySet().stream()
                .map(entry -> Argument.component(entry.getKey(), entry.getValue()))
                .toArray(ComponentLike[]::new);

        Locale locale = ComponentUtils.resolveLocale(playerViewer);

        String fallback = translateString(key, locale, args);
        // The limit of -1 keeps trailing empty lines, so "A\nB\n" gives the keys key.0, key.1 and
        // key.2, with fallbacks "A", "B" and "".
        String[] lines = fallback.split("\n", -1);

        return IntStream.range(0, lines.length)
                .<Component>mapToObj(i -> Component.translatable(key + "." + i, lines[i], arguments))
                .toList();
    }

    /**
     * Returns a single combined Component, preserving each line
     * from your language file.
     */
    public static Component translate(String key, Player playerViewer, Map<String, Component> args) {
        // split always yields at least one line, so newlines go only between lines, never before
        // the first.
        Component component = Component.empty();
        var list = translateList(key, playerViewer, args);
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) component = component.append(Component.newline());
            component = component.append(list.get(i));
        }
        return component;
    }

    public static Component translate(String key, Player playerViewer) {
        return translate(key, playerViewer, Map.of());
    }

    public static Component translate(String key, CommandSender commandSender) {
        return translate(key, commandSender, Map.of());
    }

    public static Component translate(String key, CommandSender commandSender, Map<String, Component> args) {
        // Non-player senders such as the console become a null viewer, which means the configured
        // locale is used.
        if (commandSender instanceof Player player) return translate(key, player, args);
        return translate(key, (Player) null, args);
    }

    public static Component translate(String key, Map<String, Component> args) {
        return translate(key, (Player) null, args);
    }

    public static String translateString(String key, Map<String, Component> args) {
        return PlainTextComponentSerializer.plainText().serialize(translate(key, args));
    }

    public static String translateString(String key, CommandSender commandSender) {
        return PlainTextComponentSerializer.plainText().serialize(translate(key, commandSender));
    }

    public static String translateString(String key, Locale locale) {
        return translateString(key, locale, Map.of());
    }

    public static String translateString(String key, Locale locale, Map<String, Component> args) {
        String pattern = I18nHelper.translate(key, locale);

        for (var e : args.entrySet()) {
            // Each argument is rendered with legacy section codes before insertion, so its styling
            // survives as formatting codes in the string.
            pattern = pattern.replace("{" + e.getKey() + "}",
                    LegacyComponentSerializer.legacySection().serialize(e.getValue()));
        }

        return pattern;
    }

    public static Component getIcon(boolean success, Player playerViewer) {
         return translate("quariria-project.plugin-core.icon." + (success ? "success" : "cross"), playerViewer);
    }


}
