// Stand-in server: the custom model data component of an item meta (floats only).
package fr.quariria.standin.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.meta.components.CustomModelDataComponent;

/**
 * Custom model data that holds floats only: unlike Paper's component, it has no flags, strings or
 * colors.
 */
public final class CustomModelDataImpl implements CustomModelDataComponent {
    private List<Float> floats = new ArrayList<>();

    @Override
    public List<Float> getFloats() { return List.copyOf(floats); }

    @Override
    public void setFloats(List<Float> floats) { this.floats = new ArrayList<>(floats); }

    CustomModelDataImpl copy() {
        CustomModelDataImpl copy = new CustomModelDataImpl();
        copy.floats = new ArrayList<>(floats);
        return copy;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("floats", new ArrayList<>(floats));
        return result;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CustomModelDataImpl c && floats.equals(c.floats); }

    @Override
    public int hashCode() { return floats.hashCode(); }
}
