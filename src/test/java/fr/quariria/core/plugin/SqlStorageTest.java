/*
 * Starts one TestServer whose core-config.yml turns SQL storage on and joins a player. It then
 * reads the player table back through a new SqlBackend and PlayerCoreManager, so the check sees
 * the stored row and not the plug-in's memory. It also checks that no per-player YAML file was
 * written for that join.
 */
package fr.quariria.core.plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.quariria.core.plugin.data.CoreSqlConfig;
import fr.quariria.core.plugin.data.PlayerCoreManager;
import fr.quariria.core.plugin.data.SqlBackend;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A server whose core-config.yml sets useSql, against the local MariaDB of scripts/mariadb.sh.
 */
class SqlStorageTest {

    private static TestServer server;

    @BeforeAll
    static void start() {
        // TestServer.start empties plugins/ first, so this config file is the only file present
        // when the plug-in enables.
        server = TestServer.start(Map.of("plugins/QuaririaProject/core-config.yml", "language: \"en\"\nuseSql: true\n"));
    }

    @Test
    void aJoinIsStoredInTheDatabase() throws Exception {
        final UUID uuid = server.join("Sequel").getUniqueId();
        assertTrue(new SqlBackend(new CoreSqlConfig()).loadAll(new PlayerCoreManager()).get(uuid).getLastLogin() > 0);
        assertFalse(Files.exists(Path.of("plugins/QuaririaProject/PlayerCore/" + uuid + ".yml")));
    }
}
