/*
 * Core plug-in the server enables, the base the other project plug-ins build on. onEnable
 * registers the core config manager and hands the config to LanguageUtils before calling the base
 * class's onEnable. enable opens SQL when the config asks for it, then registers the player data
 * manager, three event listeners, the mod and custom block modules, and the commands. The static
 * INSTANCE and the config held by DataManager are the state the rest of the code reaches.
 * onDisable writes all data synchronously.
 */
package fr.quariria.core.plugin;

import fr.quariria.core.plugin.command.CommandRegister;
import fr.quariria.core.plugin.command.PluginListCommand;
import fr.quariria.core.plugin.customblock.CustomBlockModule;
import fr.quariria.core.plugin.customblock.command.ChunkCustomBlockCommand;
import fr.quariria.core.plugin.customblock.command.RemoveCustomBlockCommand;
import fr.quariria.core.plugin.customblock.command.TargetCustomBlockCommand;
import fr.quariria.core.plugin.customblock.command.WriteCustomBlockCommand;
import fr.quariria.core.plugin.customblock.fawe.CustomBlockFaweModule;
import fr.quariria.core.plugin.data.CoreConfigData;
import fr.quariria.core.plugin.data.CoreConfigManager;
import fr.quariria.core.plugin.data.DataManager;
import fr.quariria.core.plugin.data.PlayerCoreManager;
import fr.quariria.core.plugin.dependency.DependencyManager;
import fr.quariria.core.plugin.inventory.InventoryItemConfig;
import fr.quariria.core.plugin.inventory.InventoryListener;
import fr.quariria.core.plugin.inventory.TemplateItemConfigType;
import fr.quariria.core.plugin.listener.PlayerJoinListener;
import fr.quariria.core.plugin.listener.PlayerQuitListener;
import fr.quariria.core.plugin.mod.ModModule;
import fr.quariria.core.plugin.utils.LanguageUtils;
import fr.quariria.np.core.CoreConstants;

import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

/**
 * The plug-in the server starts: the core that the other project plug-ins build on.
 */
public class NPCorePlugin extends AbstractProjectPlugin {

    /**
     * Folder shared by the project plug-ins, relative to the server's working folder.
     */
    public static final Path PLUGIN_DIRECTORY = Path.of("plugins", "QuaririaProject");

    /**
     * Set when the server constructs the plug-in, before anything reads it.
     */
    public static NPCorePlugin INSTANCE;

    public NPCorePlugin() {
        super(NPCorePlugin.class);
        // Assigned in the constructor, so code that runs after construction, such as a test
        // registering commands, can reach the plug-in through INSTANCE.
        INSTANCE = this;
    }

    /**
     * The core config is a single file, cached under the null id.
     */
    public static CoreConfigData getConfigCore() {
        // The config is not stored in this class: each call goes back to DataManager's registry,
        // which onEnable fills before its first read.
        final CoreConfigManager manager = DataManager.getManager(CoreConfigData.class);
        return manager.getData(null);
    }

    @Override
    public void onEnable() {
        // The languages are registered by AbstractProjectPlugin.onEnable, and they read the config.
        DataManager.registerManager(new CoreConfigManager());
        // This call must follow the manager registration above, since getConfigCore reads from
        // that manager.
        LanguageUtils.setConfig(getConfigCore());
        super.onEnable();
    }

    @Override
    protected void enable() {
        // SQL must be ready before any directory manager loads.
        if (getConfigCore().isUseSql()) {
            DataManager.initSql(getConfigCore().getSqlConfig());
        }
        // With isUseSql false, this manager is registered without any SQL setup having run.
        DataManager.registerManager(new PlayerCoreManager());

        getServer().getPluginManager().registerEvents(new PlayerJoinListener(), this);
        getServer().getPluginManager().registerEvents(new PlayerQuitListener(), this);
        getServer().getPluginManager().registerEvents(new InventoryListener(), this);

        ModModule.enable(this);
        CustomBlockModule.enable(this);
        // Only the FAWE part depends on that dependency; the base custom block module above is
        // enabled either way.
        if (DependencyManager.FAWE.isResolve()) {
            CustomBlockFaweModule.enable(this);
        }

        // Each command is registered against this plug-in; the four custom block commands sit
        // under the customblock sub-command, as CommandsTest's tab completion shows.
        CommandRegister.registerCommand(new PluginListCommand(), this);
        CommandRegister.registerCommand(new ChunkCustomBlockCommand(), this);
        CommandRegister.registerCommand(new TargetCustomBlockCommand(), this);
        CommandRegister.registerCommand(new WriteCustomBlockCommand(), this);
        CommandRegister.registerCommand(new RemoveCustomBlockCommand(), this);
    }

    @Override
    public void onDisable() {
        // Synchronous, so pending data is written before the server goes on with shutdown.
        DataManager.saveDataSync();
    }

    @Override
    public String getPluginName() {
        return CoreConstants.PLUGIN_NAME;
    }

    @Override
    protected Map<TemplateItemConfigType, InventoryItemConfig> getInventoryItemConfig() {
        // Read from the current config on every call.
        return getConfigCore().getInventoryItems();
    }

    @Override
    public Optional<String> getModVersion() {
        return readModVersion();
    }

    @Override
    public Optional<String> getModId() {
        // A constant, so always present, while the version above may be empty.
        return Optional.of(CoreConstants.MOD_ID);
    }
}
