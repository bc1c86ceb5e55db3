// Stand-in server: a host plug-in (Multiverse-Core, AxiomPaper) counted as enabled; its API is served by the stand-in.
package fr.quariria.standin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

final class HostPlugin implements Plugin {
    private final ServerImpl server;
    private final PluginDescriptionFile description;
    private final Logger logger;
    private volatile boolean enabled = true;

    HostPlugin(ServerImpl server, String name) {
        this.server = server;
        this.description = new PluginDescriptionFile(name, "stand-in", HostPlugin.class.getName());
        this.logger = new PluginLogger(name, server.getLogger());
    }

    void setEnabled(boolean enabled) { this.enabled = enabled; }

    @Override
    public File getDataFolder() { return new File("plugins", description.getName()); }

    @Override
    public PluginDescriptionFile getDescription() { return description; }

    /**
     * Always null here, while a real plug-in's getResource reads the named file from its jar.
     */
    @Override
    public InputStream getResource(String filename) { return null; }

    @Override
    public Server getServer() { return server; }

    @Override
    public boolean isEnabled() { return enabled; }

    @Override
    public void onLoad() {}

    @Override
    public void onEnable() {}

    @Override
    public void onDisable() {}

    @Override
    public ChunkGenerator getDefaultWorldGenerator(String worldName, String id) { return null; }

    @Override
    public Logger getLogger() { return logger; }

    @Override
    public String getName() { return description.getName(); }

    @Override
    public String toString() { return description.getFullName(); }
}
