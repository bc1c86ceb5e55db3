/*
 * Starts a server from files written before startup: a core-config.yml that selects French and
 * forces the language files to be rewritten, and a hand-edited French message file. The tests
 * compare the unknown-command reply seen by the console and by players of several locales against
 * I18nHelper translations. They also check that the edited French file was replaced by the copy
 * bundled in the plugin jar.
 */
package fr.quariria.core.plugin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import fr.quariria.np.core.utils.I18nHelper;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A server whose core-config.yml sets French, dynamic language on and a forced rewrite of the copied files.
 */
class LanguageTest {

    private static final String UNKNOWN = "quariria-project.plugin-core.unknow-command";
    private static final String FRENCH_FILE = "plugins/QuaririaProject/language/NPCorePlugin/messages_fr.json";

    private static TestServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start(Map.of(
                "plugins/QuaririaProject/core-config.yml", "language: \"fr\"\nforceOverrideLanguageFile: true\n",
                FRENCH_FILE, "{\"" + UNKNOWN + "\": \"edited\"}"));
    }

    @Test
    void theConsoleGetsTheServerLanguage() {
        final String french = I18nHelper.translate(UNKNOWN, Locale.FRENCH);
        // Guards the test: if French and English gave the same text, the console check would prove
        // nothing.
        assertNotEquals(I18nHelper.translate(UNKNOWN, Locale.ENGLISH), french);
        // "npcore nothing" is expected to answer with the unknown-command message, in French for
        // the console.
        assertEquals(french, server.lastText(server.console(), "npcore nothing"));
    }

    @Test
    void aPlayerGetsHisOwnLanguageWhenItExists() {
        assertEquals(I18nHelper.translate(UNKNOWN, Locale.ENGLISH), server.lastText(server.join("Anglais", Locale.US), "npcore nothing"));
        assertEquals(I18nHelper.translate(UNKNOWN, Locale.FRENCH), server.lastText(server.join("Francais", Locale.FRANCE), "npcore nothing"));
        // German is expected to fall back to the server language, French.
        assertEquals(I18nHelper.translate(UNKNOWN, Locale.FRENCH), server.lastText(server.join("Deutsch", Locale.GERMANY), "npcore nothing"));
    }

    @Test
    void forceOverrideRewritesTheCopiedFiles() throws Exception {
        // This is a byte-for-byte comparison with the jar resource, so the "edited" content
        // written before start must be gone.
        try (InputStream jar = NPCorePlugin.class.getClassLoader().getResourceAsStream("language/messages_fr.json")) {
            assertArrayEquals(jar.readAllBytes(), Files.readAllBytes(Path.of(FRENCH_FILE)));
        }
    }
}
