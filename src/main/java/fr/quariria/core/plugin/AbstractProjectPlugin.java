package fr.quariria.core.plugin;

import fr.quariria.core.plugin.inventory.InventoryItemConfig;
import fr.quariria.core.plugin.inventory.InventoryItemConfigManager;
import fr.quariria.core.plugin.inventory.ItemConfigType;
import fr.quariria.core.plugin.utils.ComponentUtils;
import fr.quariria.core.plugin.utils.LanguageUtils;
import fr.quariria.core.plugin.world.CustomWorldManager;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

import lombok.Getter;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class AbstractProjectPlugin extends JavaPlugin {

    private static final String BUILD_PROPERTIES = "build.properties";
    private static final Set<AbstractProjectPlugin> REGISTERED_PLUGINS = new LinkedHashSet<>();

    private final Class<? extends AbstractProjectPlugin> clazz;
    @Getter
    private Component commandPrefix;
    private Properties buildProperties;

    protected AbstractProjectPlugin(final Class<? extends AbstractProjectPlugin> clazz) {
        this.clazz = clazz;
    }

    /**
     * Permet la récupération de tous les projets qui ont été enregistrés via la classe AbstractProjectPlugin
     * {@link #onEnable()}
     *
     * @return Set<AbstractProjectPlugin>
     */
    public static Set<AbstractProjectPlugin> getRegisteredPlugins() {
        return Collections.unmodifiableSet(REGISTERED_PLUGINS);
    }

    @Override
    public void onEnable() {
        LanguageUtils.registerLanguage(this.clazz);
        this.commandPrefix = ComponentUtils.translate("quariria-project."+ this.getPluginName()+".prefix.color", (Player) null);
        this.enable();

        this.getInventoryItemConfig().forEach(InventoryItemConfigManager::register);

        REGISTERED_PLUGINS.add(this);
    }

    protected abstract void enable();

    /**
     * Default implementation returns the registered custom generator for the configured id, if any.
     */
    @Override
    public ChunkGenerator getDefaultWorldGenerator(final String worldName, final String id) {
        return id == null ? null : CustomWorldManager.getGenerator(this, id).orElse(null);
    }

    /**
     * Permet de retourner le nom du plugin utilisé pour la traduction
     */
    public abstract String getPluginName();

    /**
     * Permet de retourner une map pour les items par défaut des inventaires
     */
    protected abstract Map<? extends ItemConfigType, InventoryItemConfig> getInventoryItemConfig();

    /**
     * Retourne la version du MOD associé à ce plugin.
     * Les implémentations doivent renvoyer un {@link Optional} vide si aucune version n'est connue.
     *
     * @return version du MOD ou vide
     */
    public abstract Optional<String> getModVersion();

    /**
     * Identifiant interne du mod associé à ce plugin.
     * Par défaut vide.
     *
     * @return l'id de mod interne ou vide
     */
    public Optional<String> getModId() {
        return Optional.empty();
    }

    /**
     * Lit la version du MOD depuis la propriété {@code modVersion} du fichier build.properties embarqué.
     *
     * @return la version ou Optional.empty() si elle est absente
     */
    protected Optional<String> readModVersion() {
        return readBuildProperty("modVersion");
    }

    /**
     * Lit une propriété depuis build.properties.
     */
    private Optional<String> readBuildProperty(final String key) {
        if (this.buildProperties == null) {
            this.buildProperties = loadBuildProperties();
        }
        return Optional.ofNullable(this.buildProperties.getProperty(key));
    }

    /**
     * Charge build.properties depuis les ressources du JAR.
     */
    private Properties loadBuildProperties() {
        final Properties props = new Properties();
        try (final InputStream is = getResource(BUILD_PROPERTIES)) {
            if (is != null) {
                props.load(is);
            }
        } catch (final Exception e) {
            this.getLogger().warning("Unable to read " + BUILD_PROPERTIES + ": " + e.getMessage());
        }
        return props;
    }
}
