/*
 * Channel payload that holds a string-to-string property map; typed reads and writes go through a
 * PropertyKey, which converts values to and from their stored string form.
 */
package fr.quariria.np.core.channel.properties;

import fr.quariria.np.core.channel.AbstractChannelData;
import fr.quariria.np.core.channel.MapSizeLimit;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
public class PropertiesChannelData extends AbstractChannelData {

    @MapSizeLimit(sizeLimit = 128, byteElementLimit = 512)
    private Map<String, String> properties = new HashMap<>();

    public <T> Optional<T> getProperty(PropertyKey<T> key) {
        // An absent key gives an empty Optional, and the decoder is not called.
        return Optional.ofNullable(properties.get(key.key())).map(key::decode);
    }

    public <T> PropertiesChannelData setProperty(PropertyKey<T> key, T value) {
        properties.put(key.key(), key.encode(value));
        return this;
    }

}
