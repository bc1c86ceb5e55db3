package fr.quariria.core.plugin.utils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Utilitaire pour construire des footers Adventure (pagination) réutilisables.
 *
 * <p>La construction gère le calcul du padding en utilisant la largeur réelle des glyphes
 * (via {@link FontUtils#getMinecraftWidth(Component)}) pour que le résultat final remplisse
 * approximativement la largeur voulue.</p>
 *
 * <p>Retourne un {@link Component} prêt à être envoyé via {@code player.sendMessage(...)}.
 * Les actions de clic et de survol ne sont attachées que si la page correspondante existe.</p>
 */
public class PaginationUtils {

    /**
     * Construit un footer Component.
     *
     * <p>Le nombre de caractères de séparation est calculé en fonction de :</p>
     * <ul>
     *   <li>la largeur des icônes next/previous (calculée en pixels Minecraft),</li>
     *   <li>la largeur du texte de page (calculée en pixels Minecraft),</li>
     *   <li>la largeur d'un caractère de séparation (pour approximer le sep).</li>
     * </ul>
     *
     * <p>Notes :</p>
     * <ul>
     *   <li>maxWidth est une approximation ; la largeur finale peut légèrement diverger selon la police.</li>
     *   <li>Si le contenu (icônes + texte) dépasse maxWidth, aucun padding n'est ajouté
     *       (on n'essaie pas de tronquer).</li>
     * </ul>
     *
     * @param pageText        texte affichant le numéro de page (peut contenir "{page}" et "{max-page}")
     * @param page            page courante
     * @param maxPage         nombre total de pages
     * @param nextCommand     commande exécutée au clic sur "suivant"
     * @param previousCommand commande exécutée au clic sur "précédent"
     * @param maxWidth        largeur maximale souhaitée du footer pour effectuer le remplissage par du sep
     * @return Component prêt à envoyer au joueur
     */
    public static Component buildFooter(
            String template,
            String buttonNextIcon,
            String buttonNextText,
            String buttonPreviousIcon,
            String buttonPreviousText,
            String textPageIcon,
            int page,
            int maxPage,
            String nextCommand,
            String previousCommand,
            String pluginName,
            String sep,
            String sepColor,
            int maxWidth
    ) {
        // Every input string is parsed as legacy text with section-sign color codes.
        LegacyComponentSerializer legacyComponentSerializer = LegacyComponentSerializer.legacySection();

        // When there is no next page, the icon is empty and measures 0. Its width then goes to
        // padding. The same applies to previous on page 1.
        Component nextComponent = (page < maxPage) ? legacyComponentSerializer.deserialize(buttonNextIcon) : Component.empty();
        Component previousComponent = (page > 1) ? legacyComponentSerializer.deserialize(buttonPreviousIcon) : Component.empty();
        // Hover and click are cleared so that only the next and previous parts carry actions.
        Component pluginNameComponent = legacyComponentSerializer.deserialize(pluginName).style(style -> style.hoverEvent(null).clickEvent(null));
        Component pageTextComponent = legacyComponentSerializer.deserialize(textPageIcon)
                .replaceText(b -> b.matchLiteral("{page}").replacement(page + ""))
                .replaceText(b -> b.matchLiteral("{max-page}").replacement(maxPage + ""))
                .style(style -> style.hoverEvent(null).clickEvent(null));


        int nextWidth = FontUtils.getMinecraftWidth(nextComponent);
        int previousWidth = FontUtils.getMinecraftWidth(previousComponent);
        // Placeholders absent from the template take no room, so their width is not subtracted.
        int pluginNameWidth = template.contains("{plugin-name}") ? FontUtils.getMinecraftWidth(pluginNameComponent) : 0;
        int pageTextWidth = template.contains("{component-page}") ? FontUtils.getMinecraftWidth(pageTextComponent) : 0;
        // Measured with the color prefix because the padding is rendered with it.
        int sepWidth = FontUtils.getMinecraftWidth(legacyComponentSerializer.deserialize(sepColor + sep));


        int contentWidth = pluginNameWidth + pageTextWidth + nextWidth + previousWidth;

        // Clamped at 0: when the content is wider than maxWidth, no padding is added and nothing
        // is truncated.
        int remaining = Math.max(0, maxWidth - contentWidth);
        // Half goes to each side. Odd pixels and the remainder of the division below are dropped.
        // Example: maxWidth 200, content 61, remaining 139, sideWidth 69, sepWidth 6, so 11
        // separators (66 px) per side.
        int sideWidth = remaining / 2;

        int sideCount  = sideWidth / sepWidth;
        String repeatSep = repeat(sep, sideCount);
        // The same padding sits after the previous icon and before the next icon. It pushes both
        // arrows away from the middle.
        Component sepShared = legacyComponentSerializer.deserialize(sepColor + repeatSep);

        Component componentNext;
        if(page < maxPage) {
            // Set on the outer component, so the padding inherits the hover and click along with
            // the icon.
            componentNext = sepShared.append(nextComponent)
                    .hoverEvent(HoverEvent.showText(Component.text(buttonNextText)))
                    .clickEvent(ClickEvent.runCommand(nextCommand));
        } else {
            // The padding is kept so the layout stays balanced, but no action is attached.
            componentNext = sepShared.append(nextComponent);
        }

        Component componentPrevious;
        if (page > 1) {
            componentPrevious = previousComponent.append(sepShared)
                    .hoverEvent(HoverEvent.showText(Component.text(buttonPreviousText)))
                    .clickEvent(ClickEvent.runCommand(previousCommand));
        } else {
            componentPrevious = previousComponent.append(sepShared);
        }

        // Each placeholder is replaced by a whole Component. A placeholder missing from the
        // template leaves that part out.
        Component footerAssembled = legacyComponentSerializer.deserialize(template)
                .replaceText(builder -> builder.matchLiteral("{component-next}").replacement(componentNext))
                .replaceText(builder -> builder.matchLiteral("{component-previous}").replacement(componentPrevious))
                .replaceText(builder -> builder.matchLiteral("{plugin-name}").replacement(pluginNameComponent))
                .replaceText(builder -> builder.matchLiteral("{component-page}").replacement(pageTextComponent));

        return Component.empty()
                .append(footerAssembled);
    }

    /**
     * Répète une chaîne {@code s} {@code n} fois (chaîne vide si {@code n <= 0}).
     *
     * @param s la chaîne source
     * @param n nombre de répétitions
     */
    private static String repeat(String s, int n) {
        return s.repeat(Math.max(0, n));
    }

}
