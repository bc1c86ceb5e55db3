// Stand-in for Bukkit's CustomModelDataComponent (Paper is not served here): only the members NPCore and the stand-in server use.
package org.bukkit.inventory.meta.components;

import java.util.List;

import org.bukkit.configuration.serialization.ConfigurationSerializable;

public interface CustomModelDataComponent extends ConfigurationSerializable {
    List<Float> getFloats();
    void setFloats(List<Float> floats);
}
