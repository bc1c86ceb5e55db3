// Stand-in for Bukkit's PluginDescriptionFile (Paper is not served here): reads the plugin.yml keys the stand-in server uses.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.snakeyaml.engine.v2.api.Load;
import org.snakeyaml.engine.v2.api.LoadSettings;

public final class PluginDescriptionFile {
    private static final Pattern VALID_NAME = Pattern.compile("^[A-Za-z0-9 _.-]+$");

    private final String name;
    private final String version;
    private final String main;
    private final List<String> depend;
    private final List<String> softDepend;
    private final Map<String, Map<String, Object>> commands;

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Object loaded;
        try {
            loaded = new Load(LoadSettings.builder().build()).loadFromInputStream(stream);
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException(e, "plugin.yml is not valid YAML");
        }
        if (!(loaded instanceof Map<?, ?> map)) throw new InvalidDescriptionException("plugin.yml is not a map");
        this.name = required(map, "name").replace(' ', '_');
        if (!VALID_NAME.matcher(name).matches()) throw new InvalidDescriptionException("name '" + name + "' contains invalid characters.");
        this.version = required(map, "version");
        // Bukkit also rejects a main class inside the org.bukkit package; this stub takes any
        // value.
        this.main = required(map, "main");
        // A single scalar becomes a one-name list here, where Bukkit rejects a non-list value as
        // the wrong type.
        this.depend = names(map.get("depend"));
        this.softDepend = names(map.get("softdepend"));
        this.commands = new LinkedHashMap<>();
        if (map.get("commands") instanceof Map<?, ?> commandMap) {
            commandMap.forEach((key, value) -> {
                Map<String, Object> properties = new LinkedHashMap<>();
                // A non-map command entry gets empty properties here; Bukkit rejects it as the
                // wrong type.
                if (value instanceof Map<?, ?> props) props.forEach((k, v) -> properties.put(String.valueOf(k), v));
                commands.put(String.valueOf(key), properties);
            });
        }
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.name = pluginName.replace(' ', '_');
        this.version = pluginVersion;
        this.main = mainClass;
        this.depend = List.of();
        this.softDepend = List.of();
        this.commands = Map.of();
    }

    private static String required(Map<?, ?> map, String key) throws InvalidDescriptionException {
        Object value = map.get(key);
        if (value == null) throw new InvalidDescriptionException(key + " is not defined");
        return String.valueOf(value);
    }

    private static List<String> names(Object value) {
        if (value == null) return List.of();
        if (value instanceof List<?> list) return list.stream().map(o -> String.valueOf(o).replace(' ', '_')).toList();
        return List.of(String.valueOf(value).replace(' ', '_'));
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public List<String> getDepend() { return depend; }
    public List<String> getSoftDepend() { return softDepend; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }
    public String getFullName() { return name + " v" + version; }
}
