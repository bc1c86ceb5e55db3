// Stand-in server console: loads ./plugins/*.jar, enables them, then reads console lines from standard input.
package fr.quariria.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import fr.quariria.standin.entity.PlayerImpl;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * Arguments: --host Multiverse-Core,AxiomPaper (or -Dstandin.host=...), --view-distance N.
 * Lines: a plain line is a console command; special lines are join NAME [LOCALE], quit NAME, op NAME,
 * as NAME COMMAND..., tab NAME|console PARTIAL..., tp NAME WORLD X Y Z [YAW PITCH], setblock WORLD X Y Z MATERIAL,
 * message NAME CHANNEL HEX, axiom NAME, createworld NAME, unloadworld NAME, wait TICKS, stop.
 */
public final class Main {
    private final StandInServer server;

    private Main(StandInServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        Set<String> hosts = new LinkedHashSet<>(names(System.getProperty("standin.host", "")));
        int viewDistance = StandInServer.DEFAULT_VIEW_DISTANCE;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--host" -> hosts.addAll(names(args[++i]));
                case "--view-distance" -> viewDistance = Integer.parseInt(args[++i]);
                default -> {
                    if (args[i].startsWith("--host=")) hosts.addAll(names(args[i].substring(7)));
                    else throw new IllegalArgumentException("Unknown argument: " + args[i]);
                }
            }
        }
        Path plugins = Path.of("plugins");
        Files.createDirectories(plugins);
        StandInServer server = StandInServer.start(hosts, viewDistance);
        Main console = new Main(server);
        try {
            server.loadPlugins(plugins);
            server.enablePlugins();
            server.settle();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (!console.handle(line)) break;
                server.settle();
            }
        } finally {
            server.stop();
        }
        System.exit(0);
    }

    private static List<String> names(String list) {
        return Arrays.stream(list.split(",")).map(String::strip).filter(s -> !s.isEmpty()).toList();
    }

    /** Handles one line; false on stop. */
    private boolean handle(String rawLine) {
        String line = rawLine.stripLeading();
        if (line.isBlank()) return true;
        String[] words = line.strip().split("\\s+");
        try {
            // The words stop, join, quit, op, as, tab, tp, setblock, message, axiom, createworld,
            // unloadworld and wait are handled here and never dispatched, so a command with one of
            // these names can't be run from this console; on a real server op and tp are ordinary
            // console commands.
            switch (words[0]) {
                case "stop" -> {
                    return false;
                }
                case "join" -> server.join(arg(words, 1), words.length > 2 ? locale(words[2]) : Locale.US);
                case "quit" -> server.quit(arg(words, 1));
                case "op" -> server.op(arg(words, 1));
                case "as" -> server.dispatch(player(arg(words, 1)), rest(line, 2));
                case "tab" -> {
                    String who = arg(words, 1);
                    CommandSender sender = who.equals("console") ? server.console() : player(who);
                    Output.print(who + " completions: ", String.join(", ", server.tabComplete(sender, rest(rawLine.stripLeading(), 2))));
                }
                case "tp" -> {
                    World world = world(arg(words, 2));
                    server.teleport(player(arg(words, 1)), new Location(world, num(words, 3), num(words, 4), num(words, 5),
                            words.length > 7 ? (float) num(words, 6) : 0f, words.length > 7 ? (float) num(words, 7) : 0f));
                }
                case "setblock" -> server.setBlock(world(arg(words, 1)), (int) num(words, 2), (int) num(words, 3), (int) num(words, 4),
                        Material.valueOf(arg(words, 5).toUpperCase(Locale.ROOT)));
                case "message" -> server.sendPluginMessage(player(arg(words, 1)), arg(words, 2), HexFormat.of().parseHex(arg(words, 3)));
                case "axiom" -> server.axiomEdit(player(arg(words, 1)));
                case "createworld" -> server.createWorld(arg(words, 1));
                case "unloadworld" -> {
                    if (!server.unloadWorld(arg(words, 1))) Output.print("error: ", "cannot unload world " + words[1]);
                }
                case "wait" -> server.waitTicks((long) num(words, 1));
                default -> server.dispatch(server.console(), line.strip());
            }
        } catch (RuntimeException e) {
            Output.print("error: ", String.valueOf(e.getMessage()));
        }
        return true;
    }

    private static String arg(String[] words, int index) {
        if (index >= words.length) throw new IllegalArgumentException("Missing argument " + index + " for " + words[0]);
        return words[index];
    }

    private static double num(String[] words, int index) { return Double.parseDouble(arg(words, index)); }

    /** The line after its first n words, spaces inside and at the end kept. */
    private static String rest(String line, int n) {
        String remaining = line;
        for (int i = 0; i < n; i++) {
            remaining = remaining.stripLeading();
            int space = remaining.indexOf(' ');
            if (space < 0) return "";
            remaining = remaining.substring(space + 1);
        }
        return remaining;
    }

    private static Locale locale(String tag) { return Locale.forLanguageTag(tag.replace('_', '-')); }

    private PlayerImpl player(String name) {
        PlayerImpl player = server.player(name);
        if (player == null) throw new IllegalArgumentException("No online player named " + name);
        return player;
    }

    private World world(String name) {
        World world = server.world(name);
        if (world == null) throw new IllegalArgumentException("No loaded world named " + name);
        return world;
    }
}
