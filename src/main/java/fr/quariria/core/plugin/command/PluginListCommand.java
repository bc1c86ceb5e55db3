/*
 * Sends a paginated list of every plugin registered through AbstractProjectPlugin, eight per page.
 * Each entry shows the plugin name, its version and the mod version or a translated placeholder.
 * execute clamps the requested page, then sends a header, the entries and a footer. Header and
 * footer reuse the help decoration keys with a plugins title and links to the neighbouring plugins
 * pages.
 */
package fr.quariria.core.plugin.command;

import fr.quariria.core.plugin.AbstractProjectPlugin;
import fr.quariria.core.plugin.utils.ComponentUtils;
import fr.quariria.core.plugin.utils.PaginationUtils;
import fr.quariria.core.plugin.utils.PlatformUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * Liste les plugins enregistrés sur le serveur.
 *
 * <p>Syntaxe : {@code /npcore plugins [page]}.</p>
 */
public class PluginListCommand extends AbstractCommand {

    /**
     * Entries per page, also the divisor for maxPage.
     */
    private static final int PAGE_SIZE = 8;

    public PluginListCommand() {
        // Registered as "/npcore plugins [page]" for any sender holding quariria.core.admin. The
        // page argument is optional, so only the sub-command word counts as required.
        super(
                "npcore",
                List.of("plugins"),
                List.of(new ArgumentsCommand("page", ArgumentsCommandType.OPTIONAL, Integer.class)),
                "quariria.core.admin",
                AllowSender.ALL
        );
    }

    @Override
    public boolean execute(final CommandSender sender, final Command command, final String label, final String[] args) {
        // Copied into a list for index access; the order follows the order in which plugins
        // finished onEnable.
        final List<AbstractProjectPlugin> plugins = new ArrayList<>(AbstractProjectPlugin.getRegisteredPlugins());
        // Ceiling division with at least one page: 17 plugins give (17+7)/8 = 3 pages, and none
        // gives 1, so an empty list still gets a header and footer.
        final int maxPage = Math.max(1, (plugins.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // args[0] is the word plugins, so the page sits at args[1].
        int page = args.length > 1 ? parsePage(args[1]) : 1;
        // Clamped into 1..maxPage: with 3 pages, 9 becomes 3 and -2 becomes 1.
        page = Math.min(Math.max(page, 1), maxPage);

        sendHeaderOrFooter(sender, command, page, maxPage, true);

        // Page 3 of 17 plugins shows index 16 only.
        for (int i = (page - 1) * PAGE_SIZE; i < plugins.size() && i < page * PAGE_SIZE; i++) {
            PlatformUtils.send(sender, buildEntry(sender, plugins.get(i)));
        }

        sendHeaderOrFooter(sender, command, page, maxPage, false);
        return true;
    }

    /**
     * Construit l'entrée traduite pour un plugin.
     */
    private Component buildEntry(final CommandSender sender, final AbstractProjectPlugin plugin) {
        // An empty mod version is replaced by the translated no-mod text; a present one is shown
        // as plain text.
        final Component modVersion = plugin.getModVersion()
                .<Component>map(Component::text)
                .orElseGet(() -> ComponentUtils.translate("quariria-project.plugin-core.plugins.no-mod", sender));

        return ComponentUtils.translate("quariria-project.plugin-core.plugins.entry", sender, Map.of(
                "plugin", Component.text(plugin.getName()),
                "version", Component.text(plugin.getDescription().getVersion()),
                "mod-version", modVersion
        ));
    }

    /**
     * Envoie l'en-tête ou le pied de page de la liste paginée.
     */
    private void sendHeaderOrFooter(final CommandSender sender, final Command command, final int page,
                                    final int maxPage, final boolean header) {
        // Only the template differs between header and footer; the other decoration keys are
        // shared with the help pages.
        final String templateKey = "quariria-project.plugin-core.help." + (header ? "header" : "footer");
        final String template = ComponentUtils.translateString(templateKey, sender);
        final String nextIcon = ComponentUtils.translateString("quariria-project.plugin-core.help.next-icon", sender);
        final String nextHover = ComponentUtils.translateString("quariria-project.plugin-core.help.next-hover", sender);
        final String previousIcon = ComponentUtils.translateString("quariria-project.plugin-core.help.previous-icon", sender);
        final String previousHover = ComponentUtils.translateString("quariria-project.plugin-core.help.previous-hover", sender);
        final String pageText = ComponentUtils.translateString("quariria-project.plugin-core.help.page", sender);
        final String separatorChar = ComponentUtils.translateString("quariria-project.plugin-core.help.separator-char", sender);
        final String separatorColor = ComponentUtils.translateString("quariria-project.plugin-core.help.separator-color", sender);
        final String title = ComponentUtils.translateString("quariria-project.plugin-core.plugins.title", sender);
        // On page 2 the links are "/npcore plugins 3" and "/npcore plugins 1".
        final String nextCommand = "/" + command.getName() + " plugins " + (page + 1);
        final String previousCommand = "/" + command.getName() + " plugins " + (page - 1);

        PlatformUtils.send(sender, PaginationUtils.buildFooter(template, nextIcon, nextHover, previousIcon,
                previousHover, pageText, page, maxPage, nextCommand, previousCommand, title,
                separatorChar, separatorColor, 300));
    }

    /**
     * Non-numeric text, or a number beyond int range, falls back to page 1 before clamping.
     */
    private int parsePage(final String raw) {
        try {
            return Integer.parseInt(raw);
        } catch (final NumberFormatException e) {
            return 1;
        }
    }
}
