package fr.quariria.core.plugin.utils;

import fr.quariria.core.plugin.NPCorePlugin;
import fr.quariria.core.plugin.data.CoreConfigData;
import fr.quariria.np.core.utils.I18nHelper;
import fr.quariria.np.core.utils.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Locale;

import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import tools.jackson.core.type.TypeReference;

/**
 * Copies each plugin's language files out of its jar and registers them with I18nHelper.
 */
public class LanguageUtils {

    /**
     * Must be set before registerLanguage, because it is read whenever a language file already
     * exists on disk.
     */
    @Setter
    private static CoreConfigData config;

    public static void registerLanguage(Class<? extends JavaPlugin> clazz) {
        // Each entry in languages.json needs a messages_<entry>.json in the jar unless a copy is
        // already on disk.
        try (InputStream is = clazz.getClassLoader().getResourceAsStream("language/languages.json")) {
            List<String> languages = Utils.jsonMapper.readValue(is, new TypeReference<>() {});
            for (String lang : languages) {
                try (InputStream languageStream = getFile(clazz, lang)) {
                    // Each entry is used as a bare language code via Locale.of. Registration
                    // warnings go to the server logger.
                    I18nHelper.registerTranslations(languageStream, Locale.of(lang), Bukkit.getServer().getLogger()::warning);
                }
            }
        } catch (IOException e) {
            // The first I/O failure aborts every remaining language.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns an InputStream for the .json language file.
     * If the file is missing, or if overriding is forced in the config, it is extracted
     * from the plugin.jar to language/&lt;plugin&gt;/ plugin folder.
     * Otherwise the file on disk is used.
     */
    private static InputStream getFile(Class<? extends JavaPlugin> clazz, String lang) throws IOException {
        // The folder is named by the class's simple name, so two plugin classes with the same
        // simple name share one folder.
        String directory = clazz.getSimpleName();
        Path instancePluginPath = NPCorePlugin.PLUGIN_DIRECTORY.resolve("language").resolve(directory);
        Files.createDirectories(instancePluginPath);

        Path targetFile = instancePluginPath.resolve("messages_" + lang + ".json");

        // Si le fichier n’existe pas encore (ou si l’écrasement est forcé) on l’extrait depuis le .jar
        if (!Files.exists(targetFile) || config.isForceOverrideLanguageFile()) {
            try (InputStream resourceStream =
                         clazz.getClassLoader()
                                 .getResourceAsStream("language/messages_" + lang + ".json")) {
                // A missing jar resource matters only when extracting. An existing disk copy is
                // used even if the jar lacks it.
                if (resourceStream == null) {
                    throw new FileNotFoundException("Resource language/messages_" + lang + ".json not found in plugin jar");
                }
                // REPLACE_EXISTING is needed for forced override; edits made to the disk copy are
                // then lost.
                Files.copy(resourceStream, targetFile, StandardCopyOption.REPLACE_EXISTING);
            }
        }

        // Retourne un stream ouvert sur la copie locale
        return Files.newInputStream(targetFile);
    }
}
