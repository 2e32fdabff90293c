package mellevex.imsession;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The environment of the application, with its database connection.
 */
public class IMEnv extends IMEnvBase {

    private static Connection db;

    /**
     * Gives the connection to MariaDB named by the settings DBURL, DBUSER and DBPASSWORD. It is
     * opened on the first call and reused, and opened again once it is closed.
     * 
     * @return the connection
     */
    public static synchronized Connection getDB() throws SQLException {
        if (db == null || db.isClosed()) {
            db = DriverManager.getConnection(getEnv("DBURL"), getEnv("DBUSER"), getEnv("DBPASSWORD"));
        }
        return db;
    }
}
