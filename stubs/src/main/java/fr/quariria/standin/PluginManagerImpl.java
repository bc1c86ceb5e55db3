// Stand-in server: loads, enables and disables plug-ins, keeps permissions, and dispatches events by type and priority.
package fr.quariria.standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.stream.Stream;

import fr.quariria.standin.plugin.PluginClassLoader;
import fr.quariria.standin.plugin.PluginContext;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

final class PluginManagerImpl implements PluginManager {
    private final ServerImpl server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<Plugin, PluginContext> contexts = new ConcurrentHashMap<>();
    private final List<Plugin> enableOrder = new ArrayList<>();
    private final CopyOnWriteArrayList<PluginClassLoader> loaders = new CopyOnWriteArrayList<>();
    private final Map<String, Permission> permissions = new ConcurrentHashMap<>();
    private final AtomicLong registrationOrder = new AtomicLong();
    private volatile List<Registration> registrations = List.of();

    private record Registration(Class<? extends Event> type, Listener listener, EventPriority priority,
                                EventExecutor executor, Plugin plugin, boolean ignoreCancelled, long order) {}

    PluginManagerImpl(ServerImpl server) {
        this.server = server;
    }

    // ---- plug-ins ----

    synchronized void addHost(HostPlugin host) { plugins.put(host.getName(), host); }

    @Override
    public synchronized Plugin getPlugin(String name) { return plugins.get(name.replace(' ', '_')); }

