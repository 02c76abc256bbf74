/*
 * Keeps player balances in economy-data.yml, keyed by player UUID under balances, and answers with
 * Vault EconomyResponse objects. Each change is set in memory and the whole file is saved at once.
 * A save error is logged rather than thrown, so the returned response does not reflect it. A
 * negative amount is refused with a FAILURE response that carries the unchanged balance.
 */
package st.eterniumstudios.eterniumcore.economy;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import st.eterniumstudios.eterniumcore.Main;

public class EconomyService {

    private static final String DATA_FILE = "economy-data.yml";
    private static final String BALANCES_PATH = "balances.";

    private Main plugin;
    private File dataFile;
    private FileConfiguration data;

    public EconomyService(Main plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), DATA_FILE);
        this.data = YamlConfiguration.loadConfiguration(dataFile);
    }

    public double getBalance(OfflinePlayer player) {
        // A player with no entry reads as 0.
        return data.getDouble(BALANCES_PATH + player.getUniqueId(), 0);
    }

    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        // Only the sign is checked, so a deposit of 0 succeeds and saves the same balance again.
        if (amount < 0) {
            return failure(amount, balance, "Cannot deposit negative funds");
        }
        double newBalance = balance + amount;
        store(player, newBalance);
        return new EconomyResponse(amount, newBalance, EconomyResponse.ResponseType.SUCCESS, null);
    }

    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        // As with deposits, only a negative amount is refused here.
        if (amount < 0) {
            return failure(amount, balance, "Cannot withdraw negative funds");
        }
        double newBalance = balance - amount;
        store(player, newBalance);
        return new EconomyResponse(amount, newBalance, EconomyResponse.ResponseType.SUCCESS, null);
    }

    public EconomyResponse setBalance(OfflinePlayer player, double amount) {
        if (amount < 0) {
            return failure(amount, getBalance(player), "Cannot set a negative balance");
        }
        store(player, amount);
        // For a set, the reported amount and the new balance are both the target value, not the
        // difference from the old balance.
        return new EconomyResponse(amount, amount, EconomyResponse.ResponseType.SUCCESS, null);
    }

    private EconomyResponse failure(double amount, double balance, String errorMessage) {
        return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.FAILURE, errorMessage);
    }

    private void store(OfflinePlayer player, double balance) {
        // BALANCES_PATH ends in a dot, so plain concatenation gives the nested key
        // balances.<uuid>.
        data.set(BALANCES_PATH + player.getUniqueId(), balance);
        try {
            data.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save " + DATA_FILE, e);
        }
    }
}
