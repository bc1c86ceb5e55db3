/*
 * Models each external plugin dependency as a supplier of the names from its list that are not
 * enabled on the server. isResolve is true only when that supplier returns an empty list. Each
 * constant wraps one plugin name, and the check queries the plugin manager again on every call, so
 * the result follows plugins that are enabled or disabled later.
 */
package fr.quariria.core.plugin.dependency;

import java.util.List;
import java.util.function.Supplier;

import org.bukkit.Bukkit;

public abstract class DependencyManager implements Supplier<List<String>> {

	public static final DependencyManager MMOITEMS = of(List.of("MMOItems"));
	public static final DependencyManager MMOCORE = of(List.of("MMOCore"));
	public static final DependencyManager MYTHIC_MOBS = of(List.of("MythicMobs"));
	public static final DependencyManager PROTOCOL_LIB = of(List.of("ProtocolLib"));
	public static final DependencyManager FAWE = of(List.of("FastAsyncWorldEdit"));
	public static final DependencyManager AXIOM = of(List.of("AxiomPaper"));
	public static final DependencyManager PARTIES = of(List.of("Parties"));
	public static final DependencyManager BLUE_MAP = of(List.of("BlueMap"));
	public static final DependencyManager WORLD_GUARD = of(List.of("WorldGuard"));
	public static final DependencyManager MULTIVERSE_CORE = of(List.of("Multiverse-Core"));
	public static final DependencyManager BETTER_MODEL = of(List.of("BetterModel"));

	/**
	 * Checks if all required dependencies are resolved.
	 *
	 * @return {@code true} if no dependencies are missing, {@code false} otherwise
	 */
	public boolean isResolve() {
		return this.get().isEmpty();
	}

	private static DependencyManager of(List<String> pluginNames) {
		return new DependencyManager() {

			@Override
			public List<String> get() {
				// Example: if MythicMobs is installed but disabled, MYTHIC_MOBS.get() returns
				// [MythicMobs] and isResolve() is false.
				return pluginNames.stream().filter(pluginName ->
					!Bukkit.getPluginManager().isPluginEnabled(pluginName)
				).toList();
			}
		};
	}
}
