/*
 * Holds shared property keys: a string list, a Locale stored as its language tag, and one string
 * key for each mod id.
 */
package fr.quariria.np.core.channel.properties;

import java.util.List;
import java.util.Locale;

public final class CoreProperties {

    public static final PropertyKey<List<String>> PLUGINS = PropertyKey.ofList("core.plugins");

    public static final PropertyKey<Locale> SERVER_LOCALE = new PropertyKey<>(
            "core.server_locale",
            Locale::toLanguageTag,
            Locale::forLanguageTag
    );

    public static PropertyKey<String> modVersion(String modId) {
        // A mod id of "x" gives the key core.mod_version.x.
        return PropertyKey.ofString("core.mod_version." + modId);
    }

    private CoreProperties() {}

}
