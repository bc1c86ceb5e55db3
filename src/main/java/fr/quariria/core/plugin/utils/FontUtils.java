/*
 * Estimates pixel width in the default Minecraft font from DefaultFontInfo lengths, for a raw
 * string or for a component tree whose children inherit bold.
 */
package fr.quariria.core.plugin.utils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.TextDecoration;

public class FontUtils {

    public static int getMinecraftWidth(String text) {
        int width = 0;
        // Only glyph lengths are summed here, with no extra pixel per character as the component
        // version adds.
        for (char c : text.toCharArray()) {
            width += DefaultFontInfo.getDefaultFontInfo(c).getLength();
        }
        return width;
    }

    public static int getMinecraftWidth(Component component) {
        return getMinecraftWidth(component, false);
    }

    private static int getMinecraftWidth(Component component, boolean parentBold) {
        int width = 0;
        // NOT_SET inherits the parent's bold state.
        boolean bold = switch (component.decoration(TextDecoration.BOLD)) {
            case TRUE -> true;
            case FALSE -> false;
            case NOT_SET -> parentBold;
        };

        if (component instanceof TextComponent text) {
            for (char c : text.content().toCharArray()) {
                int charWidth = DefaultFontInfo.getDefaultFontInfo(c).getLength();
                if (bold && c != ' ') {
                    charWidth++;
                }
                // A character of length 5 counts 6, or 7 when bold; spaces never get the bold
                // pixel.
                width += charWidth + 1;
            }
        }

        // Non-text components add width only through their children.
        for (Component child : component.children()) {
            width += getMinecraftWidth(child, bold);
        }

        return width;
    }
}
