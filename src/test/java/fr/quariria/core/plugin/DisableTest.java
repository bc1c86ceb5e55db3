/*
 * Checks that server.stop() alone writes a record that was only marked as edited: after the stop,
 * the player's YAML file under PlayerCore must contain the logout value 4242.
 */
package fr.quariria.core.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.quariria.core.plugin.data.DataManager;
import fr.quariria.core.plugin.data.PlayerCoreData;
import fr.quariria.core.plugin.data.PlayerCoreManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Stopping the server saves the data still waiting to be saved.
 */
class DisableTest {

    @Test
    void disablingSavesThePendingData() throws Exception {
        final TestServer server = TestServer.start(null);
        final PlayerCoreManager manager = DataManager.getManager(PlayerCoreData.class);
        final UUID uuid = UUID.randomUUID();
        final PlayerCoreData data = manager.getData(uuid);
        server.sync(() -> null);
        // The edit is only marked here, and nothing saves it before the stop, so the file
        // assertion below depends on the stop writing it.
        manager.addEdited(data.setLastLogout(4242));

        server.stop();

        assertTrue(Files.readString(Path.of("plugins/QuaririaProject/PlayerCore/" + uuid + ".yml")).contains("lastLogout: 4242"));
    }
}
