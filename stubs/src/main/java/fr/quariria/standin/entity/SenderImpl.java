// Stand-in server: what the console and players share: they record every message they receive and print it.
package fr.quariria.standin.entity;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import fr.quariria.standin.Output;
import fr.quariria.standin.ServerImpl;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.translation.GlobalTranslator;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public abstract class SenderImpl implements CommandSender {
    static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    protected final ServerImpl server;
    private final List<Component> received = new CopyOnWriteArrayList<>();
    private final List<String> receivedTexts = new CopyOnWriteArrayList<>();
    private final Spigot spigot = new Spigot() {
        @Override
        public void sendMessage(BaseComponent... components) {
            SenderImpl.this.sendMessage(GsonComponentSerializer.gson().deserialize(ComponentSerializer.toString(components)));
        }
    };

    protected SenderImpl(ServerImpl server) {
        this.server = server;
    }

    /** The locale messages are rendered in (as Paper renders translatable components for the receiver). */
    protected abstract Locale renderLocale();

    /** The prefix of the printed lines, e.g. "Alice: ". */
    protected abstract String printPrefix();

    /** Renders a component as the receiver would read it: translated for its locale, then plain text. */
    public String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(GlobalTranslator.render(component, renderLocale()));
    }

    @Override
    public void sendMessage(Component message) {
        String text = plain(message);
        received.add(message);
        receivedTexts.add(text);
        Output.print(printPrefix(), text);
    }

    @Override
    public void sendMessage(String message) { sendMessage(LEGACY.deserialize(message)); }

    @Override
    public Spigot spigot() { return spigot; }

    @Override
    public Server getServer() { return server; }

    /** Recording: every component received, in order. */
    public List<Component> receivedComponents() { return List.copyOf(received); }

    /** Recording: the plain text of every message received, in order. */
    public List<String> receivedTexts() { return List.copyOf(receivedTexts); }

    /** Recording: forgets what was received so far. */
    public void clearReceived() {
        received.clear();
        receivedTexts.clear();
    }
}
