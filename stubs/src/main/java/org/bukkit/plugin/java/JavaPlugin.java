// Stand-in for Bukkit's JavaPlugin (Paper is not served here): its state comes from the stand-in server's plug-in loader.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Logger;

import fr.quariria.standin.plugin.PluginContext;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private final PluginContext context;

    /** Only the stand-in server's loader may construct plug-ins, as Bukkit's PluginClassLoader does. */
    public JavaPlugin() {
        this.context = PluginContext.takePending();
    }

    @Override
    public final File getDataFolder() { return context.dataFolder(); }

    protected final File getFile() { return context.file(); }

    protected final ClassLoader getClassLoader() { return context.classLoader(); }

    @Override
    public final PluginDescriptionFile getDescription() { return context.description(); }

    @Override
    public final Server getServer() { return context.server(); }

    @Override
    public final boolean isEnabled() { return context.isEnabled(); }

    @Override
    public final Logger getLogger() { return context.logger(); }

    @Override
    public final String getName() { return context.description().getName(); }

    /** A resource of this plug-in's own jar or class folder, or null. */
    @Override
    public InputStream getResource(String filename) {
        URL url = context.findOwnResource(filename);
        if (url == null) return null;
        try {
            var connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** A command of this plug-in's plugin.yml, by name or alias; null when it has none such. */
    public PluginCommand getCommand(String name) { return context.command(name); }

    @Override
    public void onLoad() {}

    @Override
    public void onEnable() {}

    @Override
    public void onDisable() {}

    @Override
    public ChunkGenerator getDefaultWorldGenerator(String worldName, String id) { return null; }

    @Override
    public String toString() { return getDescription().getFullName(); }
}
