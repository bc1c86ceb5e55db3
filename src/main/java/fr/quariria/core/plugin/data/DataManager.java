package fr.quariria.core.plugin.data;

import fr.quariria.core.plugin.NPCorePlugin;
import fr.quariria.core.plugin.utils.CustomFuture;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.experimental.UtilityClass;

/**
 * Central manager that handles loading, saving, and accessing plugin module data.
 * Each module registers an {@link AbstractManager}, which defines how data is loaded and persisted.
 */
@UtilityClass
@SuppressWarnings("Convert2MethodRef")
public class DataManager {

    /**
     * Keyed by the exact data class. saveData looks up data.getClass(), so an instance of a
     * subclass of a registered class is not found. Insertion order is kept for saveDataSync.
     */
    private final Map<Class<? extends AbstractModuleData<?>>, AbstractManager<? extends AbstractModuleData<?>, ?>> dataManagerMap = new LinkedHashMap<>();

    private YamlBackend yamlBackend = new YamlBackend();
    /**
     * This stays null until initSql. getBackend returns it for directory managers whenever useSql
     * is on, so initSql must run before such a manager registers.
     */
    private SqlBackend sqlBackend;

    public void initSql(CoreSqlConfig config) {
        sqlBackend = new SqlBackend(config);
    }

    private IDataBackend getBackend(AbstractManager<? extends AbstractModuleData<?>, ?> manager) {
        // The core config is read on every call, so changing useSql at runtime redirects later
        // reads and writes. Single-file managers always use YAML.
        if (manager.isDirectory() && NPCorePlugin.getConfigCore().isUseSql()) {
            return sqlBackend;
        }
        return yamlBackend;
    }

    /**
     * Registers a module data manager and loads its data.
     *
     * @param dataManager the manager instance to register
     */
    public <T extends AbstractModuleData<?>> void registerManager(AbstractManager<T, ?> dataManager) {
        // The manager is stored before loading because loadData looks it up in this map.
        dataManagerMap.put(dataManager.getChildClass(), dataManager);
        try {
            loadData(dataManager.getChildClass());
        } catch (Exception e) {
            // Any load failure, including checked backend exceptions, aborts registration as a
            // RuntimeException.
            throw new RuntimeException("Failed to load data for " + dataManager.getChildClass().getName(), e);
        }
    }

    /**
     * Retrieves a registered data manager by its data class.
     *
     * @return the manager associated with the specified data class
     */
    public <Z extends AbstractManager<T, R>, T extends AbstractModuleData<R>, R> Z getManager(Class<T> childClass) {
        return (Z) dataManagerMap.get(childClass);
    }

    /**
     * Loads all module data from its corresponding backend.
     */
    @SuppressWarnings("unchecked")
    private <T extends AbstractModuleData<R>, R> void loadData(Class<?> childClass) throws Exception {
        var dataClass = (Class<T>) childClass;

        if (!dataManagerMap.containsKey(dataClass)) {
            throw new IllegalArgumentException("No data manager found for class: " + dataClass.getName());
        }

        AbstractManager<T, R> dataManager = (AbstractManager<T, R>) dataManagerMap.get(dataClass);
        dataManager.setData(getBackend(dataManager).loadAll(dataManager));
    }

    /**
     * Asynchronously saves the provided data through its registered manager.
     *
     * @param data the data to save
     * @return a CustomFuture completed when the data has been written
     */
    public <T extends AbstractModuleData<R>, R> CustomFuture<Void> saveData(final T data) {
        return CustomFuture.supplyAsyncBukkit(() -> {
            if (!dataManagerMap.containsKey(data.getClass()))
                throw new IllegalArgumentException("No data manager found for class: " + data.getClass().getName());
            return dataManagerMap.get(data.getClass());
        }).thenComposeCustom(manager -> saveData((AbstractManager<T, R>) manager, data));
    }

    /**
     * Asynchronously saves the provided data with the given manager.
     *
     * @param dataManager the manager of the data
     * @param data the data to save
     * @return a CustomFuture completed when the data has been written
     */
    public <T extends AbstractModuleData<R>, R> CustomFuture<Void> saveData(final AbstractManager<T, R> dataManager, final T data) {
        // Removal from the edited list happens only after a successful write. On failure the
        // exception is wrapped and this step removes nothing. Saves of the same data run one at a
        // time, so an earlier save cannot interleave with, or land over, a later one.
        return CustomFuture.supplyAsyncBukkit(() -> {
            try {
                synchronized (data) {
                    getBackend(dataManager).save(dataManager, data);
                }
            } catch (Exception e) {
                throw new RuntimeException("Failed to save data for " + data.getClass().getName(), e);
            }
            dataManager.removeEdited(data);
            return null;
        });
    }

    /**
     * Deletes data associated with a unique ID asynchronously.
     *
     * @param dataManager      the manager of the data
     * @param uniqueDataId the unique ID of the data to delete
     * @param <T>          the type of data
     * @param <R>          the type of the unique ID
     * @return a CustomFuture completed when deletion finishes
     */
    public <T extends AbstractModuleData<R>, R> CustomFuture<Void> deleteData(final AbstractManager<T, R> dataManager, final R uniqueDataId) {
        // The manager's cache is not touched here. AbstractManager.deleteData removes the entry
        // before calling this.
        return CustomFuture.supplyAsyncBukkit(() -> {
            try {
                getBackend(dataManager).delete(dataManager, uniqueDataId);
            } catch (Exception e) {
                throw new RuntimeException("Failed to delete data for " + dataManager.getChildClass().getName(), e);
            }
            return null;
        });
    }

    /**
     * Blocking counterpart of saveData. A failure propagates and stops the remaining saves in
     * saveDataSync().
     */
    private <T extends AbstractModuleData<R>, R> void saveDataSync(T data) {
        if (!dataManagerMap.containsKey(data.getClass()))
            throw new IllegalArgumentException("No data manager found for class: " + data.getClass().getName());
        AbstractManager<T, R> manager = (AbstractManager<T, R>) dataManagerMap.get(data.getClass());
        try {
            getBackend(manager).save(manager, data);
        } catch (Exception e) {
            throw new RuntimeException("Failed to save data for " + data.getClass().getName(), e);
        }
        manager.removeEdited(data);

    }

    /**
     * Each edited list is copied before streaming because saveDataSync(T) removes entries from the
     * same list.
     */
    public void saveDataSync() {
        dataManagerMap.values()
                .stream()
                .map(AbstractManager::getEditedData)
                .map(ArrayList::new)
                .flatMap(Collection::stream)
                .forEach(data -> saveDataSync(data));
    }
}
