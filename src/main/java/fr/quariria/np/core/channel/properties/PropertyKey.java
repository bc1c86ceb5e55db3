/*
 * Record pairing a map key with functions that convert a typed value to a string and back; the
 * factories build plain string keys and newline-joined list keys.
 */
package fr.quariria.np.core.channel.properties;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

public record PropertyKey<T>(String key, Function<T, String> encoder, Function<String, T> decoder) {

    private static final String LIST_SEPARATOR = "\n";

    public static PropertyKey<String> ofString(String key) {
        return new PropertyKey<>(key, Function.identity(), Function.identity());
    }

    public static PropertyKey<List<String>> ofList(String key) {
        return new PropertyKey<>(
                key,
                list -> String.join(LIST_SEPARATOR, list),
                value -> value.isEmpty() ? List.of() : Arrays.asList(value.split(LIST_SEPARATOR, -1))
        );
    }

    public String encode(T value) {
        return encoder.apply(value);
    }

    public T decode(String value) {
        return decoder.apply(value);
    }

}
