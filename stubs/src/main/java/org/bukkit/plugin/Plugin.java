// Stand-in for Bukkit's Plugin API (Paper is not served here): only the members NPCore and the stand-in server use.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.generator.ChunkGenerator;

public interface Plugin {
    File getDataFolder();
    PluginDescriptionFile getDescription();
    InputStream getResource(String filename);
    Server getServer();
    boolean isEnabled();
    void onLoad();
    void onEnable();
    void onDisable();
    ChunkGenerator getDefaultWorldGenerator(String worldName, String id);
    Logger getLogger();
    String getName();
}
