/*
 * Integration test of the npcore command tree, run on a TestServer started once for the whole
 * class, with a give command registered next to the core commands. All tests share that server,
 * its config files, joined players and the custom block cache, so each test uses its own player
 * names and block coordinates. Commands run as the console or a player types them. Output comes
 * back as Adventure components and is checked as plain text, click commands and line counts.
 * Direct calls into CustomBlockManager and MainCommand are wrapped in server.sync.
 */
package fr.quariria.core.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.quariria.core.plugin.command.AbstractCommand;
import fr.quariria.core.plugin.command.AllowSender;
import fr.quariria.core.plugin.command.ArgumentsCommand;
import fr.quariria.core.plugin.command.ArgumentsCommandType;
import fr.quariria.core.plugin.command.CommandRegister;
import fr.quariria.core.plugin.command.MainCommand;
import fr.quariria.core.plugin.customblock.CustomBlockManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The /npcore command as the console and players type it, on a freshly enabled plug-in.
 */
class CommandsTest {

    private static TestServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start(null);
        // A project plug-in's command without permission, with player and material arguments.
        CommandRegister.registerCommand(new AbstractCommand("npcore", List.of("give"), List.of(
                new ArgumentsCommand("player", ArgumentsCommandType.REQUIRED, Player.class),
                new ArgumentsCommand("material", ArgumentsCommandType.REQUIRED, Material.class)), null, AllowSender.ALL) {
            @Override
            public boolean execute(final CommandSender sender, final Command command, final String label, final String[] args) {
                // The body does nothing: only the declared arguments matter, for help paging and
                // for the player and material tab completion tested below.
                return true;
            }
        }, NPCorePlugin.INSTANCE);
    }

    @Test
    void enableWritesTheCommentedConfigAndCopiesTheLanguages() throws Exception {
        // A relative path, resolved like NPCorePlugin.PLUGIN_DIRECTORY against the working folder.
        final String config = Files.readString(Path.of("plugins/QuaririaProject/core-config.yml"));
        assertTrue(config.contains("# Default language used by all np plugin (e.g. en, fr)"), config);
        // Both forms are accepted, whether or not the YAML writer quotes the value.
        assertTrue(config.contains("language: \"en\"") || config.contains("language: en"), config);
        // Languages are copied into a folder named after the plug-in class.
        assertTrue(Files.exists(Path.of("plugins/QuaririaProject/language/NPCorePlugin/messages_fr.json")));
    }

    @Test
    void helpPagesTheCommandsTheSenderMayUse() {
        final List<Component> page1 = server.run(server.console(), "npcore help");
        // Seven lines for the console; the last one is the footer, whose only click asks for page
        // 2.
        assertEquals(7, page1.size());
        assertTrue(TestServer.plain(page1.get(1)).contains("plugins"));
        assertEquals(List.of("/npcore help 2"), TestServer.clicks(page1.get(6)));
        // Bare npcore prints the same text as help page 1.
        assertEquals(TestServer.plainAll(page1), TestServer.plainAll(server.run(server.console(), "npcore")));

        final List<Component> page2 = server.run(server.console(), "npcore help 2");
        // Page 2 has three lines: give is second, and the footer links back to page 1.
        assertEquals(3, page2.size());
        assertTrue(TestServer.plain(page2.get(1)).contains("give"));
        assertEquals(List.of("/npcore help 1"), TestServer.clicks(page2.get(2)));

        final Player player = server.join("Walker");
        final List<String> playerHelp = TestServer.plainAll(server.run(player, "npcore help"));
        // Walker is not op, so his help fits one page of three lines with give second, the command
        // registered without a permission.
        assertEquals(3, playerHelp.size());
        assertTrue(playerHelp.get(1).contains("give"));
    }

    @Test
    void pluginsListsTheProjectPluginsWithTheirVersions() {
        final List<String> lines = TestServer.plainAll(server.run(server.console(), "npcore plugins"));
        // Three lines; the middle one carries NPCore and its version 1.0.0.
        assertEquals(3, lines.size());
        assertTrue(lines.get(1).contains("NPCore") && lines.get(1).contains("1.0.0"), lines.get(1));
    }

    @Test
    void writeTargetListAndRemoveACustomBlock() {
        final Player alice = server.join("Alice");
        // Op is needed: the refusals test shows a non-op player refused customblock commands for
        // permission.
        server.op("Alice");
        // Alice looks along +Z; the block ahead of her eyes is the target.
        server.teleport(alice, "world", 0.5, 64, 0.5, 0, 0);
        // Her feet are at y 64, so her eye line, about 65.6, passes through this block at y 65.
        server.setBlock("world", 0, 65, 3, Material.NOTE_BLOCK);

        // The reply names the type and the block's coordinates.
        final String written = TestServer.plain(server.run(alice, "npcore customblock write quariria:lamp").getFirst());
        assertTrue(written.contains("quariria") && written.contains("lamp") && written.contains("0") && written.contains("65"), written);
        // The write must reach the chunk's persistent data container under the manager's key, not
        // just the cache.
        assertTrue(server.sync(() -> server.world("world").getChunkAt(0, 0).getPersistentDataContainer().has(CustomBlockManager.namespacedKey)));

        final String target = String.join("\n", TestServer.plainAll(server.run(alice, "npcore customblock target")));
        assertTrue(target.contains("quariria") && target.contains("lamp") && target.contains("world"), target);

        final List<Component> chunk = server.run(alice, "npcore customblock chunk");
        // Index 2 is the first entry, after the header and info lines, as in
        // chunkListsEightEntriesAPage.
        final Component entry = chunk.get(2);
        assertTrue(TestServer.plain(entry).contains("lamp"));
        // The entry's click runs remove with the block's own coordinates.
        assertTrue(TestServer.clicks(entry).contains("/npcore customblock remove 0 65 3"));

        server.run(alice, "npcore customblock remove 0 65 3");
        final String after = TestServer.plain(server.run(alice, "npcore customblock target").getFirst());
        // Once removed, target reports the plain block, NOTE_BLOCK, with no custom type.
        assertTrue(after.contains("NOTE_BLOCK"), after);
    }

    @Test
    void writeKeepsTheBlocksTheChunkPersistedBeforeTheCache() {
        final World world = server.world("world");
        server.sync(() -> TestServer.write(world, 40, 60, 40, "quariria", "old"));
        // As after a restart: the chunk keeps its data, the cache starts empty.
        server.sync(() -> { CustomBlockManager.chunkKeyCustomBlockDataMap.clear(); return null; });
        server.sync(() -> TestServer.write(world, 41, 60, 40, "quariria", "new"));
        server.sync(() -> { CustomBlockManager.chunkKeyCustomBlockDataMap.clear(); return null; });
        // Both blocks sit in chunk (2,2), since 40 >> 4 = 41 >> 4 = 2. Reading after the cache is
        // cleared again shows the second write merged with the persisted first one, in write
        // order, instead of replacing it.
        assertEquals(List.of("old", "new"), server.sync(() -> CustomBlockManager.getBlockDataList(world.getChunkAt(2, 2)).stream()
                .map(data -> data.getType().getId()).toList()));
    }

    @Test
    void theMatchingCommandWithTheMostSubCommandsRuns() {
        // A fresh MainCommand, not the registered one, so these two test commands do not reach the
        // other tests.
        final MainCommand mainCommand = new MainCommand(NPCorePlugin.INSTANCE);
        final List<String> ran = new ArrayList<>();
        for (final List<String> subCommands : List.of(List.of("tool"), List.of("tool", "reset"))) {
            mainCommand.getCommands().add(new AbstractCommand("npcore", subCommands, List.of(), null, AllowSender.ALL) {
                @Override
                public boolean execute(final CommandSender sender, final Command command, final String label, final String[] args) {
                    return ran.add(String.join(" ", subCommands));
                }
            });
        }
        final Command npcore = NPCorePlugin.INSTANCE.getCommand("npcore");
        server.sync(() -> mainCommand.onCommand(server.console(), npcore, "npcore", new String[]{"tool", "reset"}));
        server.sync(() -> mainCommand.onCommand(server.console(), npcore, "npcore", new String[]{"tool", "list"}));
        // "tool reset" matches both commands and the two-word one runs; "tool list" matches only
        // the one-word command.
        assertEquals(List.of("tool reset", "tool"), ran);
    }

    @Test
    void chunkListsEightEntriesAPage() {
        final Player lister = server.join("Lister");
        server.op("Lister");
        server.sync(() -> {
            // Nine blocks at x 20 to 28, all in chunk (1,1) since 20 >> 4 = 28 >> 4 = 1: one more
            // than a page of eight.
            for (int i = 0; i < 9; i++) {
                TestServer.write(server.world("world"), 20 + i, 60, 20, "quariria", "tile" + i);
            }
            return null;
        });
        server.teleport(lister, "world", 20, 64, 20, 0, 0);
        final List<Component> page1 = server.run(lister, "npcore customblock chunk");
        // Header, info, eight entries, footer.
        assertEquals(11, page1.size());
        // Only clicks leading to another chunk page are kept; the footer's one such click goes to
        // page 2.
        assertEquals(List.of("/npcore customblock chunk 2"), TestServer.clicks(page1.get(10)).stream().filter(c -> c.contains("chunk")).toList());
        // Page 2: header, info, the ninth entry and footer.
        assertEquals(4, server.run(lister, "npcore customblock chunk 2").size());
    }

    @Test
    void refusals() {
        final Player bob = server.join("Bob");
        // Nothing in sight there.
        server.teleport(bob, "world", -500, 64, -500, 0, 0);
        assertEquals(server.text("unknow-command", bob), server.lastText(bob, "npcore nothing"));
        // Bob is not op yet, so target is refused for permission; the console is refused as a
        // sender.
        assertEquals(server.text("permission", bob), server.lastText(bob, "npcore customblock target"));
        assertEquals(server.text("sender-not-allowed", null), server.lastText(server.console(), "npcore customblock target"));

        server.op("Bob");
        // With its argument missing, write replies with its syntax line.
        final String syntax = server.lastText(bob, "npcore customblock write");
        assertTrue(syntax.contains("/npcore customblock write") && syntax.contains("<namespace:id>"), syntax);
        // An id without a namespace is refused with a message quoting the input.
        assertTrue(server.lastText(bob, "npcore customblock write lamp").contains("lamp"));
        // The syntax is valid, but at -500, -500 Bob looks at no block.
        assertEquals(server.text("customblock.target.not-looking", bob), server.lastText(bob, "npcore customblock write quariria:lamp"));
        // A coordinate that is not a number is reported as a missing argument.
        assertEquals(server.text("missing-arg", bob), server.lastText(bob, "npcore customblock remove 1 two 3"));
    }

    @Test
    void tabCompletion() {
        server.join("Tabby");
        server.op("Tabby");
        final Player tabby = server.player("Tabby");
        // Suggestions come back in alphabetical order; give appears because it was registered on
        // the same npcore command.
        assertEquals(List.of("customblock", "give", "help", "plugins"), server.tab(tabby, "npcore "));
        assertEquals(List.of("chunk", "remove", "target", "write"), server.tab(tabby, "npcore customblock "));
        assertEquals(List.of("1", "10", "100"), server.tab(tabby, "npcore plugins "));
        assertEquals(List.of("Tabby"), server.tab(tabby, "npcore give Ta"));
        // Material names are suggested in lower case and matched by prefix.
        assertEquals(List.of("note_block"), server.tab(tabby, "npcore give Tabby note"));
    }
}
