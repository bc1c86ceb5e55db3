package fr.quariria.np.core.utils;

import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import tools.jackson.core.JacksonException;
import tools.jackson.databind.JsonNode;

/**
 * Texts of every registered language file, looked up by language only, so a player's fr_FR finds
 * the texts registered for fr.
 */
public final class I18nHelper {

    private static final String FALLBACK_LANGUAGE = Locale.ENGLISH.getLanguage();

    /**
     * Language code to key to text. Every plugin registers its own files into the same language,
     * so a file adds to the texts already there and replaces only the keys it holds again.
     */
    private static final Map<String, Map<String, String>> TRANSLATIONS = new ConcurrentHashMap<>();

    private I18nHelper() {}

    /**
     * Reads one language file, a flat JSON object of key to text (lines separated by "\n"), for
     * the given locale's language. A file that is not such an object, and each value that is not a
     * text, is reported through warning and left out.
     */
    public static void registerTranslations(final InputStream inputStream, final Locale locale, final Consumer<String> warning) {
        final String language = locale.getLanguage();
        final JsonNode root;
        try {
            root = Utils.jsonMapper.readTree(inputStream);
        } catch (JacksonException e) {
            warning.accept("Language file '" + language + "' cannot be read: " + e.getOriginalMessage());
            return;
        }

        if (root == null || !root.isObject()) {
            warning.accept("Language file '" + language + "' is not a JSON object of key to text");
            return;
        }

        final Map<String, String> texts = TRANSLATIONS.computeIfAbsent(language, k -> new ConcurrentHashMap<>());
        for (Map.Entry<String, JsonNode> entry : root.properties()) {
            if (entry.getValue().isString()) {
                texts.put(entry.getKey(), entry.getValue().stringValue());
            } else {
                warning.accept("Language file '" + language + "': key '" + entry.getKey() + "' is not a text, skipped");
            }
        }
    }

    /**
     * The text of the locale's language, else the English text, else the key itself.
     */
    public static String translate(final String key, final Locale locale) {
        final String text = TRANSLATIONS.getOrDefault(locale.getLanguage(), Map.of()).get(key);
        if (text != null) {
            return text;
        }

        return TRANSLATIONS.getOrDefault(FALLBACK_LANGUAGE, Map.of()).getOrDefault(key, key);
    }

    public static boolean existingLanguage(final Locale locale) {
        return TRANSLATIONS.containsKey(locale.getLanguage());
    }

    /**
     * Whether any language has a text for the key.
     */
    public static boolean isExistingKey(final String key) {
        return TRANSLATIONS.values().stream().anyMatch(texts -> texts.containsKey(key));
    }
}
