/*
 * Runs with AxiomPaper enabled and with a carrier strategy under which "stale" custom blocks sit
 * on note blocks. Joining and quitting store login and logout times in the player's YAML file. A
 * client handshake is simulated by a properties message that carries a mod version: a matching
 * version gets a reply, another version gets a kick. Custom blocks written into world data are
 * expected to reach mod players as customblock messages when a chunk loads or an edit happens.
 * Entries whose block is no longer a carrier are expected to be dropped when their chunk loads or
 * after an Axiom edit.
 */
package fr.quariria.core.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.quariria.core.plugin.customblock.CustomBlockCarrierRegistry;
import fr.quariria.core.plugin.customblock.CustomBlockCarrierStrategy;
import fr.quariria.core.plugin.customblock.CustomBlockManager;
import fr.quariria.core.plugin.data.DataManager;
import fr.quariria.core.plugin.data.PlayerCoreData;
import fr.quariria.core.plugin.data.PlayerCoreManager;
import fr.quariria.core.plugin.mod.ModModule;
import fr.quariria.core.plugin.mod.PropertiesRegistry;
import fr.quariria.np.core.CoreConstants;
import fr.quariria.np.core.channel.customblock.CustomBlockChannelData;
import fr.quariria.np.core.channel.customblock.CustomBlockData;
import fr.quariria.np.core.channel.customblock.CustomBlockOperation;
import fr.quariria.np.core.channel.customblock.CustomBlockType;
import fr.quariria.np.core.channel.properties.CoreProperties;
import fr.quariria.np.core.channel.properties.PropertiesChannelData;
import fr.quariria.np.core.channel.properties.PropertyKey;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Players joining and quitting, the client mod's handshake and the custom-block sync, with AxiomPaper enabled.
 */
class PlayerModTest {

    /**
     * The handshake channel, used for both the client's hello and the server's reply.
     */
    private static final String PROPERTIES = "quariria:properties";
    private static final String CUSTOM_BLOCK = "quariria:customblock";

