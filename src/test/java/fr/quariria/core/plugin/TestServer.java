/*
 * Wraps a StandInServer for the plug-in tests. start empties plugins/, writes the requested files,
 * loads the plug-in from the folder or jar its classes come from, enables it and settles before
 * handing out the wrapper. join, quit, teleport, setBlock, run, sync and sendPluginMessage call
 * the server's settle before returning; op, unloadChunk, unloadWorld and axiomEdit do not. Static
 * helpers turn Adventure components into plain text or click values, and write records a custom
 * block through CustomBlockManager.
 */
package fr.quariria.core.plugin;

import fr.quariria.core.plugin.customblock.CustomBlockManager;
import fr.quariria.core.plugin.utils.ComponentUtils;
import fr.quariria.np.core.channel.customblock.CustomBlockChannelData;
import fr.quariria.np.core.channel.customblock.CustomBlockData;
import fr.quariria.np.core.channel.customblock.CustomBlockOperation;
import fr.quariria.np.core.channel.customblock.CustomBlockType;
import fr.quariria.np.core.utils.I18nHelper;
import fr.quariria.standin.StandInServer;
import fr.quariria.standin.entity.PlayerImpl;
import fr.quariria.standin.entity.PluginMessage;
import fr.quariria.standin.entity.SenderImpl;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The stand-in server of stubs/ with the plug-in loaded from its class folder and enabled, as the server
 * loads it from plugins/, and the calls the tests make on it. One per test JVM: the plug-in keeps static state.
 */
final class TestServer {

    private final StandInServer server;

    /**
     * Private: the only instances are the ones start builds, after the plug-in has been enabled.
     */
    private TestServer(final StandInServer server) {
        this.server = server;
    }

