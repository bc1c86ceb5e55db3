// Stand-in for Bukkit's ConfigurationSerializable (Paper is not served here).
package org.bukkit.configuration.serialization;

import java.util.Map;

public interface ConfigurationSerializable {
    Map<String, Object> serialize();
}
