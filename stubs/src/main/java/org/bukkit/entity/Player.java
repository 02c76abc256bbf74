// Stand-in for the Bukkit API (no server can be had here): an online player holding plain state and keeping what it receives.
package org.bukkit.entity;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.Inbox;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Keeps a player's state in plain fields and turns what a real client would be shown into text
 * lines in an inbox, read back through getReceived, instead of sending anything to a client.
 */
public class Player extends OfflinePlayer implements CommandSender {

    /**
     * The health limit is fixed at 20, unlike Bukkit, which takes the maximum from the player's
     * max health attribute.
     */
    private static final double MAX_HEALTH = 20.0;

    private final Inbox inbox;
    private final Spigot spigot = new Spigot();
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<PotionEffectType, PotionEffect> potionEffects = new LinkedHashMap<>();
    private Location location;
    private String displayName;
    private String playerListName;
    private String customName;
    private boolean customNameVisible;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean allowFlight;
    private boolean flying;
    private boolean invulnerable;
    private double health = MAX_HEALTH;
    private int fireTicks;
    private int level;
    private float exp;
    private int totalExperience;
    private String playerListHeader = "";
    private String playerListFooter = "";

    public Player(Server server, String name, UUID uniqueId, Location location) {
        super(server, name, uniqueId);
        this.inbox = new Inbox(server, name);
        this.location = location.clone();
    }

    // --- messages ---

    /** Dropped once the player has left, as a client no longer gets them. */
    @Override
    public void sendMessage(String message) {
        if (isOnline()) {
            inbox.add(message);
        }
    }

    public class Spigot {