    @Override
    public synchronized Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) { return plugin != null && getPlugin(plugin.getName()) == plugin && plugin.isEnabled(); }

    static PluginDescriptionFile readDescription(Path source) throws InvalidDescriptionException, IOException {
        if (Files.isDirectory(source)) {
            Path yml = source.resolve("plugin.yml");
            if (!Files.exists(yml)) throw new InvalidDescriptionException("Folder " + source + " has no plugin.yml");
            try (InputStream in = Files.newInputStream(yml)) {
                return new PluginDescriptionFile(in);
            }
        }
        try (JarFile jar = new JarFile(source.toFile())) {
            var entry = jar.getEntry("plugin.yml");
            if (entry == null) throw new InvalidDescriptionException("Jar " + source + " has no plugin.yml");
            try (InputStream in = jar.getInputStream(entry)) {
                return new PluginDescriptionFile(in);
            }
        }
    }

    /** Loads one plug-in (jar or class folder with plugin.yml): constructs it and calls onLoad. */
    Plugin loadPlugin(Path source) {
        PluginDescriptionFile description;
        try {
            description = readDescription(source);
        } catch (InvalidDescriptionException | IOException e) {
            throw new IllegalArgumentException("Could not load '" + source + "': " + e.getMessage(), e);
        }
        return load(source, description);
    }

    /** Loads every *.jar of the folder, dependencies first; bad jars are logged and skipped. */
    List<Plugin> loadPlugins(Path folder) {
        Map<String, Path> sources = new LinkedHashMap<>();
        Map<String, PluginDescriptionFile> descriptions = new LinkedHashMap<>();
        if (Files.isDirectory(folder)) {
            try (Stream<Path> files = Files.list(folder)) {
                for (Path jar : files.filter(p -> p.toString().endsWith(".jar")).sorted().toList()) {
                    try {
                        PluginDescriptionFile description = readDescription(jar);
                        if (descriptions.containsKey(description.getName()) || getPlugin(description.getName()) != null) {
                            server.getLogger().severe("Ambiguous plugin name '" + description.getName() + "' in " + jar);
                            continue;
                        }
                        descriptions.put(description.getName(), description);
                        sources.put(description.getName(), jar);
                    } catch (InvalidDescriptionException | IOException e) {
                        server.getLogger().log(Level.SEVERE, "Could not load '" + jar + "': " + e.getMessage());
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        List<Plugin> loaded = new ArrayList<>();
        // Every readable jar is loaded here, even one whose hard dependency is absent or in a
        // cycle; Bukkit refuses to load such a plug-in, and this stub only checks hard
        // dependencies later, in enablePlugins.
        for (String name : dependencyOrder(descriptions)) {
            try {
                loaded.add(load(sources.get(name), descriptions.get(name)));
            } catch (RuntimeException e) {
                server.getLogger().log(Level.SEVERE, e.getMessage(), e.getCause() == null ? e : e.getCause());
            }
        }
        return loaded;
    }

    /** Names sorted so that each comes after its (soft) dependencies among the given ones; cycles are broken in file order. */
    private static List<String> dependencyOrder(Map<String, PluginDescriptionFile> descriptions) {
        List<String> order = new ArrayList<>();
        Set<String> visiting = new LinkedHashSet<>();
        for (String name : descriptions.keySet()) visit(name, descriptions, order, visiting);
        return order;
    }

    private static void visit(String name, Map<String, PluginDescriptionFile> descriptions, List<String> order, Set<String> visiting) {
        if (order.contains(name) || !visiting.add(name)) return;
        PluginDescriptionFile description = descriptions.get(name);
        // Only depend and softdepend shape the order; Bukkit also honours loadbefore, which is
        // ignored here.
        for (String dependency : concat(description.getDepend(), description.getSoftDepend())) {
            if (descriptions.containsKey(dependency)) visit(dependency, descriptions, order, visiting);
        }
        visiting.remove(name);
        order.add(name);
    }

    private static List<String> concat(List<String> a, List<String> b) {
        List<String> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    private Plugin load(Path source, PluginDescriptionFile description) {
        synchronized (this) {
            if (plugins.containsKey(description.getName())) {
                throw new IllegalArgumentException("A plug-in named " + description.getName() + " is already loaded");
            }
        }
        PluginClassLoader loader;
        try {
            loader = new PluginClassLoader(description.getName(), source.toUri().toURL(), ServerImpl.class.getClassLoader(), loaders);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        File dataFolder = new File("plugins", description.getName());
        PluginContext context = new PluginContext(description, dataFolder, source.toFile(), loader,
                new PluginLogger(description.getName(), server.getLogger()), server);
        JavaPlugin plugin;
        try {
            Class<?> main = Class.forName(description.getMain(), true, loader);
            Class<? extends JavaPlugin> pluginClass = main.asSubclass(JavaPlugin.class);
            plugin = context.construct(() -> pluginClass.getDeclaredConstructor().newInstance());
        } catch (Throwable t) {
            loader.detach();
            Throwable cause = t instanceof InvocationTargetException ite ? ite.getCause() : t;
            throw new IllegalArgumentException("Could not load '" + source + "': cannot create " + description.getMain() + ": " + cause, cause);
        }
        contexts.put(plugin, context);
        registerCommands(plugin, context, description);
        synchronized (this) {
            plugins.put(description.getName(), plugin);
        }
        context.logger().info("Loading " + description.getFullName());
        try {
            // onLoad runs as soon as this plug-in is built, before later jars are loaded; the
            // Bukkit server builds every plug-in first and then calls each onLoad.
            plugin.onLoad();
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error initializing " + description.getFullName(), t);
        }
        return plugin;
    }

    private void registerCommands(JavaPlugin plugin, PluginContext context, PluginDescriptionFile description) {
        // Only aliases, usage and permission are read; Bukkit also sets each command's description
        // and permission-message from plugin.yml.
        description.getCommands().forEach((name, properties) -> {
            PluginCommand command = new PluginCommand(name, plugin);
            List<String> aliases = new ArrayList<>();
            Object aliasValue = properties.get("aliases");
            if (aliasValue instanceof List<?> list) list.forEach(alias -> aliases.add(String.valueOf(alias)));
            else if (aliasValue != null) aliases.add(String.valueOf(aliasValue));
            command.setAliases(aliases);
            if (properties.get("usage") != null) command.setUsage(String.valueOf(properties.get("usage")));
            if (properties.get("permission") != null) command.setPermission(String.valueOf(properties.get("permission")));
            context.addCommand(name, command);
            aliases.forEach(alias -> context.addCommand(alias, command));
            server.registerCommand(description.getName(), command);
        });
    }

    /** Enables every loaded, not yet enabled plug-in whose hard dependencies are enabled, dependencies first. */
    void enablePlugins() {
        Map<String, PluginDescriptionFile> pending = new LinkedHashMap<>();
        synchronized (this) {
            for (Plugin plugin : plugins.values()) {
                if (plugin instanceof JavaPlugin && !plugin.isEnabled()) pending.put(plugin.getName(), plugin.getDescription());
            }
        }
        // The load key of plugin.yml plays no part; Bukkit enables STARTUP plug-ins before worlds
        // load and POSTWORLD ones after.
        for (String name : dependencyOrder(pending)) {
            Plugin plugin = getPlugin(name);
            List<String> missing = plugin.getDescription().getDepend().stream().filter(d -> !isPluginEnabled(d)).toList();
            if (!missing.isEmpty()) {
                server.getLogger().severe("Could not enable " + plugin.getDescription().getFullName() + ": missing dependencies " + missing);
                continue;
            }
            enablePlugin(plugin);
        }
    }

    private void enablePlugin(Plugin plugin) {
        PluginContext context = contexts.get(plugin);
        if (context == null || context.isEnabled()) return;
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        // Bukkit also adds the permissions listed in plugin.yml and calls PluginEnableEvent when
        // enabling; neither happens in this stub.
        context.setEnabled(true);
        synchronized (this) {
            enableOrder.add(plugin);
        }
        try {
            plugin.onEnable();
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", t);
            disablePlugin(plugin);
        }
    }

    private void disablePlugin(Plugin plugin) {
        PluginContext context = contexts.get(plugin);
        if (context == null || !context.isEnabled()) return;
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        context.setEnabled(false);
        try {
            plugin.onDisable();
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), t);
        }
        // Bukkit calls PluginDisableEvent after onDisable; this stub calls none before dropping
        // tasks, channels and listeners.
        server.getScheduler().cancelTasks(plugin);
        server.messenger().unregisterAll(plugin);
        synchronized (this) {
            registrations = registrations.stream().filter(r -> r.plugin() != plugin).toList();
            enableOrder.remove(plugin);
        }
    }

    /** Disables the enabled plug-ins in reverse enabling order. */
    void disablePlugins() {
        List<Plugin> order;
        synchronized (this) {
            order = new ArrayList<>(enableOrder);
        }
        // Reverse enabling order here; Bukkit disables in reverse order of its plug-in list, which
        // is load order.
        for (int i = order.size() - 1; i >= 0; i--) disablePlugin(order.get(i));
    }

    // ---- permissions ----

    @Override
    public Permission getPermission(String name) { return permissions.get(name.toLowerCase(Locale.ROOT)); }

    @Override
    public void addPermission(Permission perm) {
        if (permissions.putIfAbsent(perm.getName().toLowerCase(Locale.ROOT), perm) != null) {
            throw new IllegalArgumentException("The permission " + perm.getName().toLowerCase(Locale.ROOT) + " is already defined!");
        }
    }

    // ---- events ----

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit throws IllegalPluginAccessException here; this stub throws IllegalStateException,
        // so a catch for the former won't see it.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic()) continue;
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                plugin.getLogger().severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \""
                        + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            Class<? extends Event> type = method.getParameterTypes()[0].asSubclass(Event.class);
            method.setAccessible(true);
            EventExecutor executor = (l, event) -> {
                if (!type.isInstance(event)) return;
                try {
                    method.invoke(l, event);
                } catch (InvocationTargetException e) {
                    throw new EventException(e.getCause());
                } catch (Throwable t) {
                    throw new EventException(t);
                }
            };
            registerEvent(type, listener, handler.priority(), executor, plugin, handler.ignoreCancelled());
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor,
                              Plugin plugin, boolean ignoreCancelled) {
        // As in registerEvents, IllegalStateException where Bukkit throws
        // IllegalPluginAccessException.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + event + " while not enabled");
        Registration registration = new Registration(event, listener, priority, executor, plugin, ignoreCancelled,
                registrationOrder.incrementAndGet());
        synchronized (this) {
            List<Registration> updated = new ArrayList<>(registrations);
            updated.add(registration);
            updated.sort(Comparator.comparing(Registration::priority).thenComparingLong(Registration::order));
            registrations = List.copyOf(updated);
        }
    }

    @Override
    public void callEvent(Event event) {
        // No thread check: Bukkit throws when a synchronous event is called off the main thread,
        // and this stub runs it on the caller's thread.
        for (Registration registration : registrations) {
            // Handlers match by isInstance, so one on a supertype gets all its subtypes' events;
            // Bukkit keeps a handler list per class that declares getHandlerList and rejects, at
            // registration, a type with no such list up its hierarchy.
            if (!registration.type().isInstance(event) || !registration.plugin().isEnabled()) continue;
            if (registration.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) continue;
            try {
                registration.executor().execute(registration.listener(), event);
            } catch (EventException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + registration.plugin().getDescription().getFullName(), e.getCause() == null ? e : e.getCause());
            } catch (Throwable t) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + registration.plugin().getDescription().getFullName(), t);
            }
        }
    }
}
