/*
 * Stores manager data as YAML files under the plugin directory using Utils.yamlMapper. A directory
 * manager gets one file per unique id inside its path, while a single-file manager keeps one file
 * at its path. loadAll creates anything missing. It falls back to the supplier's default for a
 * single file that is absent or fails to parse. In a directory, a file that fails to parse is
 * logged and skipped.
 */
package fr.quariria.core.plugin.data;

import fr.quariria.core.plugin.NPCorePlugin;
import fr.quariria.np.core.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Bukkit;

import tools.jackson.core.JacksonException;

public class YamlBackend implements IDataBackend {

    @Override
    public <T extends AbstractModuleData<R>, R> Map<R, T> loadAll(AbstractManager<T, R> manager) throws Exception {
        File file = new File(NPCorePlugin.PLUGIN_DIRECTORY.toFile(), manager.getPath());
        // Built on every call, but used only in the single-file cases below.
        T defaultData = manager.getSupplierDefaultData().get();
        Map<R, T> result = new HashMap<>();

        if (!file.exists()) {
            if (manager.isDirectory()) {
                file.mkdirs();
            } else {
                ensureParentDirectories(file);
                // The empty file is overwritten right away by save with the default data.
                file.createNewFile();
                save(manager, defaultData);
                result.put(defaultData.getUniqueDataId(), defaultData);
            }
        } else {
            if (manager.isDirectory()) {
                // listFiles gives null if the path is not a directory or cannot be read; every
                // entry is parsed whatever its extension.
                File[] files = file.listFiles();
                if (files != null) {
                    Arrays.stream(files)
                            .map(dataFile -> {
                                try {
                                    return Utils.yamlMapper.readValue(dataFile, manager.getChildClass());
                                } catch (JacksonException e) {
                                    Bukkit.getLogger().severe(e.getMessage());
                                    return null;
                                }
                            })
                            .filter(Objects::nonNull)
                            .forEach(loaded -> result.put(loaded.getUniqueDataId(), loaded));
                }
            } else {
                try {
                    T data = Utils.yamlMapper.readValue(file, manager.getChildClass());
                    result.put(data.getUniqueDataId(), data);
                } catch (JacksonException e) {
                    Bukkit.getLogger().severe(e.getMessage());
                    // Overwrites the unreadable file with defaults, so its old content is lost.
                    save(manager, defaultData);
                    result.put(defaultData.getUniqueDataId(), defaultData);
                }
            }
        }

        return result;
    }

    @Override
    public <T extends AbstractModuleData<R>, R> void save(AbstractManager<T, R> manager, T data) throws IOException {
        File file = new File(NPCorePlugin.PLUGIN_DIRECTORY.toFile(), manager.getPath());

        if (manager.isDirectory()) {
            file.mkdirs();
            // The name comes from the id's toString, so a UUID id gives "<uuid>.yml"; delete
            // builds the same name.
            Utils.yamlMapper.writeValue(new File(file, data.getUniqueDataId() + ".yml"), data);
        } else {
            ensureParentDirectories(file);
            Utils.yamlMapper.writeValue(file, data);
        }
    }

    @Override
    public <T extends AbstractModuleData<R>, R> void delete(AbstractManager<T, R> manager, R id) {
        // A single-file manager's file is never removed.
        if (!manager.isDirectory()) return;

        File file = new File(NPCorePlugin.PLUGIN_DIRECTORY.toFile(), manager.getPath());
        new File(file, id + ".yml").delete();
    }

    private void ensureParentDirectories(File file) {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }
}