        public void sendMessage(BaseComponent... components) {
            Player.this.sendMessage(Inbox.flatten(components));
        }

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            if (position == ChatMessageType.ACTION_BAR) {
                Player.this.sendMessage("actionbar: " + Inbox.flatten(components));
            } else {
                sendMessage(components);
            }
        }
    }

    public Spigot spigot() {
        return spigot;
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // fadeIn, stay and fadeOut are ignored, and the title only becomes an inbox line, unlike
        // Bukkit, which shows it on the client's screen.
        sendMessage("title: " + Objects.toString(title, "") + " | subtitle: " + Objects.toString(subtitle, ""));
    }

    @Override
    public List<String> getReceived() {
        return inbox.lines();
    }

    @Override
    public void clearReceived() {
        inbox.clear();
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(getUniqueId()) == this;
    }

    @Override
    public boolean hasPermission(String name) {
        // Any permission name is granted exactly when the player is op, unlike Bukkit, which
        // resolves each permission through attachments and its defaults.
        return isOp();
    }

    // --- names ---

    public String getDisplayName() {
        return displayName != null ? displayName : getName();
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public String getPlayerListName() {
        return playerListName != null ? playerListName : getName();
    }

    /** Null gives back the player's name. */
    public void setPlayerListName(String name) {
        this.playerListName = name;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String name) {
        this.customName = name;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean flag) {
        this.customNameVisible = flag;
    }

    // --- tab list and scoreboard ---

    /** A header or footer that differs from the one shown is received as "tab header: H" / "tab footer: F" (lines joined by " | "). */
    public void setPlayerListHeaderFooter(String header, String footer) {
        header = Objects.toString(header, "");
        footer = Objects.toString(footer, "");
        if (!header.equals(playerListHeader)) {
            sendMessage("tab header: " + header.replace("\n", " | "));
        }
        if (!footer.equals(playerListFooter)) {
            sendMessage("tab footer: " + footer.replace("\n", " | "));
        }
        playerListHeader = header;
        playerListFooter = footer;
    }

    public String getPlayerListHeader() {
        return playerListHeader;
    }

    /** Received as "sidebar: TITLE | line | line ..." (highest score first), or "sidebar: (none)". */
    public void setScoreboard(Scoreboard scoreboard) {
        // The sidebar is only reported as one line and no scoreboard is kept, unlike Bukkit, which
        // switches the player to this scoreboard.
        Objective sidebar = scoreboard.getObjective(DisplaySlot.SIDEBAR);
        if (sidebar == null) {
            sendMessage("sidebar: (none)");
            return;
        }
        List<Score> scores = sidebar.getScores();
        scores.sort(Comparator.comparingInt(Score::getScore).reversed()
                .thenComparing(Score::getEntry, String.CASE_INSENSITIVE_ORDER));
        StringBuilder line = new StringBuilder("sidebar: ").append(Objects.toString(sidebar.getDisplayName(), ""));
        for (Score score : scores) {
            line.append(" | ").append(score.getEntry());
        }
        sendMessage(line.toString().replace("\n", " "));
    }

    // --- position ---

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location location) {
        // This always succeeds and fires no event, unlike Bukkit, where a cancelled teleport event
        // makes it return false.
        this.location = location.clone();
        return true;
    }

    // --- state ---

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode mode) {
        this.gameMode = mode;
    }

    public boolean getAllowFlight() {
        return allowFlight;
    }

    public void setAllowFlight(boolean flight) {
        this.allowFlight = flight;
        if (!flight) {
            flying = false;
        }
    }

    public boolean isFlying() {
        return flying;
    }

    public void setFlying(boolean value) {
        if (value && !allowFlight) {
            throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        }
        this.flying = value;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean flag) {
        this.invulnerable = flag;
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        if (health < 0 || health > MAX_HEALTH) {
            throw new IllegalArgumentException("Health must be between 0 and " + MAX_HEALTH + "(" + health + ")");
        }
        this.health = health;
    }

    public double getMaxHealth() {
        return MAX_HEALTH;
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int ticks) {
        this.fireTicks = ticks;
    }

    public boolean addPotionEffect(PotionEffect effect) {
        potionEffects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        potionEffects.remove(type);
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return potionEffects.containsKey(type);
    }

    public PotionEffect getPotionEffect(PotionEffectType type) {
        return potionEffects.get(type);
    }

    // --- experience: the level, the bar (0 to 1 of the level's cost) and the total counter ---

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getTotalExperience() {
        return totalExperience;
    }

    public void setTotalExperience(int exp) {
        this.totalExperience = exp;
    }

    public void setExp(float exp) {
        this.exp = exp;
    }

    /** Adds to the total and fills or empties the bar, moving the level up or down as the game does. */
    public void giveExp(int amount) {
        totalExperience = Math.max(0, totalExperience + amount);
        double points = exp * expToLevel() + amount;
        while (points >= expToLevel()) {
            points -= expToLevel();
            level++;
        }
        while (points < 0 && level > 0) {
            level--;
            points += expToLevel();
        }
        exp = (float) (Math.max(0, points) / expToLevel());
    }

    /** Points the current level costs: 7 + 2L up to level 15, 37 + 5(L - 15) up to 30, then 112 + 9(L - 30). */
    private long expToLevel() {
        return level >= 30 ? 112 + (level - 30) * 9L : level >= 15 ? 37 + (level - 15) * 5L : 7 + level * 2L;
    }

    public void giveExpLevels(int amount) {
        level += amount;
    }

    // --- inventories ---

    public PlayerInventory getInventory() {
        return inventory;
    }

    /** Received as "opened inventory: TYPE". */
    public void openInventory(Inventory inventory) {
        sendMessage("opened inventory: " + inventory.getType().name());
    }

    /** Received as "opened workstation: WORKBENCH". */
    public void openWorkbench(Location location, boolean force) {
        // The location and force arguments are ignored.
        sendMessage("opened workstation: " + InventoryType.WORKBENCH.name());
    }

    /** Received as "opened workstation: ENCHANTING". */
    public void openEnchanting(Location location, boolean force) {
        sendMessage("opened workstation: " + InventoryType.ENCHANTING.name());
    }
}
