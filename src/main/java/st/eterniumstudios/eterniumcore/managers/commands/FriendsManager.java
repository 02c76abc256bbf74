/*
 * Stores three one-way UUID lists per player (friends, best friends and blocked). They go in the
 * MySQL table from DatabaseManager when a connection is open, and in friends-data.yml otherwise.
 * The backend is chosen again on every call. Settings come from friends.yml and stay cached until
 * reloadConfig. migrateToDatabase copies every YAML entry into the table in one transaction and
 * then empties the YAML file. Add and remove return whether anything changed, and database errors
 * are logged and read as false or a partial list.
 */
package st.eterniumstudios.eterniumcore.managers.commands;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.config.CustomConfig;
import st.eterniumstudios.eterniumcore.mysql.DatabaseManager;

public class FriendsManager {

    private static final String DATA_FILE = "friends-data.yml";
    private static final String FRIENDS = "friends";
    private static final String BEST_FRIENDS = "bestfriends";
    private static final String BLOCKED = "blocked";
    /**
     * These names are both the list_type values stored in the database and the second key segment
     * in YAML, so renaming one orphans stored entries.
     */
    private static final String[] LIST_TYPES = {FRIENDS, BEST_FRIENDS, BLOCKED};

    private CustomConfig configFile;
    private Main plugin;
    private boolean systemEnabled;
    /**
     * The list methods here do not read these limits; they are only cached for callers.
     */
    private int maxFriends;
    private int maxBestFriends;
    private long requestTime;
    private File dataFile;
    private FileConfiguration data;

    public FriendsManager(Main plugin) {
        this.plugin = plugin;
        this.configFile = new CustomConfig("friends.yml", null, plugin);
        this.configFile.registerConfig();
        loadConfig();
        this.dataFile = new File(plugin.getDataFolder(), DATA_FILE);
        // A missing friends-data.yml loads as empty, and the file is only created by the first
        // saveData.
        this.data = YamlConfiguration.loadConfiguration(dataFile);
    }

    private void loadConfig() {
        FileConfiguration config = configFile.getConfig();
        // Absent keys default to enabled, 50 friends, 10 best friends and a request time of 1200.
        systemEnabled = config.getBoolean("enabled", true);
        maxFriends = config.getInt("max-friends", 50);
        maxBestFriends = config.getInt("max-bestfriends", 10);
        requestTime = config.getLong("request-time", 1200);
    }

    public void reloadConfig() {
        configFile.reloadConfig();
        loadConfig();
    }

    public boolean isSystemEnabled() {
        return systemEnabled;
    }

    public int getMaxFriends() {
        return maxFriends;
    }

