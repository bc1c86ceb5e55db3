// Stand-in server: a plug-in message a player received (channel and bytes).
package fr.quariria.standin.entity;

import java.util.HexFormat;

public record PluginMessage(String channel, byte[] data) {
    public String hex() { return HexFormat.of().formatHex(data); }

    @Override
    public String toString() { return channel + " " + hex(); }
}
