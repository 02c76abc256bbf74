/*
 * Runs the plugin with MySQL storage turned on and checks the rows it writes, the friend lists
 * that survive a restart, the one-time copy of the YAML friends file, and /nick. Each test opens
 * its own JDBC connection and drops the plugin's two tables. It then rewrites config.yml so the
 * plugin points at that database before the server starts. Afterwards the server is stopped before
 * the tables are dropped again. Assertions combine what players were told with the raw rows read
 * back through that connection.
 */
package st.eterniumstudios.eterniumcore.mysql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.PluginTest;
import st.eterniumstudios.eterniumcore.managers.commands.FriendsManager;

/**
 * The friends lists, /friend migrate and /nick with mysql.enabled, against the MariaDB that .ci/run provides: settings
 * ec.db.host/port/user/password (system properties) or EC_DB_HOST/PORT/USER/PASSWORD, defaults those of .ci/run.
 */
class DatabaseTest extends PluginTest {

    /**
     * Read once, when the class loads; see setting for how each value is picked.
     */
    private static final String HOST = setting("host", "127.0.0.1");
    private static final String PORT = setting("port", "3306");
    private static final String USER = setting("user", "eternium");
    private static final String PASSWORD = setting("password", "eternium");

    /**
     * Opened in start and closed in stop, so it is valid only while a test runs.
     */
    Connection db;

    private static String setting(String key, String fallback) {
        // A system property wins over the environment variable, and that wins over the fallback.
        // Example: EC_DB_PORT=3307 with no ec.db.port property gives "3307".
        String value = System.getProperty("ec.db." + key, System.getenv("EC_DB_" + key.toUpperCase(Locale.ROOT)));
        return value != null ? value : fallback;
    }

    /** Drops the plugin's tables, writes config.yml with mysql.* pointing at the database, starts the server. */
    @BeforeEach
    @Override
    protected void start() throws Exception {
        // The database name is fixed to eterniumcore, so it must already exist on the server.
        db = DriverManager.getConnection("jdbc:mysql://" + HOST + ":" + PORT + "/eterniumcore", USER, PASSWORD);
        // Rows left by an earlier run are dropped so the plugin starts with empty tables.
        update("DROP TABLE IF EXISTS ec_friends, ec_nicks");
        String config;
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Everything from "mysql:" to the end is replaced, so the bundled file must contain that
        // key. Anything after the mysql section is lost; indexOf gives -1 without the key and
        // substring then throws.
        config = config.substring(0, config.indexOf("mysql:")) + "mysql:\n  enabled: true\n  host: '" + HOST + "'\n  port: "
                + PORT + "\n  database: eterniumcore\n  username: '" + USER + "'\n  password: '" + PASSWORD + "'\n";
        // Written into the plugin's data folder before super.start, so the plugin finds it when
        // enabled.
        Files.writeString(Files.createDirectories(data()).resolve("config.yml"), config);
        super.start();
        // Alice must be an operator for /friend migrate; Bob stays without it.
        server.op("Alice");
    }

    @AfterEach
    @Override
    protected void stop() throws Exception {
        // The plugin is disabled first, and only then are the tables dropped.
        super.stop();
        update("DROP TABLE IF EXISTS ec_friends, ec_nicks");
        db.close();
    }

    private Path data() {
        return dir.resolve("plugins/EterniumCore");
    }

    /**
     * The same folder is reused, so the data folder and the record of who joined survive.
     * Operators are held only in memory, so Alice is opped again. The alice and bob fields are
     * replaced by the new Player objects.
     */
    private void restart() {
        server.stop();
        server = Server.start(dir.toFile());
        alice = server.join("Alice");
        bob = server.join("Bob");
        server.op("Alice");
    }

    private void update(String sql) throws SQLException {
        try (Statement statement = db.createStatement()) {
            statement.executeUpdate(sql);
        }
    }

