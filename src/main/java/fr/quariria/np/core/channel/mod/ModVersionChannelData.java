/*
 * Carries a map of mod version strings and a list of plugin names as channel data, each bounded by
 * annotated entry-count and per-element byte limits.
 */
package fr.quariria.np.core.channel.mod;

import fr.quariria.np.core.channel.AbstractChannelData;
import fr.quariria.np.core.channel.ListSizeLimit;
import fr.quariria.np.core.channel.MapSizeLimit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Chained accessors make each generated setter return this, so calls can be strung together, as in
 * setPlugins(list).setModVersions(map).
 */
@Accessors(chain = true)
@Getter
@Setter
public class ModVersionChannelData extends AbstractChannelData {

	/**
	 * Starts empty, so a new instance holds no null map until a setter replaces it.
	 */
	@MapSizeLimit(sizeLimit = 64, byteElementLimit = 256)
	private Map<String, String> modVersions = new HashMap<>();

	@ListSizeLimit(sizeLimit = 64, byteElementLimit = 64)
	private List<String> plugins = new ArrayList<>();
}
