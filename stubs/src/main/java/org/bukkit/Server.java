// Stand-in for the Bukkit API (no server can be had here): a tiny server that loads the plugin of plugin.yml and plays the host's part.
package org.bukkit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPIPlugin;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.Inbox;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Tests and the console host (StandInServer) drive it: start, join/quit/op/move players, dispatch command lines,
 * run ticks, read what each CommandSender received. Deliberately has no public getTPS(): TpsCommand reads recentTps.
 */
public class Server {

    private static final Logger LOGGER = Logger.getLogger("StandInServer");
    private static final long TICK_NANOS = 50_000_000L;

    /** Ticks per second over the last 20 ticks, from how long each took (at most 20); the same value three times. */
    public final double[] recentTps = {20.0, 20.0, 20.0};

    private final File folder;
    private final File joinedFile;
    private final List<World> worlds = List.of(new World("world"), new World("world_nether"), new World("world_the_end"));
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ConsoleCommandSender console = new Console();
    private final Map<UUID, Player> online = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, String> joinedNames = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<UUID, String> knownNames = new ConcurrentHashMap<>();
    private final Set<String> ops = ConcurrentHashMap.newKeySet();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final long[] tickNanos = new long[20];
    private int ticks;
    private JavaPlugin plugin;
    private volatile boolean echo;

    private Server(File folder) {
        this.folder = folder;
        this.joinedFile = new File(folder, "joined-players.txt");
    }

    /**
     * A new server rooted at folder (worlds world, world_nether, world_the_end); loads the plugin named by plugin.yml on
     * the class path into folder/plugins/NAME and enables it. An exception from onEnable is logged and thrown.
     */
    public static Server start(File folder) {
        Server server = new Server(folder);
        new File(folder, "plugins").mkdirs();
        Bukkit.setServer(server);
        server.loadJoined();
        server.loadPlaceholderAPI();
        server.loadPlugin();
        return server;
    }

