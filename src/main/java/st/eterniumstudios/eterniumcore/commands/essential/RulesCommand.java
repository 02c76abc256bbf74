/*
 * Shows server rules from the rules configuration. With no argument it prints the general rules
 * message; with one argument it prints the named category's message. A category must appear in
 * rules-config.categorys.list and also exist as a top-level section of the same name with enabled
 * set to true. Every printed line is passed through PlaceholderAPI for the player and then colour
 * conversion.
 */
package st.eterniumstudios.eterniumcore.commands.essential;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class RulesCommand implements CommandExecutor, TabCompleter {
    private final Main plugin;
    public RulesCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(MUtils.getMColor("&c¡Only players can execute this command!"));
            return true;
        }

        Player player = (Player) sender;
        FileConfiguration config = plugin.getRulesManager().getRulesConfig();

        // getBoolean yields false for a missing key, so rules stay disabled unless the flag is
        // set.
        if (!config.getBoolean("rules-config.enabled")) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("disabled_command", player))));
            return true;
        }

        if (args.length > 1) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("rules_cmd_incorrect_usage", player))));
            return true;
        }

        if (args.length == 0) {
            for (String line : config.getStringList("rules-config.message")) {
                player.sendMessage(formatPlaceholders(player, MUtils.getMColor(line)));
            }
            return true;
        }

        // The category is lowercased, so list entries and section names must be lowercase to
        // match.
        String category = args[0].toLowerCase();
        List<String> categoriesList = config.getStringList("rules-config.categorys.list");
        // The section is looked up at the config root, not under rules-config. For example,
        // "/rules pvp" reads the top-level "pvp" section.
        ConfigurationSection categorySection = config.getConfigurationSection(category);

        if (!categoriesList.contains(category)) {
            // An unlisted name gets category_no_list if its section exists and unknown_category
            // otherwise. A listed name without a section gets unstructured_category below.
            if (categorySection != null) {
                player.sendMessage(formatPlaceholders(player, MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " "
                        + MUtils.getMColor(plugin.getLanguageManager().getMessage("rules_cmd_category_no_list", player)))
                        .replace("%category%", category)));
            } else {
                player.sendMessage(formatPlaceholders(player, MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " "
                        + MUtils.getMColor(plugin.getLanguageManager().getMessage("rules_cmd_unknown_category", player)))
                        .replace("%category%", category)));
            }
            return true;
        }

        // Verificar si la categoría tiene la estructura correcta
        if (categorySection == null) {
            player.sendMessage(formatPlaceholders(player, MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " "
                    + MUtils.getMColor(plugin.getLanguageManager().getMessage("rules_cmd_unstructured_category", player)))
                    .replace("%category%", category)));
            return true;
        }

        // Verificar si la categoría está habilitada
        if (!categorySection.getBoolean("enabled")) {
            // A section with no enabled key counts as disabled.
            player.sendMessage(formatPlaceholders(player, MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " "
                    + MUtils.getMColor(plugin.getLanguageManager().getMessage("rules_cmd_category_off", player)))));
            return true;
        }

        // Obtener y enviar el mensaje de la categoría
        for (String line : categorySection.getStringList("message")) {
            player.sendMessage(formatPlaceholders(player, MUtils.getMColor(line)));
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            ConfigurationSection configSection = plugin.getRulesManager().getRulesConfig().getConfigurationSection("rules-config");

            // No suggestions are given while rules are disabled, and the typed text is not used to
            // filter the list.
            if (configSection != null && configSection.getBoolean("enabled")) {
                List<String> categoriesList = configSection.getStringList("categorys.list");
                if (categoriesList != null) {
                    return new ArrayList<>(categoriesList);
                }
            }
        }
        return Collections.emptyList();
    }

    private String formatPlaceholders(CommandSender sender, String text) {
        if (sender instanceof Player) {
            // Placeholders are resolved before the final colour pass, so values inserted by
            // PlaceholderAPI are coloured too.
            text = PlaceholderAPI.setPlaceholders((Player) sender, text);
        }
        return MUtils.getMColor(text);
    }

}