    /**
     * Starts on a clean plugins/ folder holding only the given files, with the given host plug-ins enabled.
     */
    static TestServer start(final Map<String, String> files, final String... hosts) {
        try {
            final Path plugins = Path.of("plugins");
            if (Files.exists(plugins)) {
                try (Stream<Path> paths = Files.walk(plugins)) {
                    // Sorting the walked paths in reverse puts every file and subfolder before its
                    // parent, so each directory is already empty when Files.delete reaches it, and
                    // plugins itself goes last.
                    for (final Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                        Files.delete(path);
                    }
                }
            }
            // A null map counts as no files, which is what WorldTest passes. Each key is a path
            // relative to the working directory and needs a parent folder, since getParent gives
            // null for a bare file name.
            for (final Map.Entry<String, String> file : (files == null ? Map.<String, String>of() : files).entrySet()) {
                Files.createDirectories(Path.of(file.getKey()).getParent());
                Files.writeString(Path.of(file.getKey()), file.getValue());
            }
            // Set.of refuses a host name given twice, so each host must be passed once; no hosts
            // gives an empty set.
            final StandInServer server = StandInServer.start(Set.of(hosts));
            // The code source location of NPCorePlugin is where its compiled classes were loaded
            // from; going through toURI turns percent-encoded characters back into a real path.
            server.loadPlugin(Path.of(NPCorePlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
            server.enablePlugins();
            server.settle();
            return new TestServer(server);
        } catch (final IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    <T> T sync(final Callable<T> work) {
        // The work runs through onMain and its result is returned only after settle; WorldTest
        // loads worlds this way.
        final T result = server.onMain(work);
        server.settle();
        return result;
    }

    void stop() {
        server.stop();
    }

    World world(final String name) {
        return server.world(name);
    }

    CommandSender console() {
        return server.console();
    }

    Player join(final String name) {
        // Players joined without a locale get Locale.US.
        return join(name, Locale.US);
    }

    Player join(final String name, final Locale locale) {
        final Player player = server.join(name, locale);
        server.settle();
        return player;
    }

    Player player(final String name) {
        return server.player(name);
    }

    void quit(final String name) {
        server.quit(name);
        server.settle();
    }

    void op(final String name) {
        server.op(name);
    }

    void teleport(final Player player, final String world, final double x, final double y, final double z, final float yaw, final float pitch) {
        server.teleport(player, new Location(server.world(world), x, y, z, yaw, pitch));
        server.settle();
    }

    void setBlock(final String world, final int x, final int y, final int z, final Material material) {
        server.setBlock(server.world(world), x, y, z, material);
        server.settle();
    }

    void unloadChunk(final String world, final int chunkX, final int chunkZ) {
        server.unloadChunk(server.world(world), chunkX, chunkZ);
    }

    void unloadWorld(final String name) {
        server.unloadWorld(name);
    }

    /**
     * What the sender receives while the command line runs, and what it schedules.
     */
    List<Component> run(final CommandSender sender, final String line) {
        // Only SenderImpl senders work here; any other CommandSender makes the cast fail.
        final SenderImpl receiver = (SenderImpl) sender;
        // The count before dispatch marks where this command's messages start: with 3 messages
        // before and 5 after, run returns elements 3 and 4, copied so that later messages don't
        // change the returned list.
        final int before = receiver.receivedComponents().size();
        server.dispatch(sender, line);
        server.settle();
        final List<Component> received = receiver.receivedComponents();
        return new ArrayList<>(received.subList(before, received.size()));
    }

    String lastText(final CommandSender sender, final String line) {
        // If the command sent nothing, getLast on the empty list throws NoSuchElementException.
        return plain(run(sender, line).getLast());
    }

    List<String> tab(final CommandSender sender, final String line) {
        return server.tabComplete(sender, line);
    }

    /**
     * The text of a core key in the language the plug-in picks for that player (null: the server's).
     */
    String text(final String key, final Player player) {
        // The key is prefixed, so text("x", player) looks up quariria-project.plugin-core.x in the
        // locale ComponentUtils resolves for that player.
        return I18nHelper.translate("quariria-project.plugin-core." + key, ComponentUtils.resolveLocale(player));
    }

    void sendPluginMessage(final Player player, final String channel, final byte[] message) {
        server.sendPluginMessage(player, channel, message);
        server.settle();
    }

    List<byte[]> pluginMessages(final Player player, final String channel) {
        // Only PlayerImpl players work; the messages are filtered by channel name and reduced to
        // their raw bytes.
        return ((PlayerImpl) player).pluginMessages().stream()
                .filter(message -> message.channel().equals(channel))
                .map(PluginMessage::data)
                .toList();
    }

    Component kickMessage(final Player player) {
        return ((PlayerImpl) player).kickMessage();
    }

    void axiomEdit(final Player player) {
        server.axiomEdit(player);
    }

    /**
     * Records a custom block as the plug-in's commands and hooks do.
     */
    static Void write(final World world, final int x, final int y, final int z, final String namespace, final String id) {
        // Builds one batch with refresh off and a single ADD entry at x, y, z whose type is
        // namespace:id.
        CustomBlockManager.editCustomBlockData(world, new CustomBlockChannelData().setRefresh(false).setCustomBlockData(List.of(
                new CustomBlockData().setOperation(CustomBlockOperation.ADD).setX(x).setY(y).setZ(z)
                        .setType(CustomBlockType.of(namespace, id)))));
        // Returning null as Void lets a test hand this call to sync as a Callable, e.g.
        // server.sync(() -> write(...)).
        return null;
    }

    static String plain(final Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    static List<String> plainAll(final List<Component> components) {
        return components.stream().map(TestServer::plain).toList();
    }

    /**
     * The values of the click events in a component and its children, in order.
     */
    static List<String> clicks(final Component component) {
        final List<String> result = new ArrayList<>();
        // Depth first: the component's own click comes first, then each child's whole subtree
        // before the next child.
        if (component.clickEvent() != null) {
            result.add(component.clickEvent().value());
        }
        component.children().forEach(child -> result.addAll(clicks(child)));
        return result;
    }
}