    /** Who joined in earlier runs on this folder, as a real server keeps its players' data across restarts. */
    private void loadJoined() {
        try {
            if (joinedFile.isFile()) {
                for (String name : Files.readAllLines(joinedFile.toPath(), StandardCharsets.UTF_8)) {
                    if (!name.isBlank()) {
                        joinedNames.put(name.toLowerCase(Locale.ROOT), name);
                        knownNames.put(offlineId(name), name);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The PlaceholderAPI stand-in, loaded and enabled first as the plugin's softdepend. */
    private void loadPlaceholderAPI() {
        String yml = "name: PlaceholderAPI\nversion: stand-in\nmain: me.clip.placeholderapi.PlaceholderAPIPlugin\n";
        try {
            PluginDescriptionFile description = new PluginDescriptionFile(new ByteArrayInputStream(yml.getBytes(StandardCharsets.UTF_8)));
            JavaPlugin placeholderAPI = JavaPlugin.create(PlaceholderAPIPlugin.class, this, description,
                    new File(new File(folder, "plugins"), description.getName()));
            pluginManager.addPlugin(placeholderAPI);
            placeholderAPI.setEnabled(true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void loadPlugin() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = Server.class.getClassLoader();
        }
        URL url = loader.getResource("plugin.yml");
        if (url == null) {
            LOGGER.warning("No plugin.yml on the class path: no plugin loaded");
            return;
        }
        PluginDescriptionFile description;
        try (InputStream in = url.openStream()) {
            description = new PluginDescriptionFile(in);
            Class<? extends JavaPlugin> main = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class);
            plugin = JavaPlugin.create(main, this, description, new File(new File(folder, "plugins"), description.getName()));
        } catch (Exception e) {
            throw new IllegalStateException("Could not load the plugin of " + url, e);
        }
        description.getCommands().forEach((name, spec) ->
                commands.putIfAbsent(name.toLowerCase(Locale.ROOT), new PluginCommand(name, spec, plugin)));
        for (PluginCommand command : new ArrayList<>(commands.values())) {
            command.getAliases().forEach(alias -> commands.putIfAbsent(alias, command));
        }
        pluginManager.addPlugin(plugin);
        LOGGER.info("Enabling " + description.getFullName());
        try {
            plugin.setEnabled(true);
        } catch (Throwable e) {
            LOGGER.log(Level.SEVERE, "Error occurred while enabling " + description.getFullName(), e);
            disablePlugin();
            throw new IllegalStateException("Error occurred while enabling " + description.getFullName(), e);
        }
    }

    /** This server itself (TpsCommand calls getServer() by reflection and reads recentTps). */
    public Server getServer() {
        return this;
    }

    public String getName() {
        return "Stand-in Server";
    }

    /** The plugin of plugin.yml, or null when there was none. */
    public JavaPlugin getLoadedPlugin() {
        return plugin;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    /** Host mode: print each received line as "[NAME] text" / "[console] text". */
    public void setEcho(boolean echo) {
        this.echo = echo;
    }

    public boolean isEcho() {
        return echo;
    }

    // --- players ---

    /**
     * The player comes online at the spawn of world (offline-mode id), is remembered as having joined (also in the
     * server folder, for later runs); PlayerJoinEvent.
     */
    public Player join(String name) {
        if (getPlayerExact(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        UUID id = offlineId(name);
        if (joinedNames.put(name.toLowerCase(Locale.ROOT), name) == null) {
            try {
                Files.writeString(joinedFile.toPath(), name + "\n", StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        knownNames.put(id, name);
        Player player = new Player(this, name, id, worlds.get(0).getSpawnLocation());
        online.put(id, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** The player is gone. */
    public void quit(String name) {
        online.remove(onlinePlayer(name).getUniqueId());
    }

    /** Makes the name an operator, online or not. */
    public void op(String name) {
        ops.add(name.toLowerCase(Locale.ROOT));
    }

    public boolean isOp(String name) {
        return ops.contains(name.toLowerCase(Locale.ROOT));
    }

    /** Fires PlayerMoveEvent for that online player. */
    public void move(String name) {
        pluginManager.callEvent(new PlayerMoveEvent(onlinePlayer(name)));
    }

    private Player onlinePlayer(String name) {
        Player player = getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    public boolean hasJoinedBefore(String name) {
        return joinedNames.containsKey(name.toLowerCase(Locale.ROOT));
    }

    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (online) {
            return List.copyOf(online.values());
        }
    }

    /** Online player by exact name, ignoring case, else the one whose name starts with it most closely. */
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        String prefix = name.toLowerCase(Locale.ROOT);
        Player found = null;
        for (Player player : getOnlinePlayers()) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(prefix)
                    && (found == null || player.getName().length() < found.getName().length())) {
                found = player;
            }
        }
        return found;
    }

    public Player getPlayer(UUID id) {
        return online.get(id);
    }

    public Player getPlayerExact(String name) {
        for (Player player : getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /** The online player of that name, else an offline player (with the spelling it joined with, if it has). */
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayerExact(name);
        if (player != null) {
            return player;
        }
        String known = joinedNames.get(name.toLowerCase(Locale.ROOT));
        String spelling = known != null ? known : name;
        UUID id = offlineId(spelling);
        knownNames.putIfAbsent(id, spelling);
        return new OfflinePlayer(this, spelling, id);
    }

    /** The online player with that id, else an offline player (name null when the id was never seen with a name). */
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = getPlayer(id);
        return player != null ? player : new OfflinePlayer(this, knownNames.get(id), id);
    }

    /** Everyone who has joined, in the order they first joined. */
    public OfflinePlayer[] getOfflinePlayers() {
        List<String> names;
        synchronized (joinedNames) {
            names = new ArrayList<>(joinedNames.values());
        }
        return names.stream().map(this::getOfflinePlayer).toArray(OfflinePlayer[]::new);
    }

    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    // --- worlds, chat, inventories ---

    public World getWorld(String name) {
        for (World world : worlds) {
            if (world.getName().equalsIgnoreCase(name)) {
                return world;
            }
        }
        return null;
    }

    public List<World> getWorlds() {
        return worlds;
    }

    /** To every online player and the console; returns how many got it. */
    public int broadcastMessage(String message) {
        Collection<? extends Player> players = getOnlinePlayers();
        players.forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
        return players.size() + 1;
    }

    public Inventory createInventory(InventoryHolder owner, InventoryType type) {
        return new Inventory(type, type.getDefaultSize());
    }

    // --- ticks ---

    /** One tick: the due sync tasks run (also those handed over from async threads). */
    public void tick() {
        long start = System.nanoTime();
        scheduler.tick();
        synchronized (tickNanos) {
            tickNanos[ticks++ % tickNanos.length] = System.nanoTime() - start;
            int counted = Math.min(ticks, tickNanos.length);
            long total = 0;
            for (int i = 0; i < counted; i++) {
                total += tickNanos[i];
            }
            double tps = 1e9 / Math.max(TICK_NANOS, total / (double) counted);
            Arrays.fill(recentTps, Math.min(20.0, tps));
        }
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            tick();
        }
    }

    // --- commands ---

    /** The plugin.yml command of that name or alias, or null. */
    public PluginCommand getPluginCommand(String label) {
        return commands.get(label);
    }

    /**
     * "/ec info" or "ec info": the command found by name or alias runs with label = what was typed (lower case) and the
     * words after it as args. False when no command has that label. The executor's exceptions are not caught.
     */
    public boolean dispatch(CommandSender sender, String line) {
        String text = line.strip();
        if (text.startsWith("/")) {
            text = text.substring(1);
        }
        if (text.isEmpty()) {
            return false;
        }
        String[] words = text.split(" ");
        String label = words[0].toLowerCase(Locale.ROOT);
        PluginCommand command = getPluginCommand(label);
        if (command == null) {
            return false;
        }
        command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** "friend accept " gives the command's tab completion for args ["accept", ""]; empty without a known command. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String text = line.stripLeading();
        if (text.startsWith("/")) {
            text = text.substring(1);
        }
        int space = text.indexOf(' ');
        String label = space < 0 ? "" : text.substring(0, space).toLowerCase(Locale.ROOT);
        PluginCommand command = getPluginCommand(label);
        if (command == null) {
            return new ArrayList<>();
        }
        return command.tabComplete(sender, label, text.substring(space + 1).split(" ", -1));
    }

    // --- stop ---

    /** onDisable, then every task is cancelled; players are dropped without events, as plugins are already off. */
    public void stop() {
        disablePlugin();
        scheduler.shutdown();
        online.clear();
    }

    private void disablePlugin() {
        if (plugin != null && plugin.isEnabled()) {
            LOGGER.info("Disabling " + plugin.getDescription().getFullName());
            try {
                plugin.setEnabled(false);
            } catch (Throwable e) {
                LOGGER.log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), e);
            }
        }
        if (plugin != null) {
            scheduler.cancelTasks(plugin);
            pluginManager.unregisterAll(plugin);
        }
    }

    private final class Console implements ConsoleCommandSender {

        private final Inbox inbox = new Inbox(Server.this, "console");

        @Override
        public void sendMessage(String message) {
            inbox.add(message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public Server getServer() {
            return Server.this;
        }

        @Override
        public List<String> getReceived() {
            return inbox.lines();
        }

        @Override
        public void clearReceived() {
            inbox.clear();
        }
    }
}
