/*
 * Bukkit plugin entry point that builds each shared service once and hands it out through getters.
 * onEnable creates the config and language managers first, then the feature managers and modules.
 * Most of these receive this plugin so they can reach one another through the getters. It then
 * connects the database only when it is enabled, wires the command executors and the player
 * listener, and finally starts the AFK check and tab refresh tasks. onDisable stops those tasks
 * and closes the database, checking each field for null because onEnable may not have reached it.
 */
package st.eterniumstudios.eterniumcore;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.java.JavaPlugin;

import st.eterniumstudios.eterniumcore.commands.MainCommands;
import st.eterniumstudios.eterniumcore.commands.economy.BalanceCommand;
import st.eterniumstudios.eterniumcore.commands.economy.BalancetopCommand;
import st.eterniumstudios.eterniumcore.commands.economy.EconomyCommand;
import st.eterniumstudios.eterniumcore.commands.economy.PayCommand;
import st.eterniumstudios.eterniumcore.commands.essential.CWorksCommand;
import st.eterniumstudios.eterniumcore.commands.essential.FlyCommand;
import st.eterniumstudios.eterniumcore.commands.essential.GamemodeCommands;
import st.eterniumstudios.eterniumcore.commands.essential.GameruleCommand;
import st.eterniumstudios.eterniumcore.commands.essential.GiveCommand;
import st.eterniumstudios.eterniumcore.commands.essential.HatCommand;
import st.eterniumstudios.eterniumcore.commands.essential.HealCommand;
import st.eterniumstudios.eterniumcore.commands.essential.HelpCommand;
import st.eterniumstudios.eterniumcore.commands.essential.HelpOPCommand;
import st.eterniumstudios.eterniumcore.commands.essential.NickCommand;
import st.eterniumstudios.eterniumcore.commands.essential.RulesCommand;
import st.eterniumstudios.eterniumcore.commands.essential.SuicideCommand;
import st.eterniumstudios.eterniumcore.commands.essential.TeleportCommands;
import st.eterniumstudios.eterniumcore.commands.essential.TimeCommand;
import st.eterniumstudios.eterniumcore.commands.essential.TpsCommand;
import st.eterniumstudios.eterniumcore.commands.essential.WeatherCommand;
import st.eterniumstudios.eterniumcore.commands.essential.XpCommands;
import st.eterniumstudios.eterniumcore.commands.friends.FriendCommands;
import st.eterniumstudios.eterniumcore.commands.moderation.GodCommand;
import st.eterniumstudios.eterniumcore.commands.moderation.VanishCommand;
import st.eterniumstudios.eterniumcore.economy.EconomyService;
import st.eterniumstudios.eterniumcore.listeners.PlayerListener;
import st.eterniumstudios.eterniumcore.managers.AnimationManager;
import st.eterniumstudios.eterniumcore.managers.ConfigManager;
import st.eterniumstudios.eterniumcore.managers.PlaceholdersManager;
import st.eterniumstudios.eterniumcore.managers.PlayerJoinQuitFJManager;
import st.eterniumstudios.eterniumcore.managers.ScoreboardManager;
import st.eterniumstudios.eterniumcore.managers.TabManager;
import st.eterniumstudios.eterniumcore.managers.WordsManager;
import st.eterniumstudios.eterniumcore.managers.commands.AFKManager;
import st.eterniumstudios.eterniumcore.managers.commands.AFKStatus;
import st.eterniumstudios.eterniumcore.managers.commands.FriendsManager;
import st.eterniumstudios.eterniumcore.managers.commands.HelpManager;
import st.eterniumstudios.eterniumcore.managers.commands.ModerationManager;
import st.eterniumstudios.eterniumcore.managers.commands.RulesManager;
import st.eterniumstudios.eterniumcore.managers.lang.LanguageManager;
import st.eterniumstudios.eterniumcore.modules.MotdModule;
import st.eterniumstudios.eterniumcore.modules.ScoreboardModule;
import st.eterniumstudios.eterniumcore.modules.TabModule;
import st.eterniumstudios.eterniumcore.mysql.DatabaseManager;

