package fr.quariria.core.plugin.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for managing modules in the plugin.
 * Handles caching, persistence, and file/DB operations via DataManager.
 */
@Accessors(chain = true)
@Getter
public abstract class AbstractManager<T extends AbstractModuleData<R>, R> {

    /** Path where data will be stored (YAML files or identifier for SQL). */
    private final String path;

    /** Whether this manager stores a directory of files or a single file. */
    private final boolean isDirectory;

    /** Supplier used to create default data instances. */
    private final Supplier<T> supplierDefaultData;

    /** List of data modified and pending to be saved. */
    protected final List<T> editedData = Collections.synchronizedList(new ArrayList<>());

    /** Map of current data: uniqueDataId -> data. */
    @Setter
    protected Map<R, T> data;

    /** Returns the child class of this manager. Must be implemented by subclasses. */
    public abstract Class<T> getChildClass();

    /**
     * The YAML backend resolves path under the plugin folder. isDirectory true stores one file per
     * id, and only then can SQL be used.
     */
    public AbstractManager(String path, boolean isDirectory, Supplier<T> supplierDefaultData) {
        this.path = path;
        this.isDirectory = isDirectory;
        this.supplierDefaultData = supplierDefaultData;
    }

    /**
     * Retrieves the data for a specific unique ID.
     * If no data exists, a new one is created from the supplier and saved.
     *
     * @param dataId the unique identifier
     * @return the existing or newly created data
     */
    public T getData(R dataId) {
        // data is null until DataManager.registerManager has loaded this manager, so any lookup
        // before that throws NullPointerException.
        T data = this.data.get(dataId);
        if (data == null) {
            data = supplierDefaultData.get();
            // The id is set before caching and saving so the map key, stored id and file name all
            // agree.
            data.setUniqueDataId(dataId);
            this.data.put(dataId, data);
            // A missing entry is written at once, so merely reading an unknown id creates its
            // record.
            saveData(data);
        }
        return data;
    }

    /**
     * Saves the data associated with the given unique ID.
     *
     * @param uniqueId the unique identifier
     */
    public void saveData(@NotNull R uniqueId) {
        saveData(getData(uniqueId));
    }

    /**
     * Delegates data saving to the DataManager.
     *
     * @param data the data to save
     */
    public void saveData(T data) {
        // This clears the pending entry before the save is scheduled, and the async save clears
        // it again after writing. List.remove drops only the first equal occurrence.
        removeEdited(data);
        // A failed save marks the data as edited again, so a later save still writes it.
        DataManager.saveData(this, data).exceptionally(error -> {
            addEdited(data);
            return null;
        });
    }

    /**
     * Deletes data associated with the given ID.
     *
     * @param id unique ID
     * @return true if data was deleted
     */
    public boolean deleteData(R id) {
        // An id that is not cached returns false without touching the backend.
        T removed = this.data.remove(id);
        if (removed == null) return false;
        removeEdited(removed);
        DataManager.deleteData(this, id);
        return true;
    }

    /** Removes data from the pending-edit list. */
    public void removeEdited(T data) { this.editedData.remove(data); }

    /** Marks data as edited (to be saved later). */
    public void addEdited(T data) { this.editedData.add(data); }

    /** Saves all edited data asynchronously and returns number saved. */
    public int saveEdited() {
        // The size is taken first because each save removes its entry. addEdited allows
        // duplicates, so the count can exceed the distinct entries. A copy is iterated because
        // saveData mutates editedData.
        int res = this.editedData.size();
        new ArrayList<>(this.editedData).forEach(this::saveData);
        return res;
    }
}
