/*
 * Glyph widths for Minecraft's default font. Each constant pairs one character with its pixel
 * width. A map built once at class load indexes the constants by character, and getDefaultFontInfo
 * resolves any char through it, falling back to DEFAULT. Only the width is exposed, through the
 * Lombok getter on length.
 */
package fr.quariria.core.plugin.utils;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

/**
 * Pixel width of each printable ASCII character of Minecraft's default font, without the one-pixel
 * gap that follows every glyph.
 */
public enum DefaultFontInfo {

    UPPER_A('A', 5),
    UPPER_B('B', 5),
    UPPER_C('C', 5),
    UPPER_D('D', 5),
    UPPER_E('E', 5),
    UPPER_F('F', 5),
    UPPER_G('G', 5),
    UPPER_H('H', 5),
    UPPER_I('I', 3),
    UPPER_J('J', 5),
    UPPER_K('K', 5),
    UPPER_L('L', 5),
    UPPER_M('M', 5),
    UPPER_N('N', 5),
    UPPER_O('O', 5),
    UPPER_P('P', 5),
    UPPER_Q('Q', 5),
    UPPER_R('R', 5),
    UPPER_S('S', 5),
    UPPER_T('T', 5),
    UPPER_U('U', 5),
    UPPER_V('V', 5),
    UPPER_W('W', 5),
    UPPER_X('X', 5),
    UPPER_Y('Y', 5),
    UPPER_Z('Z', 5),
    LOWER_A('a', 5),
    LOWER_B('b', 5),
    LOWER_C('c', 5),
    LOWER_D('d', 5),
    LOWER_E('e', 5),
    LOWER_F('f', 4),
    LOWER_G('g', 5),
    LOWER_H('h', 5),
    LOWER_I('i', 1),
    LOWER_J('j', 5),
    LOWER_K('k', 4),
    LOWER_L('l', 2),
    LOWER_M('m', 5),
    LOWER_N('n', 5),
    LOWER_O('o', 5),
    LOWER_P('p', 5),
    LOWER_Q('q', 5),
    LOWER_R('r', 5),
    LOWER_S('s', 5),
    LOWER_T('t', 3),
    LOWER_U('u', 5),
    LOWER_V('v', 5),
    LOWER_W('w', 5),
    LOWER_X('x', 5),
    LOWER_Y('y', 5),
    LOWER_Z('z', 5),
    DIGIT_0('0', 5),
    DIGIT_1('1', 5),
    DIGIT_2('2', 5),
    DIGIT_3('3', 5),
    DIGIT_4('4', 5),
    DIGIT_5('5', 5),
    DIGIT_6('6', 5),
    DIGIT_7('7', 5),
    DIGIT_8('8', 5),
    DIGIT_9('9', 5),
    SPACE(' ', 3),
    EXCLAMATION_MARK('!', 1),
    DOUBLE_QUOTE('"', 3),
    NUMBER_SIGN('#', 5),
    DOLLAR_SIGN('$', 5),
    PERCENT('%', 5),
    AMPERSAND('&', 5),
    APOSTROPHE('\'', 1),
    LEFT_PARENTHESIS('(', 4),
    RIGHT_PARENTHESIS(')', 4),
    ASTERISK('*', 4),
    PLUS('+', 5),
    COMMA(',', 1),
    MINUS('-', 5),
    PERIOD('.', 1),
    SLASH('/', 5),
    COLON(':', 1),
    SEMICOLON(';', 1),
    LESS_THAN('<', 4),
    EQUALS('=', 5),
    GREATER_THAN('>', 4),
    QUESTION_MARK('?', 5),
    AT_SIGN('@', 6),
    LEFT_BRACKET('[', 3),
    BACKSLASH('\\', 5),
    RIGHT_BRACKET(']', 3),
    CARET('^', 5),
    UNDERSCORE('_', 5),
    GRAVE_ACCENT('`', 2),
    LEFT_BRACE('{', 4),
    VERTICAL_BAR('|', 1),
    RIGHT_BRACE('}', 4),
    TILDE('~', 6),
    /**
     * Any character not listed, measured as most glyphs.
     */
    DEFAULT('\0', 5);

    /**
     * Filled only by the static block below, which runs after every constant exists; nothing
     * writes it afterwards.
     */
    private static final Map<Character, DefaultFontInfo> BY_CHARACTER = new HashMap<>();

    static {
        for (DefaultFontInfo info : values()) {
            // DEFAULT is left out so its '\0' placeholder is not a key; a lookup of '\0' still
            // gets DEFAULT through the fallback.
            if (info != DEFAULT) {
                BY_CHARACTER.put(info.character, info);
            }
        }
    }

    /**
     * Only the static block reads this; no getter exposes it.
     */
    private final char character;
    @Getter
    private final int length;

    DefaultFontInfo(final char character, final int length) {
        this.character = character;
        this.length = length;
    }

    public static DefaultFontInfo getDefaultFontInfo(final char c) {
        // Example: 'i' gives LOWER_I with length 1, and 'é', which is not listed, gives DEFAULT
        // with length 5. A caller adding the one-pixel gap per glyph measures "Hi" as (5+1)+(1+1)
        // = 8 pixels.
        return BY_CHARACTER.getOrDefault(c, DEFAULT);
    }
}