public class Main extends JavaPlugin {

    private ConfigManager configManager;
    private LanguageManager languageManager;
    private FriendsManager friendsManager;
    private ModerationManager moderationManager;
    private RulesManager rulesManager;
    private HelpManager helpManager;
    private WordsManager wordsManager;
    private TabManager tabManager;
    private TabModule tabModule;
    private ScoreboardManager scoreboardManager;
    private ScoreboardModule scoreboardModule;
    /**
     * Two separate AnimationManager instances are kept, one per file, so getAnimationManager and
     * getTabAnimationManager return different data.
     */
    private AnimationManager animationManager;
    private AnimationManager tabAnimationManager;
    private MotdModule motdModule;
    private PlayerJoinQuitFJManager playerJoinQuitFJManager;
    private AFKStatus afkStatus;
    private AFKManager afkManager;
    private PlaceholdersManager placeholdersManager;
    private EconomyService economyService;
    /**
     * This is always constructed. Whether it holds a connection depends on isEnabled at start-up.
     */
    private DatabaseManager databaseManager;
    private UpdateChecker updateChecker;

    @Override
    public void onEnable() {
        // Created before the language manager because the warning below reads the configured
        // language from it.
        configManager = new ConfigManager(this);
        languageManager = new LanguageManager(this);
        try {
            // A language that is not bundled raises IllegalArgumentException. It is only logged,
            // so start-up carries on with the remaining services instead of aborting onEnable.
            languageManager.saveDefaultLanguage();
        } catch (IllegalArgumentException e) {
            getLogger().warning("The language " + configManager.getLang() + " is not bundled with the plugin: " + e.getMessage());
        }

        friendsManager = new FriendsManager(this);
        moderationManager = new ModerationManager(this);
        rulesManager = new RulesManager(this);
        helpManager = new HelpManager(this);
        wordsManager = new WordsManager(this);
        tabManager = new TabManager(this);
        tabModule = new TabModule(this);
        scoreboardManager = new ScoreboardManager(this);
        scoreboardModule = new ScoreboardModule(this);
        animationManager = new AnimationManager(this, "animations.yml");
        tabAnimationManager = new AnimationManager(this, "animations-tab.yml");
        motdModule = new MotdModule(this);
        playerJoinQuitFJManager = new PlayerJoinQuitFJManager(this);
        // The only service here built without the plugin reference.
        afkStatus = new AFKStatus();
        afkManager = new AFKManager(this);
        placeholdersManager = new PlaceholdersManager(this);
        economyService = new EconomyService(this);
        // Built before registerCommands because the nick command receives this instance directly.
        databaseManager = new DatabaseManager(this);
        // When the database is disabled the manager still exists but connect is never called, so
        // callers get an unconnected instance rather than null.
        if (databaseManager.isEnabled()) {
            databaseManager.connect();
        }
        updateChecker = new UpdateChecker(this);

        registerCommands();
        Bukkit.getPluginManager().registerEvents(new PlayerListener(this), this);

        // The repeating tasks start last, once every service they might read through the getters
        // exists.
        afkManager.startAFKCheckTask();
        tabModule.reloadTabModule();
    }

    @Override
    public void onDisable() {
        // onDisable can run after an onEnable that stopped partway, leaving later fields null, so
        // each one is checked before use.
        if (afkManager != null) {
            afkManager.stopAFKCheckTask();
        }
        if (tabModule != null) {
            tabModule.stopTabTask();
        }
        if (databaseManager != null) {
            databaseManager.close();
        }
    }

