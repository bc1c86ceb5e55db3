// Stand-in server: the state a JavaPlugin gets from the loader (description, folders, logger, commands, enabled flag).
package fr.quariria.standin.plugin;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;

public final class PluginContext {
    private static final ThreadLocal<PluginContext> PENDING = new ThreadLocal<>();

    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final File file;
    private final ClassLoader classLoader;
    private final Logger logger;
    private final Server server;
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private volatile boolean enabled;

    public PluginContext(PluginDescriptionFile description, File dataFolder, File file, ClassLoader classLoader, Logger logger, Server server) {
        this.description = description;
        this.dataFolder = dataFolder;
        this.file = file;
        this.classLoader = classLoader;
        this.logger = logger;
        this.server = server;
    }

    /** Runs the plug-in's constructor with this context waiting for it. */
    public <T> T construct(Callable<T> constructor) throws Exception {
        PENDING.set(this);
        try {
            return constructor.call();
        } finally {
            PENDING.remove();
        }
    }

    /** Called by JavaPlugin's constructor. */
    public static PluginContext takePending() {
        // The context reaches JavaPlugin's constructor through this thread-local, which only
        // construct sets and which is cleared on first take, so a plug-in built outside construct
        // or on another thread fails here. Bukkit instead checks that the plug-in's class loader
        // is its plug-in class loader.
        PluginContext context = PENDING.get();
        if (context == null) throw new IllegalStateException("JavaPlugin requires to be created by the stand-in server's plug-in loader");
        PENDING.remove();
        return context;
    }

    public PluginDescriptionFile description() { return description; }
    public File dataFolder() { return dataFolder; }
    public File file() { return file; }
    public ClassLoader classLoader() { return classLoader; }
    public Logger logger() { return logger; }
    public Server server() { return server; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public void addCommand(String label, PluginCommand command) { commands.putIfAbsent(label.toLowerCase(Locale.ROOT), command); }

    public PluginCommand command(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    /** A resource of the plug-in's own jar or folder (not of the parent class path). */
    public URL findOwnResource(String name) {
        return classLoader instanceof URLClassLoader own ? own.findResource(name) : classLoader.getResource(name);
    }
}