    public int getMaxBestFriends() {
        return maxBestFriends;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public List<UUID> getFriends(UUID player) {
        return getList(player, FRIENDS);
    }

    public List<UUID> getBestFriends(UUID player) {
        return getList(player, BEST_FRIENDS);
    }

    public List<UUID> getBlockedPlayers(UUID player) {
        return getList(player, BLOCKED);
    }

    /**
     * Only the player's own list gains the entry; the friend's lists are untouched, so a mutual
     * friendship needs two calls.
     */
    public boolean addFriend(UUID player, UUID friend) {
        return addToList(player, friend, FRIENDS);
    }

    public boolean removeFriend(UUID player, UUID friend) {
        return removeFromList(player, friend, FRIENDS);
    }

    /**
     * This adds to the best-friends list only; it neither needs nor changes an entry in the
     * friends list.
     */
    public boolean setBestFriend(UUID player, UUID friend) {
        return addToList(player, friend, BEST_FRIENDS);
    }

    public boolean removeBestFriend(UUID player, UUID friend) {
        return removeFromList(player, friend, BEST_FRIENDS);
    }

    /**
     * Blocking leaves the target in the player's friends and best-friends lists.
     */
    public boolean blockPlayer(UUID player, UUID target) {
        return addToList(player, target, BLOCKED);
    }

    public boolean unblockPlayer(UUID player, UUID target) {
        return removeFromList(player, target, BLOCKED);
    }

    /**
     * Looks only at players on this server and returns a label string rather than a boolean.
     */
    public String isPlayerOnline(UUID player) {
        return Bukkit.getPlayer(player) != null ? "ONLINE" : "OFFLINE";
    }

    public boolean migrateToDatabase() {
        List<String[]> entries = new ArrayList<>();
        // Top-level YAML keys are owner UUID strings, each with up to three lists below. For
        // example, an owner with 2 friends and 1 blocked player adds 3 rows.
        for (String owner : data.getKeys(false)) {
            for (String type : LIST_TYPES) {
                for (String target : data.getStringList(owner + "." + type)) {
                    entries.add(new String[]{owner, target, type});
                }
            }
        }
        // With nothing to copy, this returns false without touching the connection, so false means
        // either no data or a failure.
        if (entries.isEmpty()) {
            return false;
        }

        Connection connection = plugin.getDatabaseManager().getConnection();
        try {
            // The current mode is saved so that the finally block restores it whether the
            // transaction commits or rolls back.
            boolean autoCommit = connection.getAutoCommit();
            connection.setAutoCommit(false);
            // INSERT IGNORE skips rows already present under the unique key (player, target, list
            // type), so running the migration twice does not fail.
            try (PreparedStatement statement = connection.prepareStatement(
                    "INSERT IGNORE INTO " + DatabaseManager.FRIENDS_TABLE + " (player_uuid, target_uuid, list_type) VALUES (?, ?, ?)")) {
                for (String[] entry : entries) {
                    statement.setString(1, entry[0]);
                    statement.setString(2, entry[1]);
                    statement.setString(3, entry[2]);
                    statement.addBatch();
                }
                // All rows go to the server as one batch and are committed together. Any
                // SQLException rolls the whole batch back and is rethrown to the outer handler,
                // which logs it and leaves the YAML data in place.
                statement.executeBatch();
                connection.commit();
            } catch (SQLException e) {
                connection.rollback();
                throw e;
            } finally {
                connection.setAutoCommit(autoCommit);
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not migrate the friends to the database", e);
            return false;
        }

        // The YAML is cleared only after a successful commit. If the database later becomes
        // unavailable, the YAML fallback starts empty.
        data = new YamlConfiguration();
        saveData();
        return true;
    }

    private boolean useDatabase() {
        DatabaseManager databaseManager = plugin.getDatabaseManager();
        // A dropped connection switches reads and writes to YAML at once, and entries written
        // through one backend are not seen through the other.
        return databaseManager != null && databaseManager.isConnected();
    }

    private List<UUID> getList(UUID player, String type) {
        List<UUID> result = new ArrayList<>();
        if (useDatabase()) {
            try (PreparedStatement statement = plugin.getDatabaseManager().getConnection().prepareStatement(
                    "SELECT target_uuid FROM " + DatabaseManager.FRIENDS_TABLE + " WHERE player_uuid = ? AND list_type = ? ORDER BY id")) {
                statement.setString(1, player.toString());
                statement.setString(2, type);
                try (ResultSet resultSet = statement.executeQuery()) {
                    while (resultSet.next()) {
                        result.add(UUID.fromString(resultSet.getString(1)));
                    }
                }
            } catch (SQLException e) {
                // After a database error, the rows read so far are still returned, possibly as an
                // empty list.
                plugin.getLogger().log(Level.SEVERE, "Could not read the " + type + " of " + player, e);
            }
        } else {
            // The path is <player uuid>.<type>, and a missing path gives an empty list. A
            // malformed stored value makes UUID.fromString throw IllegalArgumentException, which
            // is not caught here.
            for (String value : data.getStringList(player + "." + type)) {
                result.add(UUID.fromString(value));
            }
        }
        return result;
    }

    private boolean addToList(UUID player, UUID target, String type) {
        if (useDatabase()) {
            try (PreparedStatement statement = plugin.getDatabaseManager().getConnection().prepareStatement(
                    "INSERT IGNORE INTO " + DatabaseManager.FRIENDS_TABLE + " (player_uuid, target_uuid, list_type) VALUES (?, ?, ?)")) {
                statement.setString(1, player.toString());
                statement.setString(2, target.toString());
                statement.setString(3, type);
                // INSERT IGNORE reports 0 affected rows for a duplicate, so an existing entry
                // yields false, as in the YAML branch.
                return statement.executeUpdate() > 0;
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "Could not add " + target + " to the " + type + " of " + player, e);
                return false;
            }
        }

        String path = player + "." + type;
        // The list is copied into a new ArrayList so it can be changed before set writes it back.
        List<String> list = new ArrayList<>(data.getStringList(path));
        // A duplicate returns false before any save.
        if (list.contains(target.toString())) {
            return false;
        }
        list.add(target.toString());
        data.set(path, list);
        saveData();
        return true;
    }

    private boolean removeFromList(UUID player, UUID target, String type) {
        if (useDatabase()) {
            try (PreparedStatement statement = plugin.getDatabaseManager().getConnection().prepareStatement(
                    "DELETE FROM " + DatabaseManager.FRIENDS_TABLE + " WHERE player_uuid = ? AND target_uuid = ? AND list_type = ?")) {
                statement.setString(1, player.toString());
                statement.setString(2, target.toString());
                statement.setString(3, type);
                // This is true only if a row was deleted; an absent entry gives false.
                return statement.executeUpdate() > 0;
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "Could not remove " + target + " from the " + type + " of " + player, e);
                return false;
            }
        }

        String path = player + "." + type;
        List<String> list = new ArrayList<>(data.getStringList(path));
        // List.remove(Object) drops the first match and reports whether one existed, so an absent
        // target returns false without a save.
        if (!list.remove(target.toString())) {
            return false;
        }
        data.set(path, list);
        saveData();
        return true;
    }

    private void saveData() {
        try {
            // The whole YAML file is rewritten on every change.
            data.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save " + DATA_FILE, e);
        }
    }
}
