// Stand-in for NBT-API's NBT entry point (shaded as fr.quariria.nbtapi): item tags live in the stand-in item meta's custom data.
package fr.quariria.nbtapi;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import fr.quariria.nbtapi.iface.ReadWriteItemNBT;
import fr.quariria.nbtapi.iface.ReadableItemNBT;
import fr.quariria.standin.item.ItemMetaImpl;

import org.bukkit.inventory.ItemStack;

public final class NBT {
    private NBT() {}

    /** Reads the item's tags (AIR has none). */
    public static <T> T get(ItemStack item, Function<ReadableItemNBT, T> getter) {
        ItemMetaImpl meta = (ItemMetaImpl) item.getItemMeta();
        return getter.apply(new TagView(meta == null ? Map.of() : meta.customData()));
    }

    /** Edits the item's tags and writes them back onto the stack. */
    public static void modify(ItemStack item, Consumer<ReadWriteItemNBT> consumer) {
        ItemMetaImpl meta = (ItemMetaImpl) item.getItemMeta();
        if (meta == null) throw new IllegalArgumentException("Cannot modify the NBT of AIR");
        Map<String, Object> tags = new LinkedHashMap<>(meta.customData());
        consumer.accept(new TagView(tags));
        meta.setCustomData(tags);
        item.setItemMeta(meta);
    }

    /** A compound over a map; missing or mismatched tags read as Minecraft's defaults. */
    private record TagView(Map<String, Object> tags) implements ReadWriteItemNBT {
        @Override
        public boolean hasTag(String key) { return tags.containsKey(key); }

        @Override
        public String getString(String key) { return tags.get(key) instanceof String s ? s : ""; }

        @Override
        public Integer getInteger(String key) { return tags.get(key) instanceof Number n ? n.intValue() : 0; }

        @Override
        public Boolean getBoolean(String key) { return tags.get(key) instanceof Number n && n.byteValue() != 0; }

        @Override
        public Double getDouble(String key) { return tags.get(key) instanceof Number n ? n.doubleValue() : 0d; }

        @Override
        public Set<String> getKeys() { return Set.copyOf(tags.keySet()); }

        @Override
        public void setString(String key, String value) { put(key, value); }

        @Override
        public void setInteger(String key, Integer value) { put(key, value); }

        /** Stored as a byte, as Minecraft does. */
        @Override
        public void setBoolean(String key, Boolean value) { put(key, value == null ? null : (byte) (value ? 1 : 0)); }

        @Override
        public void setDouble(String key, Double value) { put(key, value); }

        @Override
        public void removeKey(String key) { tags.remove(key); }

        private void put(String key, Object value) {
            if (value == null) tags.remove(key);
            else tags.put(key, value);
        }
    }
}
