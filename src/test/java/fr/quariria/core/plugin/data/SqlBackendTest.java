package fr.quariria.core.plugin.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs against the MariaDB server that scripts/mariadb.sh starts on localhost with
 * CoreSqlConfig's default database and user. No plug-in is enabled: the backend and the manager
 * are built directly.
 */
class SqlBackendTest {

    private final CoreSqlConfig config = new CoreSqlConfig();

    private SqlBackend backend;
    private PlayerCoreManager manager;
    private UUID uuid;

    /** A table created by a test with its own manager path, dropped after the test. */
    private String extraTable;

    @BeforeEach
    void setUp() {
        backend = new SqlBackend(config);
        manager = new PlayerCoreManager();
        // A fresh id, so rows written by other tests in the shared PlayerCore table are not
        // touched.
        uuid = UUID.randomUUID();
    }

    @AfterEach
    void tearDown() throws SQLException {
        try (Connection connection = connect()) {
            if (tableExists(connection, SqlBackend.tableName(manager))) {
                try (PreparedStatement statement = connection.prepareStatement("DELETE FROM `PlayerCore` WHERE `id` = ?")) {
                    statement.setString(1, uuid.toString());
                    statement.executeUpdate();
                }
            }
            if (extraTable != null) {
                try (Statement statement = connection.createStatement()) {
                    statement.executeUpdate("DROP TABLE IF EXISTS `" + extraTable + "`");
                }
            }
        }
    }

    @Test
    void playerCoreDataIsSavedLoadedBackAndDeleted() throws Exception {
        PlayerCoreData data = new PlayerCoreData().setLastLogin(1_700_000_000_000L).setLastLogout(1_700_000_360_000L);
        data.setUniqueDataId(uuid);

        backend.save(manager, data);

        assertEquals("PlayerCore", SqlBackend.tableName(manager));
        assertEquals(1, countRows(uuid));

        Map<UUID, PlayerCoreData> loaded = backend.loadAll(manager);
        PlayerCoreData read = loaded.get(uuid);
        assertNotNull(read, "the saved row is loaded back under its unique id");
        assertInstanceOf(PlayerCoreData.class, read);
        assertEquals(uuid, read.getUniqueDataId());
        assertEquals(1_700_000_000_000L, read.getLastLogin());
        assertEquals(1_700_000_360_000L, read.getLastLogout());

        // A second save of the same id replaces the row instead of adding one.
        data.setLastLogin(1_800_000_000_000L);
        backend.save(manager, data);
        assertEquals(1, countRows(uuid));
        assertEquals(1_800_000_000_000L, backend.loadAll(manager).get(uuid).getLastLogin());

        // A fresh backend (as after a restart) reads the same row.
        assertEquals(1_800_000_000_000L, new SqlBackend(config).loadAll(new PlayerCoreManager()).get(uuid).getLastLogin());

        backend.delete(manager, uuid);

        assertEquals(0, countRows(uuid));
        assertFalse(backend.loadAll(manager).containsKey(uuid));

        // Deleting an id that has no row is not an error.
        backend.delete(manager, uuid);
    }

    @Test
    void tableIsNamedFromASanitizedPathAndCreatedWhenMissing() throws Exception {
        String suffix = uuid.toString().substring(0, 8);
        PlayerCoreManager otherManager = new PlayerCoreManager() {
            @Override
            public String getPath() {
                return "test/sql-backend." + suffix;
            }
        };
        extraTable = "test_sql_backend_" + suffix;
        assertEquals(extraTable, SqlBackend.tableName(otherManager));

        try (Connection connection = connect()) {
            assertFalse(tableExists(connection, extraTable));
        }

        // Loading a manager whose table is missing creates it and returns an empty, mutable map.
        Map<UUID, PlayerCoreData> loaded = backend.loadAll(otherManager);
        assertTrue(loaded.isEmpty());
        loaded.put(uuid, new PlayerCoreData());

        try (Connection connection = connect()) {
            assertTrue(tableExists(connection, extraTable));
        }

        // A row saved through this manager lands in its own table, not in PlayerCore.
        PlayerCoreData data = new PlayerCoreData().setLastLogin(42L);
        data.setUniqueDataId(uuid);
        backend.save(otherManager, data);
        assertEquals(42L, backend.loadAll(otherManager).get(uuid).getLastLogin());
        assertNull(backend.loadAll(manager).get(uuid), "another manager's table is separate");
    }

    private Connection connect() throws SQLException {
        return DriverManager.getConnection(
                "jdbc:mariadb://" + config.getHost() + ":" + config.getPort() + "/" + config.getDatabase(),
                config.getUser(), config.getPassword());
    }

    private boolean tableExists(Connection connection, String table) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT COUNT(*) FROM information_schema.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?")) {
            statement.setString(1, config.getDatabase());
            statement.setString(2, table);
            try (ResultSet resultSet = statement.executeQuery()) {
                resultSet.next();
                return resultSet.getInt(1) > 0;
            }
        }
    }

    private int countRows(UUID id) throws SQLException {
        try (Connection connection = connect();
             PreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM `PlayerCore` WHERE `id` = ?")) {
            statement.setString(1, id.toString());
            try (ResultSet resultSet = statement.executeQuery()) {
                resultSet.next();
                return resultSet.getInt(1);
            }
        }
    }
}
