// Stand-in server: a persistent data container that keeps only the primitive form of each value (copied, as if serialized).
package fr.quariria.standin.world;

import java.lang.reflect.Array;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class DataContainerImpl implements PersistentDataContainer, PersistentDataAdapterContext {
    private final Map<NamespacedKey, Object> values = new ConcurrentHashMap<>();

    @Override
    public boolean has(NamespacedKey key) { return values.containsKey(key); }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        return value != null && type.getPrimitiveType().isInstance(value);
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        if (value == null) return null;
        if (!type.getPrimitiveType().isInstance(value)) {
            throw new IllegalArgumentException("The found tag instance (" + value.getClass().getSimpleName()
                    + ") cannot store " + type.getPrimitiveType().getSimpleName());
        }
        return type.fromPrimitive(type.getPrimitiveType().cast(copy(value)), this);
    }

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        P primitive = type.toPrimitive(value, this);
        if (primitive == null) throw new IllegalArgumentException("Primitive of " + key + " is null");
        values.put(key, copy(primitive));
    }

    @Override
    public void remove(NamespacedKey key) { values.remove(key); }

    @Override
    public Set<NamespacedKey> getKeys() { return Set.copyOf(values.keySet()); }

    @Override
    public boolean isEmpty() { return values.isEmpty(); }

    @Override
    public PersistentDataAdapterContext getAdapterContext() { return this; }

    @Override
    public PersistentDataContainer newPersistentDataContainer() { return new DataContainerImpl(); }

    /**
     * Only arrays are cloned, one level deep; any other value, a nested container included, stays
     * the same object, whereas Bukkit turns each value into a new NBT tag, so later changes to a
     * nested container reach the stored one here.
     */
    private static Object copy(Object primitive) {
        if (primitive.getClass().isArray()) {
            int length = Array.getLength(primitive);
            Object copy = Array.newInstance(primitive.getClass().getComponentType(), length);
            System.arraycopy(primitive, 0, copy, 0, length);
            return copy;
        }
        return primitive;
    }
}
