/*
 * Holds a single JDBC connection to MySQL, built from the mysql section of the plugin config, and
 * creates the nick and friends tables on connect. isEnabled only reads the config switch. connect
 * opens the connection, and on any failure it logs, closes whatever was opened and returns false.
 * Other classes such as FriendsManager call isConnected to choose the database and getConnection
 * to share the one connection, which close releases and sets to null.
 */
package st.eterniumstudios.eterniumcore.mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;

import st.eterniumstudios.eterniumcore.Main;

public class DatabaseManager {

    private static final String NICKS_TABLE = "ec_nicks";
    /**
     * This is public so FriendsManager builds its queries against the same table name.
     */
    public static final String FRIENDS_TABLE = "ec_friends";

    private Main plugin;
    private Connection connection;

    public DatabaseManager(Main plugin) {
        this.plugin = plugin;
    }

    public boolean isEnabled() {
        return plugin.getConfig().getBoolean("mysql.enabled", false);
    }

    public boolean connect() {
        FileConfiguration config = plugin.getConfig();
        String host = config.getString("mysql.host", "127.0.0.1");
        int port = config.getInt("mysql.port", 3306);
        String database = config.getString("mysql.database", "eterniumcore");
        String url = "jdbc:mysql://" + host + ":" + port + "/" + database;

        // Credentials go in Properties rather than in the URL, so the URL logged on success or
        // failure carries no password.
        Properties properties = new Properties();
        properties.setProperty("user", config.getString("mysql.username", "eternium"));
        properties.setProperty("password", config.getString("mysql.password", "eternium"));

        try {
            // This needs a MySQL JDBC driver on the classpath; without one, DriverManager throws
            // SQLException because no suitable driver is found.
            connection = DriverManager.getConnection(url, properties);
            // A table-creation error goes to the same handler, so a connection without its tables
            // is closed and connect returns false.
            createTables();
            plugin.getLogger().info("Connected to the database " + url);
            return true;
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not connect to the database " + url + ": " + e.getMessage());
            close();
            return false;
        }
    }

    private void createTables() throws SQLException {
        try (Statement statement = connection.createStatement()) {
            // IF NOT EXISTS lets this run on every connect without error, and it leaves existing
            // tables and their columns as they are.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + NICKS_TABLE + " ("
                    + "uuid VARCHAR(36) NOT NULL PRIMARY KEY, "
                    + "nick VARCHAR(255) NOT NULL)");
            // The unique key over player, target and list type is what makes FriendsManager's
            // INSERT IGNORE skip duplicates. The id column gives the insertion order that its
            // reads sort by.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + FRIENDS_TABLE + " ("
                    + "id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, "
                    + "player_uuid VARCHAR(36) NOT NULL, "
                    + "target_uuid VARCHAR(36) NOT NULL, "
                    + "list_type VARCHAR(16) NOT NULL, "
                    + "UNIQUE KEY uq_friend_entry (player_uuid, target_uuid, list_type))");
        }
    }

    public boolean isConnected() {
        try {
            // isClosed can stay false for a link the server has dropped until the driver notices,
            // so true here does not prove queries will work.
            return connection != null && !connection.isClosed();
        } catch (SQLException e) {
            // An error while checking counts as not connected.
            return false;
        }
    }

    public Connection getConnection() {
        return connection;
    }

    public void saveNick(UUID uuid, String nick) {
        // Without a connection, the nick is neither stored nor logged.
        if (!isConnected()) {
            return;
        }
        try (PreparedStatement statement = connection.prepareStatement(
                "REPLACE INTO " + NICKS_TABLE + " (uuid, nick) VALUES (?, ?)")) {
            statement.setString(1, uuid.toString());
            statement.setString(2, nick);
            statement.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save the nick of " + uuid, e);
        }
    }

    public void close() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                plugin.getLogger().log(Level.WARNING, "Could not close the database connection", e);
            }
            // The field is cleared even when close fails, so isConnected reports false and a later
            // connect starts fresh.
            connection = null;
        }
    }
}