    /**
     * Binds plugin.yml command names to executors. The gamemode and teleport executors are built
     * once and shared by several names, so any state such an instance keeps is shared across all
     * of its names.
     */
    private void registerCommands() {
        GamemodeCommands gamemodeCommands = new GamemodeCommands(this);
        TeleportCommands teleportCommands = new TeleportCommands(this);

        registerCommand("eterniumcore", new MainCommands(this));
        registerCommand("balance", new BalanceCommand(this));
        registerCommand("balancetop", new BalancetopCommand(this));
        registerCommand("eco", new EconomyCommand(this));
        registerCommand("pay", new PayCommand(this));
        registerCommand("cworks", new CWorksCommand(this));
        registerCommand("fly", new FlyCommand(this));
        // Five names share one GamemodeCommands instance.
        for (String name : new String[]{"gamemode", "gmc", "gms", "gma", "gmsp"}) {
            registerCommand(name, gamemodeCommands);
        }
        registerCommand("gamerule", new GameruleCommand(this));
        registerCommand("give", new GiveCommand(this));
        registerCommand("hat", new HatCommand(this));
        registerCommand("heal", new HealCommand(this));
        registerCommand("help", new HelpCommand(this));
        registerCommand("helpop", new HelpOPCommand(this));
        // The database manager is passed even when it is disabled and was never connected.
        registerCommand("nick", new NickCommand(this, databaseManager));
        registerCommand("rules", new RulesCommand(this));
        registerCommand("suicide", new SuicideCommand(this));
        // Twelve names share one TeleportCommands instance.
        for (String name : new String[]{"tp", "tp2p", "tpa", "tpaccept", "tpdeny", "tpacancel", "tptoggle",
                "tpauto", "tppos", "tprandom", "tph", "tphere"}) {
            registerCommand(name, teleportCommands);
        }
        registerCommand("time", new TimeCommand(this));
        registerCommand("tps", new TpsCommand(this));
        registerCommand("weather", new WeatherCommand(this));
        registerCommand("xp", new XpCommands(this));
        registerCommand("friend", new FriendCommands(this));
        registerCommand("god", new GodCommand(this));
        registerCommand("vanish", new VanishCommand(this));
    }

    /**
     * getCommand returns null for a name absent from plugin.yml. That case is logged and skipped,
     * so one missing declaration does not stop the other commands from registering. An executor
     * that also implements TabCompleter is reused for tab completion; otherwise no completer is
     * set here.
     */
    private void registerCommand(String name, CommandExecutor executor) {
        PluginCommand command = getCommand(name);
        if (command == null) {
            getLogger().warning("The command " + name + " is not declared in plugin.yml");
            return;
        }
        command.setExecutor(executor);
        if (executor instanceof TabCompleter) {
            command.setTabCompleter((TabCompleter) executor);
        }
    }

    public String getVersion() {
        return getDescription().getVersion();
    }

    public String getAuthors() {
        // Joins the authors from plugin.yml with a comma and a space. An empty author list gives
        // an empty string.
        return String.join(", ", getDescription().getAuthors());
    }

    public boolean isPlaceholderAPISupported() {
        // Looked up on every call, not cached, so it reflects whether a plugin named
        // PlaceholderAPI is loaded at that moment.
        return Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
    }

    public void reloadPluginConfig() {
        // Only rereads config.yml into JavaPlugin's own configuration. The managers' separate
        // files and the values they cached are not touched here.
        reloadConfig();
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public FriendsManager getFriendsManager() {
        return friendsManager;
    }

    public ModerationManager getModerationManager() {
        return moderationManager;
    }

    public RulesManager getRulesManager() {
        return rulesManager;
    }

    public HelpManager getHelpManager() {
        return helpManager;
    }

    public WordsManager getWordsManager() {
        return wordsManager;
    }

    public TabManager getTabManager() {
        return tabManager;
    }

    public TabModule getTabModule() {
        return tabModule;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public ScoreboardModule getScoreboardModule() {
        return scoreboardModule;
    }

    public AnimationManager getAnimationManager() {
        return animationManager;
    }

    public AnimationManager getTabAnimationManager() {
        return tabAnimationManager;
    }

    public MotdModule getMotdModule() {
        return motdModule;
    }

    public PlayerJoinQuitFJManager getPlayerJoinQuitFJManager() {
        return playerJoinQuitFJManager;
    }

    public AFKStatus getAfkStatus() {
        return afkStatus;
    }

    public AFKManager getAfkManager() {
        return afkManager;
    }

    public PlaceholdersManager getPlaceholdersManager() {
        return placeholdersManager;
    }

    public EconomyService getEconomyService() {
        return economyService;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }
}
