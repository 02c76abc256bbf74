/*
 * Toggles vanish for the sender, or for a named online player, with /vanish [player]. Vanish means
 * an endless invisibility effect without particles, spectator mode and a blank tab-list name. That
 * particle-free effect is also what the command checks to decide which way to toggle. The game
 * mode a player had before vanishing is kept in originalGameModes by UUID and restored when they
 * reappear. Each toggle broadcasts a configurable message from the moderation manager, expanded
 * through PlaceholderAPI, and confirms to the sender in their language.
 */
package st.eterniumstudios.eterniumcore.commands.moderation;

import java.util.HashMap;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class VanishCommand implements CommandExecutor {

    private Main plugin;
    /**
     * An entry is added on vanish and removed on unvanish. If no entry exists at unvanish, for
     * example when the effect came from elsewhere, SURVIVAL is used.
     */
    private final HashMap<UUID, GameMode> originalGameModes = new HashMap<>();

    public VanishCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(MUtils.getMColor("&c¡Only players can execute this command!"));
            return true;
        }

        Player player = (Player) sender;

        // Only zero or one argument is accepted.
        if (args.length > 1) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("vanish_cmd_incorrect_usage", player))));
            return true;
        }

        Player target;
        if (args.length == 1) {
            target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online", player))));
                return true;
            }
        } else {
            target = player;
        }

        UUID targetUUID = target.getUniqueId();

        // An invisibility effect that shows particles does not count as vanish, so a player who
        // has one is vanished instead of revealed.
        if (target.hasPotionEffect(PotionEffectType.INVISIBILITY) && !target.getPotionEffect(PotionEffectType.INVISIBILITY).hasParticles()) {
            target.removePotionEffect(PotionEffectType.INVISIBILITY);
            target.setGameMode(originalGameModes.getOrDefault(targetUUID, GameMode.SURVIVAL));
            // Restores the plain name in the tab list, replacing the blank one set on vanish.
            target.setPlayerListName(target.getName());
            // {player} is replaced before coloring, then PlaceholderAPI expands any remaining
            // placeholders for the target.
            Bukkit.broadcastMessage(PlaceholderAPI.setPlaceholders(target,MUtils.getMColor(plugin.getModerationManager().getVanishOffMessage().replace("{player}", target.getName()))));
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("vanish_cmd_vanished_off", player)).replace("{player}", target.getName())));
            originalGameModes.remove(targetUUID);
        } else {
            // The mode is saved before the switch to spectator so unvanish can restore it.
            originalGameModes.put(targetUUID, target.getGameMode());
            // Integer.MAX_VALUE ticks keeps the effect on indefinitely. The two false flags make
            // it non-ambient and particle-free, which is the marker tested above.
            target.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1, false, false));
            target.setGameMode(GameMode.SPECTATOR);
            target.setPlayerListName("");
            Bukkit.broadcastMessage(PlaceholderAPI.setPlaceholders(target,MUtils.getMColor(plugin.getModerationManager().getVanishOnMessage().replace("{player}", target.getName()))));
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("vanish_cmd_vanished_on", player)).replace("{player}", target.getName())));
        }

        return true;
    }
}
