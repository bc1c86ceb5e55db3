package fr.quariria.core.plugin.data;

import fr.quariria.np.core.utils.YamlComment;
import fr.quariria.np.core.utils.serializer.ModelSerializer;

import lombok.Getter;
import lombok.experimental.Accessors;

import tools.jackson.databind.annotation.JsonSerialize;

/**
 * Abstract base class representing a module's persistent data.
 * It defines a unique identifier for each instance.
 *
 * @param <T> The type of the unique data identifier (e.g., String, Integer, UUID)
 * @see DataManager#registerManager(AbstractManager)
 */
@Accessors(chain = true)
@Getter
@JsonSerialize(using = ModelSerializer.class)
public abstract class AbstractModuleData<T> {

    /**
     * Unique identifier for this module instance.
     * Must be initialized with {@link #setUniqueDataId(Object)} before use.
     *
     * @see DataManager#registerManager(AbstractManager)
     */
    @YamlComment({
            "Internal unique identifier used by the plugin",
            "⚠ Do NOT modify this value manually",
            "This is used for internal linking and data management"
    })
    private T uniqueDataId;

    /**
     * Sets the unique identifier for this module instance.
     *
     * @param uniqueDataId the unique identifier
     * @return this instance for chaining
     */
    public AbstractModuleData<T> setUniqueDataId(T uniqueDataId) {
        // The return type is the base class, so chaining from a subclass loses its own type.
        // getData depends on this running before the entry is cached and saved.
        this.uniqueDataId = uniqueDataId;
        return this;
    }

}
