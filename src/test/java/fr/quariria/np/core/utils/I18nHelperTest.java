/*
 * Registers small JSON translation files into the global I18nHelper and checks the lookups. A
 * country locale finds its language's texts, an unknown language falls back to English, and an
 * unknown key translates to itself. A non-text value is reported and left out. A second file for a
 * language adds its texts and overrides only the keys it repeats.
 */
package fr.quariria.np.core.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * I18nHelper is global: each test uses keys of its own.
 */
class I18nHelperTest {

    /**
     * Turns a JSON literal into the UTF-8 byte stream registerTranslations reads.
     */
    private static InputStream json(final String json) {
        return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
    }

    private static void register(final Locale locale, final String json) {
        // Any warning fails the test, so these registrations must produce none.
        I18nHelper.registerTranslations(json(json), locale, warning -> {
            throw new AssertionError("Unexpected warning: " + warning);
        });
    }

    @Test
    void playerRegionFindsItsLanguage() {
        // Registered under plain fr and looked up with fr_FR, so the lookup has to drop the
        // country; the JSON \n escape becomes a real newline.
        register(Locale.of("fr"), "{\"test.region.greeting\": \"Bonjour\\nà tous\"}");

        assertTrue(I18nHelper.existingLanguage(Locale.FRANCE));
        assertEquals("Bonjour\nà tous", I18nHelper.translate("test.region.greeting", Locale.FRANCE));
    }

    @Test
    void missingLanguageFallsBackToEnglish() {
        register(Locale.of("en"), "{\"test.fallback.greeting\": \"Hello\"}");

        assertFalse(I18nHelper.existingLanguage(Locale.of("xx")));
        // xx has no texts of its own, yet translate returns the English one.
        assertEquals("Hello", I18nHelper.translate("test.fallback.greeting", Locale.of("xx")));
    }

    @Test
    void missingKeyGivesTheKey() {
        assertFalse(I18nHelper.isExistingKey("test.missing.key"));
        // Nothing registers this key, so translate returns it unchanged.
        assertEquals("test.missing.key", I18nHelper.translate("test.missing.key", Locale.ENGLISH));
    }

    @Test
    void valueThatIsNotATextIsReportedAndLeftOut() {
        final List<String> warnings = new ArrayList<>();
        // Here warnings are collected instead of failing: one is expected, for the numeric value.
        I18nHelper.registerTranslations(json("{\"test.report.text\": \"ok\", \"test.report.number\": 3}"), Locale.of("en"), warnings::add);

        assertEquals(1, warnings.size());
        assertTrue(warnings.getFirst().contains("test.report.number"), warnings.getFirst());
        assertTrue(I18nHelper.isExistingKey("test.report.text"));
        assertFalse(I18nHelper.isExistingKey("test.report.number"));
    }

    @Test
    void registeringALanguageAgainReplacesItsTexts() {
        register(Locale.of("de"), "{\"test.again.title\": \"Alt\", \"test.again.other\": \"Andere\"}");
        // A second file, e.g. of another plugin, replaces the keys it holds.
        register(Locale.of("de"), "{\"test.again.title\": \"Neu\"}");

        assertEquals("Neu", I18nHelper.translate("test.again.title", Locale.GERMANY));
        // The key missing from the second file keeps the first file's text.
        assertEquals("Andere", I18nHelper.translate("test.again.other", Locale.GERMANY));
    }
}