    /** The rows of a query, each row's columns joined by a space. */
    private List<String> rows(String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Statement statement = db.createStatement(); ResultSet result = statement.executeQuery(sql)) {
            while (result.next()) {
                rows.add(result.getString(1) + " " + result.getString(2));
            }
        }
        return rows;
    }

    private FriendsManager friends() {
        return ((Main) server.getLoadedPlugin()).getFriendsManager();
    }

    @Test
    void theListsAreKeptInMariaDbOverARestart() throws SQLException {
        assertTrue(((Main) server.getLoadedPlugin()).getDatabaseManager().isConnected());
        run(alice, "/friend add Bob");
        run(bob, "/friend accept Alice");
        run(alice, "/friend bestfriend Bob");
        // Ordering by list_type puts "bestfriends" before "friends". Making Bob a best friend
        // leaves one row for Alice, in that list; Bob's row stays in friends.
        assertEquals(List.of(alice.getUniqueId() + " bestfriends", bob.getUniqueId() + " friends"),
                rows("SELECT player_uuid, list_type FROM ec_friends ORDER BY list_type"));
        // With the database enabled, no YAML friends file is created.
        assertFalse(Files.exists(data().resolve("friends-data.yml")));
        restart();
        assertEquals(List.of(bob.getUniqueId()), friends().getBestFriends(alice.getUniqueId()));
        // The fifth line of the list output is the best friends entry, with its count of 1.
        assertEquals("| [Best friends] </friend list bestfriends 1> (1)", run(alice, "/friend list").get(4));
    }

    @Test
    void migrateCopiesTheDataFileIntoTheDatabaseOnce() throws Exception {
        // The server is stopped before the file is written, so the plugin does not overwrite it
        // before restart.
        server.stop();
        // Alice has Bob as a friend and Carol blocked; Carol never joined and is known only by her
        // offline id. Bob has an empty friends list.
        Files.writeString(data().resolve("friends-data.yml"), alice.getUniqueId() + ":\n  friends:\n  - " + bob.getUniqueId()
                + "\n  blocked:\n  - " + server.getOfflinePlayer("Carol").getUniqueId() + "\n" + bob.getUniqueId() + ":\n  friends: []\n");
        restart();
        // Loading on restart does not read the file, so the data stays absent until migrate runs.
        assertEquals(List.of(), friends().getFriends(alice.getUniqueId()));
        assertEquals(List.of("No tienes permiso para ejecutar este comando."), run(bob, "/friend migrate"));
        assertEquals(List.of("Iniciando migración de amigos...", "Migración completada con éxito."), run(alice, "/friend migrate"));
        assertEquals(List.of(bob.getUniqueId()), friends().getFriends(alice.getUniqueId()));
        assertEquals(List.of(server.getOfflinePlayer("Carol").getUniqueId()), friends().getBlockedPlayers(alice.getUniqueId()));
        // A successful migration empties the file, so the second run finds nothing to copy.
        assertEquals("", Files.readString(data().resolve("friends-data.yml")).strip());
        assertEquals(List.of("Iniciando migración de amigos...", "No hay datos que migrar o ocurrió un error."),
                run(alice, "/friend migrate"));
        // Alice's friend and her block make two rows; Bob's empty list adds none.
        assertEquals(2, rows("SELECT player_uuid, target_uuid FROM ec_friends").size());
    }

    @Test
    void nickSetsTheNamesRefreshesTheTabAndKeepsOneRowAPlayer() throws SQLException {
        // The header is saved and then overwritten, so the check shows that /nick rebuilds the tab
        // header rather than keeping "old".
        String header = alice.getPlayerListHeader();
        alice.setPlayerListHeaderFooter("old", "old");
        List<String> said = run(alice, "/nick Ally");
        assertEquals(P + "Your nickname is now Ally.", said.get(said.size() - 1));
        assertEquals(List.of("Ally", "Ally", "Ally", header),
                List.of(alice.getDisplayName(), alice.getPlayerListName(), alice.getCustomName(), alice.getPlayerListHeader()));
        assertTrue(alice.isCustomNameVisible());
        run(alice, "/nick Allie");
        assertEquals(List.of(P + "The nickname of Bob is now Bobby."), run(alice, "/nick Bobby Bob"));
        assertEquals(List.of(P + "Alice set your nickname to Bobby."), bob.getReceived());
        // Only the latest nick per player remains: Allie replaced Ally.
        assertEquals(List.of(alice.getUniqueId() + " Allie", bob.getUniqueId() + " Bobby"), rows("SELECT uuid, nick FROM ec_nicks ORDER BY nick"));
        assertEquals(List.of(P + "You reset the nickname of Bob."), run(alice, "/nick reset Bob"));
        assertEquals(List.of(P + "Alice reset your nickname."), bob.getReceived());
        assertEquals(List.of(P + "Your nickname was reset."), run(alice, "/nick reset"));
        assertEquals(List.of("Alice", "Bob"), List.of(alice.getDisplayName(), bob.getPlayerListName()));
        // A reset keeps the player's row and writes the real name into it.
        assertEquals(List.of(alice.getUniqueId() + " Alice", bob.getUniqueId() + " Bob"), rows("SELECT uuid, nick FROM ec_nicks ORDER BY nick"));
    }

    @Test
    void nickRefusesAnOfflinePlayerAndTooManyArguments() {
        // Zed has never joined, and no online name starts with it.
        assertEquals(List.of(P + "That player is not online."), run(alice, "/nick Ally Zed"));
        assertEquals(List.of(P + "That player is not online."), run(alice, "/nick reset Zed"));
        assertEquals(List.of(P + "Usage: /nick <nick> [player]"), run(alice, "/nick Ally Bob extra"));
        assertEquals(List.of(P + "Usage: /nick reset [player]"), run(alice, "/nick reset Bob extra"));
        // A bare /nick gives the general usage line, which covers both forms.
        assertEquals(List.of(P + "Usage: /nick <nick|reset> [player]"), run(alice, "/nick"));
        assertEquals(List.of("Alice", "Bob"), List.of(alice.getDisplayName(), bob.getDisplayName()));
    }
}
