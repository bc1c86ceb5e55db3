package fr.quariria.core.plugin.data;

import fr.quariria.np.core.utils.Utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import tools.jackson.core.JacksonException;

/**
 * Stores directory managers in a MariaDB or MySQL database. Each manager gets one table, named
 * from its path, with one row per data: its unique id as text and its JSON form.
 * A connection is opened for each call, so this class holds no open resources.
 */
public class SqlBackend implements IDataBackend {

    private static final Logger LOGGER = Logger.getLogger(SqlBackend.class.getName());

    /** MariaDB and MySQL refuse identifiers longer than this. */
    private static final int MAX_TABLE_NAME_LENGTH = 64;

    static {
        // Loading the class runs the driver's own registration with DriverManager. Inside a
        // plug-in, the service file of the shaded jar is not seen by DriverManager's own lookup.
        try {
            Class.forName("org.mariadb.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final CoreSqlConfig config;

    /** Tables already created by this backend, so CREATE TABLE runs once per table. */
    private final Set<String> createdTables = ConcurrentHashMap.newKeySet();

    public SqlBackend(CoreSqlConfig config) {
        this.config = config;
    }

    @Override
    public <T extends AbstractModuleData<R>, R> Map<R, T> loadAll(AbstractManager<T, R> manager) throws SQLException {
        String table = ensureTable(manager);
        Map<R, T> result = new HashMap<>();

        try (Connection connection = connect();
             PreparedStatement statement = connection.prepareStatement("SELECT `data` FROM `" + table + "`");
             ResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                // As in YamlBackend, the key is the id read back from the data itself, and an
                // unreadable row is logged and skipped.
                try {
                    T loaded = Utils.jsonMapper.readValue(resultSet.getString(1), manager.getChildClass());
                    result.put(loaded.getUniqueDataId(), loaded);
                } catch (JacksonException e) {
                    LOGGER.log(Level.SEVERE, "Unreadable row in table " + table + ": " + e.getMessage());
                }
            }
        }
        return result;
    }

    @Override
    public <T extends AbstractModuleData<R>, R> void save(AbstractManager<T, R> manager, T data) throws SQLException {
        String table = ensureTable(manager);
        String json = Utils.jsonMapper.writeValueAsString(data);

        // REPLACE deletes any row with the same primary key before inserting, on MariaDB and MySQL.
        try (Connection connection = connect();
             PreparedStatement statement = connection.prepareStatement("REPLACE INTO `" + table + "` (`id`, `data`) VALUES (?, ?)")) {
            statement.setString(1, String.valueOf(data.getUniqueDataId()));
            statement.setString(2, json);
            statement.executeUpdate();
        }
    }

    @Override
    public <T extends AbstractModuleData<R>, R> void delete(AbstractManager<T, R> manager, R id) throws SQLException {
        String table = ensureTable(manager);

        // A missing row is not an error, like a missing file in YamlBackend.
        try (Connection connection = connect();
             PreparedStatement statement = connection.prepareStatement("DELETE FROM `" + table + "` WHERE `id` = ?")) {
            statement.setString(1, String.valueOf(id));
            statement.executeUpdate();
        }
    }

    /**
     * The table name is the manager's path with every character outside [A-Za-z0-9_] replaced by
     * an underscore, cut to 64 characters. Identifiers cannot be statement parameters, so only this
     * sanitized name is ever put into SQL text. Example: "PlayerCore" stays "PlayerCore" and
     * "guild/members" becomes "guild_members".
     */
    public static String tableName(AbstractManager<?, ?> manager) {
        String name = manager.getPath().replaceAll("[^A-Za-z0-9_]", "_");
        return name.length() > MAX_TABLE_NAME_LENGTH ? name.substring(0, MAX_TABLE_NAME_LENGTH) : name;
    }

    /** Creates the manager's table when missing and returns its name. */
    private String ensureTable(AbstractManager<?, ?> manager) throws SQLException {
        String table = tableName(manager);
        if (createdTables.contains(table)) return table;

        try (Connection connection = connect();
             Statement statement = connection.createStatement()) {
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS `" + table + "` ("
                    + "`id` VARCHAR(255) NOT NULL PRIMARY KEY, "
                    + "`data` LONGTEXT NOT NULL"
                    + ") CHARACTER SET utf8mb4");
        }
        createdTables.add(table);
        return table;
    }

    private Connection connect() throws SQLException {
        String url = "jdbc:mariadb://" + config.getHost() + ":" + config.getPort() + "/" + config.getDatabase();
        return DriverManager.getConnection(url, config.getUser(), config.getPassword());
    }
}
