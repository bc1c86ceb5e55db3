// Stand-in for Bukkit's NamespacedKey (Paper is not served here): only the members NPCore and the stand-in server use.
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9._-]+");
    private static final Pattern KEY = Pattern.compile("[a-z0-9/._-]+");

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        if (namespace == null || !NAMESPACE.matcher(namespace).matches()) throw new IllegalArgumentException("Invalid namespace: " + namespace);
        if (key == null || !KEY.matcher(key).matches()) throw new IllegalArgumentException("Invalid key: " + key);
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey(MINECRAFT, key); }

    /** "ns:key" or "key" (minecraft namespace); null when it is not a valid key. */
    public static NamespacedKey fromString(String value) {
        // Only a value without a colon is lowercased, so "Stone" gives minecraft:stone while
        // "minecraft:Stone" gives null; Bukkit's fromString lowercases neither and throws on an
        // empty string, which gives null here.
        int colon = value.indexOf(':');
        try {
            return colon < 0 ? minecraft(value.toLowerCase(Locale.ROOT))
                    : new NamespacedKey(colon == 0 ? MINECRAFT : value.substring(0, colon), value.substring(colon + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getNamespace() { return namespace; }
    public String getKey() { return key; }

    @Override
    public boolean equals(Object o) { return o instanceof NamespacedKey k && namespace.equals(k.namespace) && key.equals(k.key); }

    @Override
    public int hashCode() { return namespace.hashCode() * 31 + key.hashCode(); }

    @Override
    public String toString() { return namespace + ":" + key; }
}
