/*
 * Shared string constants; WORLD_NAMESPACE is the namespace for custom world keys.
 */
package fr.quariria.np.core;

public final class CoreConstants {

    public static final String PLUGIN_NAME = "plugin-core";

    public static final String MOD_ID = "norrionprojectcoremod";

    public static final String WORLD_NAMESPACE = "quariria";

    private CoreConstants() {}
}
