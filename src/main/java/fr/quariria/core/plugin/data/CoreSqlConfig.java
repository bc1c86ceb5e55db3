/*
 * MySQL connection settings nested in CoreConfigData; the field defaults fill a new config file,
 * and the values matter only when useSql is on.
 */
package fr.quariria.core.plugin.data;

import fr.quariria.np.core.utils.YamlComment;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
public class CoreSqlConfig {
    /**
     * The blank line below does not detach the annotation; it still applies to host.
     */
    @YamlComment("MySQL server hostname or IP address")

    private String host = "localhost";

    @YamlComment("MySQL server port")
    private int port = 3306;

    @YamlComment("Database name")
    private String database = "quariria_core";

    @YamlComment("Username used to connect to the database")
    private String user = "admin";

    @YamlComment("Password used to connect to the database")
    private String password = "admin";
}
