package fr.quariria.core.plugin.mod;

import fr.quariria.np.core.channel.properties.PropertiesChannelData;
import fr.quariria.np.core.channel.properties.PropertyKey;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import org.bukkit.entity.Player;

/**
 * Registry of player properties that the core should push to its client mods.
 *
 * <p>Other modules contribute their own properties via {@link #register}.
 */
public final class PropertiesRegistry {

	/**
	 * Keeps registration order, so the payload is filled in that order. Registering a key again
	 * replaces its function but keeps its first position.
	 */
	private static final Map<PropertyKey<?>, Function<Player, ?>> PROPERTIES = new LinkedHashMap<>();

	private PropertiesRegistry() {
	}

	/**
	 * The signature ties the function's result type to the key's type, which is what makes the
	 * unchecked cast in put hold.
	 */
	public static <T> void register(PropertyKey<T> key, Function<Player, T> value) {
		PROPERTIES.put(key, value);
	}

	/**
	 * Builds the property payload sent to a player's mod once their version is accepted.
	 *
	 * @param player the player whose channel the payload is built for
	 * @return the property payload
	 */
	public static PropertiesChannelData build(Player player) {
		// The functions are called again on every build, so the values reflect the player at that
		// moment.
		PropertiesChannelData data = new PropertiesChannelData();
		PROPERTIES.forEach((key, value) -> put(data, key, value, player));
		return data;
	}

	private static <T> void put(PropertiesChannelData data, PropertyKey<T> key, Function<Player, ?> value, Player player) {
		// The mapping guarantees this function produces the key's type.
		@SuppressWarnings("unchecked")
		Function<Player, T> cast = (Function<Player, T>) value;
		data.setProperty(key, cast.apply(player));
	}
}