    private static TestServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start(null, "AxiomPaper");
        // A game plug-in's carrier strategy: "stale" blocks sit on note blocks.
        CustomBlockCarrierRegistry.register(new CustomBlockCarrierStrategy() {
            @Override
            public String namespace() {
                return "stale";
            }

            @Override
            public Set<Material> carrierMaterials() {
                // Only note blocks count as carriers here, so a stale entry over stone is expected
                // to be removed once it is checked.
                return Set.of(Material.NOTE_BLOCK);
            }

            @Override
            public Material resolveCarrierMaterial(final CustomBlockType type) {
                return Material.NOTE_BLOCK;
            }
        });
    }

    @Test
    void joinAndQuitAreStored() throws Exception {
        final Player player = server.join("Timer");
        final UUID uuid = player.getUniqueId();
        final PlayerCoreManager manager = DataManager.getManager(PlayerCoreData.class);
        final Path file = Path.of("plugins/QuaririaProject/PlayerCore/" + uuid + ".yml");
        // The file must already hold the login time the manager reports, so the join itself is
        // expected to save it.
        assertTrue(Files.readString(file).contains("lastLogin: " + manager.getData(uuid).getLastLogin()));
        assertTrue(manager.getData(uuid).getLastLogin() > 0);
        // Before the quit, the false variant must give the duration.unknown text and the true
        // variant must not.
        assertNotEquals(server.text("duration.unknown", null), TestServer.plain(manager.getFormattedSince(uuid, true, null)));
        assertEquals(server.text("duration.unknown", null), TestServer.plain(manager.getFormattedSince(uuid, false, null)));

        server.quit("Timer");
        assertTrue(manager.getData(uuid).getLastLogout() > 0);
        assertTrue(Files.readString(file).contains("lastLogout: " + manager.getData(uuid).getLastLogout()));
    }

    @Test
    void acceptedHandshakeRepliesAndSendsTheBlocksAround() {
        // The property is registered before the join, so the reply can carry a value computed from
        // the player.
        PropertiesRegistry.register(PropertyKey.ofString("test.name"), Player::getName);
        final Player player = server.join("Modder");
        // 600.5 lies in chunk 37,37 (600 / 16 = 37.5, rounded down), the same chunk as the lamp
        // written at 602,60,602.
        server.teleport(player, "world", 600.5, 64, 600.5, 0, 0);
        server.sync(() -> TestServer.write(server.world("world"), 602, 60, 602, "quariria", "lamp"));

        server.sendPluginMessage(player, PROPERTIES, hello(NPCorePlugin.INSTANCE.getModVersion().orElseThrow()));

        final List<byte[]> replies = server.pluginMessages(player, PROPERTIES);
        // An accepted handshake is expected to get exactly one properties reply.
        assertEquals(1, replies.size());
        final PropertiesChannelData reply = new PropertiesChannelData();
        reply.deserialize(replies.getFirst());
        assertEquals(Locale.ENGLISH, reply.getProperty(CoreProperties.SERVER_LOCALE).orElseThrow());
        assertEquals(List.of(CoreConstants.PLUGIN_NAME), reply.getProperty(CoreProperties.PLUGINS).orElseThrow());
        assertEquals("Modder", reply.getProperty(PropertyKey.ofString("test.name")).orElseThrow());
        assertTrue(ModModule.hasMod(player.getUniqueId(), CoreConstants.MOD_ID));

        // The last customblock message is expected to be a refresh for the area around the player,
        // including the lamp at x 602.
        final CustomBlockChannelData blocks = decode(server.pluginMessages(player, CUSTOM_BLOCK).getLast());
        assertTrue(blocks.isRefresh());
        assertTrue(blocks.getCustomBlockData().stream().anyMatch(data -> data.getX() == 602 && data.getType().equals(CustomBlockType.of("quariria", "lamp"))));
    }

    @Test
    void differentModVersionIsKickedWithTheList() {
        final Player player = server.join("Outdated");
        // 0.0.1 differs from the plugin's mod version, so the player is expected to be kicked with
        // a message naming the mod and both versions, and to get no properties reply.
        server.sendPluginMessage(player, PROPERTIES, hello("0.0.1"));

        final String kick = TestServer.plain(server.kickMessage(player));
        assertTrue(kick.contains(CoreConstants.MOD_ID) && kick.contains("0.0.1") && kick.contains(NPCorePlugin.INSTANCE.getModVersion().orElseThrow()), kick);
        assertFalse(ModModule.getPlayersWithMod().contains(player.getUniqueId()));
        assertTrue(server.pluginMessages(player, PROPERTIES).isEmpty());
    }

    @Test
    void chunkLoadSendsTheStoredBlocksInBatches() {
        final Player player = modPlayer("Batcher");
        // 2500 entries in one chunk that no one sees yet.
        server.sync(() -> {
            final List<CustomBlockData> entries = new java.util.ArrayList<>();
            // i % 16 gives x 1600..1615, (i / 16) % 16 gives z 1600..1615, and i / 256 gives y
            // 0..9, so every position is distinct. For example, i = 2499 gives x 1603, y 9, z
            // 1612. All 2500 entries fall in chunk 100,100.
            for (int i = 0; i < 2500; i++) {
                entries.add(new CustomBlockData().setOperation(CustomBlockOperation.ADD)
                        .setX(1600 + i % 16).setY(i / 256).setZ(1600 + (i / 16) % 16).setType(CustomBlockType.of("quariria", "tile")));
            }
            // The data is stored while no mod player is near chunk 100,100.
            CustomBlockManager.editCustomBlockData(server.world("world"),
                    new CustomBlockChannelData().setRefresh(false).setCustomBlockData(entries));
            return null;
        });
        // Earlier messages are counted so that only those caused by the teleport are decoded.
        final int before = server.pluginMessages(player, CUSTOM_BLOCK).size();

        // 1608 lies in chunk 100, so the teleport loads the chunk holding the 2500 entries.
        server.teleport(player, "world", 1608, 64, 1608, 0, 0);

        final List<CustomBlockChannelData> sent = server.pluginMessages(player, CUSTOM_BLOCK).stream().skip(before).map(PlayerModTest::decode).toList();
        // 2500 entries are expected in batches of 1000, 1000 and 500, with only the last batch
        // flagged as refresh.
        assertEquals(List.of(1000, 1000, 500), sent.stream().map(data -> data.getCustomBlockData().size()).toList());
        assertEquals(List.of(false, false, true), sent.stream().map(CustomBlockChannelData::isRefresh).toList());
    }

    @Test
    void editsAreSentToTheModPlayersWhoSeeTheChunk() {
        final Player player = modPlayer("Watcher");
        // 2400.5 and the write at 2402 both fall in chunk 150,150, which this player now sees.
        server.teleport(player, "world", 2400.5, 64, 2400.5, 0, 0);
        final int before = server.pluginMessages(player, CUSTOM_BLOCK).size();
        server.sync(() -> TestServer.write(server.world("world"), 2402, 60, 2402, "quariria", "lamp"));

        // The first message after the count must be the single edit, sent as ADD without refresh.
        final CustomBlockChannelData sent = decode(server.pluginMessages(player, CUSTOM_BLOCK).get(before));
        assertEquals(CustomBlockOperation.ADD, sent.getCustomBlockData().getFirst().getOperation());
        assertFalse(sent.isRefresh());
    }

    @Test
    void staleEntriesAreRemovedWhenTheirChunkLoads() {
        // Both positions lie in chunk -100,-100 (-1599 / 16 rounds down to -100). The note block
        // carries "kept", while stone is no carrier, so "gone" becomes stale.
        server.setBlock("world", -1600, 60, -1600, Material.NOTE_BLOCK);
        server.setBlock("world", -1599, 60, -1600, Material.STONE);
        server.sync(() -> {
            TestServer.write(server.world("world"), -1600, 60, -1600, "stale", "kept");
            TestServer.write(server.world("world"), -1599, 60, -1600, "stale", "gone");
            return null;
        });
        // Both entries are stored while the chunk stays loaded; removal is expected only on the
        // next load.
        assertEquals(List.of("kept", "gone"), idsIn(-100, -100));
        server.unloadChunk("world", -100, -100);

        // A new player teleported to -1592 loads chunk -100,-100 again, which triggers the check.
        server.teleport(server.join("Loader"), "world", -1592, 64, -1592, 0, 0);

        assertEquals(List.of("kept"), idsIn(-100, -100));
    }

    @Test
    void axiomEditRevalidatesTheChunksAroundThePlayerLater() throws Exception {
        final Player player = server.join("Builder");
        server.teleport(player, "world", 3000, 64, 3000, 0, 0);
        // The entry is written while the note block stands at 3001,60,3001 in chunk 187,187. The
        // block is then turned to stone, so the entry becomes stale.
        server.setBlock("world", 3001, 60, 3001, Material.NOTE_BLOCK);
        server.sync(() -> TestServer.write(server.world("world"), 3001, 60, 3001, "stale", "lamp"));
        server.setBlock("world", 3001, 60, 3001, Material.STONE);

        server.axiomEdit(player);
        Thread.sleep(1000);
        // One second after the Axiom edit the entry must still exist, because the check is
        // expected to run later.
        assertEquals(List.of("lamp"), idsIn(187, 187));
        // The loop polls for up to 8 seconds until the delayed check removes the entry.
        final long deadline = System.currentTimeMillis() + 8000;
        while (!idsIn(187, 187).isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
        assertEquals(List.of(), idsIn(187, 187));
    }

    private static List<String> idsIn(final int chunkX, final int chunkZ) {
        // Reads the entries stored for one chunk of "world" inside server.sync and keeps only
        // their ids, in stored order.
        return server.sync(() -> CustomBlockManager.getBlockDataList(server.world("world").getChunkAt(chunkX, chunkZ)).stream()
                .map(data -> data.getType().getId()).toList());
    }

    /**
     * Joins a player and completes an accepted handshake; getFirst fails if no reply came back.
     */
    private static Player modPlayer(final String name) {
        final Player player = server.join(name);
        server.sendPluginMessage(player, PROPERTIES, hello(NPCorePlugin.INSTANCE.getModVersion().orElseThrow()));
        assertNotNull(server.pluginMessages(player, PROPERTIES).getFirst());
        return player;
    }

    private static byte[] hello(final String modVersion) {
        // The client's hello: a properties message with the given version under the key for the
        // core mod's id.
        return new PropertiesChannelData().setProperty(CoreProperties.modVersion(CoreConstants.MOD_ID), modVersion).serialize();
    }

    private static CustomBlockChannelData decode(final byte[] bytes) {
        final CustomBlockChannelData data = new CustomBlockChannelData();
        data.deserialize(bytes);
        return data;
    }
}
