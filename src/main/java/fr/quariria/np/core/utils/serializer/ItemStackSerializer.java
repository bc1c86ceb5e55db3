/*
 * Turns a Bukkit ItemStack into JSON by taking its configuration map and rewriting it into plain
 * maps and lists that Jackson can write. serialize copies the item's map, rewriteMap edits it in
 * place and recurses into nested values, and the result is handed back to Jackson.
 */
package fr.quariria.np.core.utils.serializer;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.inventory.ItemStack;

import tools.jackson.core.JacksonException;
import tools.jackson.core.JsonGenerator;
import tools.jackson.databind.SerializationContext;
import tools.jackson.databind.ValueSerializer;

public class ItemStackSerializer extends ValueSerializer<ItemStack> {


    @Override
    public void serialize(ItemStack value, JsonGenerator gen, SerializationContext ctxt) throws JacksonException {
        // Copying into a LinkedHashMap gives rewriteMap a map it can change while keeping the key
        // order of the written JSON.
        Map<String, Object> serialized = new LinkedHashMap<>(value.serialize());

        rewriteMap(serialized);


        // By now the map holds only plain values, maps and lists, so Jackson's own map handling
        // writes it.
        ctxt.writeValue(gen, serialized);
    }

    // Recursively replaces nested serializable objects with plain maps, dropping null values and empty lists.
    @SuppressWarnings({"unchecked","rawtypes"})
    private void rewriteMap(Map<String, Object> serialized) {
        // Loops over a copy of the keys because the map gains and loses entries during the loop.
        Set<String> keySet = new LinkedHashSet<>(serialized.keySet());
        keySet.forEach(key ->{
            Object entryValue = serialized.get(key);
            if (Objects.isNull(entryValue)) {
                serialized.remove(key);
            } else if (entryValue instanceof ConfigurationSerializable c) {
                Map<String,Object> serialize = new LinkedHashMap<>(c.serialize());
                rewriteMap(serialize);
                serialized.put(key,serialize);
            } else if (entryValue instanceof List l) {
                if (l.isEmpty()) {
                    serialized.remove(key);
                } else if (l.getFirst() instanceof ConfigurationSerializable) {
                    List<Map<String, Object>> newList = l.stream().map(item -> {
                        Map<String, Object> itemMap = new LinkedHashMap<>(((ConfigurationSerializable) item).serialize());
                        rewriteMap(itemMap);
                        return itemMap;
                    }).toList();
                    serialized.put(key, newList);
                }
            } else if (entryValue instanceof Map m) {
                // Nested maps are copied before rewriting so the original map is never edited.
                Map<String, Object> mutableMap = new LinkedHashMap<>(m);
                rewriteMap(mutableMap);
                serialized.put(key, mutableMap);
            }
        });
    }
}
