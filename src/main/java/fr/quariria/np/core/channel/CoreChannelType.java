/*
 * Lists the core channels, each pairing a namespaced channel path with the AbstractChannelData
 * subclass carried on it. Lombok generates getPath, and getaClass implements ChannelType.
 */
package fr.quariria.np.core.channel;

import fr.quariria.np.core.channel.customblock.CustomBlockChannelData;
import fr.quariria.np.core.channel.properties.PropertiesChannelData;

import lombok.Getter;

public enum CoreChannelType implements ChannelType {

    PROPERTIES("quariria:properties", PropertiesChannelData.class),
    CUSTOM_BLOCK("quariria:customblock", CustomBlockChannelData.class);

    @Getter
    private final String path;

    private final Class<? extends AbstractChannelData> aClass;

    CoreChannelType(final String path, final Class<? extends AbstractChannelData> aClass) {
        this.path = path;
        this.aClass = aClass;
    }

    @Override
    public Class<? extends AbstractChannelData> getaClass() {
        return aClass;
    }
}
