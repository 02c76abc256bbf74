/*
 * Loads config.yml through CustomConfig and caches the message formats, auto-AFK ticks and
 * operator name color. The getters return values read at construction or at the last reloadConfig.
 * The lang setting is read from and written to the live config directly. getLangConfig opens a
 * language file on demand.
 */
package st.eterniumstudios.eterniumcore.managers;

import org.bukkit.configuration.file.FileConfiguration;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.config.CustomConfig;

public class ConfigManager {

    private CustomConfig configFile;
    private Main plugin;
    private String msgSendFormat;
    private String msgReceiveFormat;
    private int autoAFKTicks;
    private String opsColorName;

    public ConfigManager(Main plugin) {
        this.plugin = plugin;
        this.configFile = new CustomConfig("config.yml", null, plugin);
        this.configFile.registerConfig();
        loadConfig();
    }

    /**
     * Saves at once; no reload is needed because getLang reads the live config.
     */
    public void setLang(String lang) {
        configFile.getConfig().set("lang",lang);
        configFile.saveConfig();
    }

    public String getLang() {
        // Falls back to en_EN when the lang key is absent.
        return configFile.getConfig().getString("lang","en_EN");
    }

    public FileConfiguration getLangConfig(String lang) {
        // A new CustomConfig is built on every call, with the file named after the code (es_ES
        // gives es_ES.yml) and "lang" as its second argument.
        CustomConfig msgConfig = new CustomConfig(lang+".yml","lang", plugin);
        return msgConfig.getConfig();
    }

    private void loadConfig() {
        FileConfiguration config = configFile.getConfig();

        msgSendFormat = config.getString("msg_command.send");
        msgReceiveFormat = config.getString("msg_command.recive");
        autoAFKTicks = config.getInt("auto-afk");
        opsColorName = config.getString("ops-color-name");
    }

    public void saveConfig() {
        configFile.saveConfig();
    }

    /**
     * The AFK check task is started again after rereading, so it sees a changed auto-afk value.
     */
    public void reloadConfig() {
        configFile.reloadConfig();
        loadConfig();
        plugin.getAfkManager().startAFKCheckTask();
    }

    public String getMsgSendFormat() {
        return msgSendFormat;
    }

    public String getMsgReceiveFormat() {
        return msgReceiveFormat;
    }

    public int getAutoAFKTicks() {
        return autoAFKTicks;
    }

    public boolean isAFKEnabled() {
        // An auto-afk value of -1 turns auto-AFK off; any other value counts as on.
        return autoAFKTicks != -1;
    }

    public String getOpsColorName() {
        return opsColorName;
    }
}
