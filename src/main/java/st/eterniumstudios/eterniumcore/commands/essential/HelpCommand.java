/*
 * Sends a help message whose lines come from the help config. Each line gets PlaceholderAPI values
 * and color codes, then is searched for the first {key} that names an entry under "variables".
 * That token becomes a clickable, hoverable component built by replaceCustomPlaceholder, while the
 * text around it stays plain colored text. The command is limited to players, takes no arguments,
 * and can be switched off with help-config.enabled.
 */
package st.eterniumstudios.eterniumcore.commands.essential;

import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class HelpCommand implements CommandExecutor {

    private final Main plugin;

    public HelpCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(MUtils.getMColor("&c¡Only players can execute este command!"));
            return true;
        }

        Player player = (Player) sender;

        FileConfiguration config = plugin.getHelpManager().getHelpConfig();

        // A missing help-config.enabled value reads as false, so the command then reports itself
        // as disabled.
        if (!config.getBoolean("help-config.enabled")) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("disabled_command", player))));
            return true;
        }

        if (args.length > 0) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("help_cmd_incorrect_usage", player))));
            return true;
        }

        if (args.length == 0) {
            for (String line : config.getStringList("help-config.message")) {
                // Placeholders and colors are applied before the {key} search, so the tokens must
                // still be present after that step.
                line = formatPlaceholders(player, line);

                TextComponent finalMessage = new TextComponent();
                boolean placeholderFound = false;
                // The config needs a "variables" section; getKeys(false) lists only its direct
                // children, which are the token names.
                for (String key : config.getConfigurationSection("variables").getKeys(false)) {
                    if (line.contains("{" + key + "}")) {
                        placeholderFound = true;
                        // The split has a limit of 2, so it cuts only at the first occurrence. "A
                        // {k} B {k}" gives "A " and " B {k}", and the second token remains plain
                        // text. The break means at most one key per line becomes a component.
                        String[] parts = line.split("\\{" + key + "\\}", 2);
                        // Legacy color codes are converted into component formatting so that the
                        // colors render inside the combined message.
                        finalMessage.addExtra(new TextComponent(TextComponent.fromLegacyText(MUtils.getMColor(parts[0]))));
                        finalMessage.addExtra(replaceCustomPlaceholder(line, key, config, player));
                        if (parts.length > 1) {
                            finalMessage.addExtra(new TextComponent(TextComponent.fromLegacyText(MUtils.getMColor(parts[1]))));
                        }
                        break;
                    }
                }

                // A line with no known token is sent as one colored component.
                if (!placeholderFound) {
                    finalMessage.addExtra(new TextComponent(TextComponent.fromLegacyText(MUtils.getMColor(line))));
                }

                player.spigot().sendMessage(finalMessage);
            }
            return true;
        }

        return true;
    }

    /**
     * Reads "text", "runcmd" and "hover" from variables.<key> as strings. The text gets
     * placeholders and colors; runcmd, when present, becomes a click action, and hover, when
     * present, becomes tooltip text.
     */
    private TextComponent replaceCustomPlaceholder(String line, String key, FileConfiguration config, Player player) {
        Map<String, Object> placeholderConfig = config.getConfigurationSection("variables." + key).getValues(false);
        String text = (String) placeholderConfig.get("text");
        String runcmd = (String) placeholderConfig.get("runcmd");
        String hover = (String) placeholderConfig.get("hover");

        text = MUtils.getMColor(PlaceholderAPI.setPlaceholders(player, text));

        TextComponent textComponent = new TextComponent(TextComponent.fromLegacyText(text));
        if (runcmd != null) {
            // RUN_COMMAND makes the client send runcmd as if the player had typed it.
            textComponent.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, runcmd));
        }
        if (hover != null) {
            hover = MUtils.getMColor(PlaceholderAPI.setPlaceholders(player, hover));
            // The hover text gets the same placeholder and color treatment as the text before it
            // is wrapped as SHOW_TEXT content.
            textComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{new Text(TextComponent.fromLegacyText(hover))}));
        }

        return textComponent;
    }

    /**
     * Placeholders are expanded only for Player senders, while color codes are applied for every
     * sender.
     */
    private String formatPlaceholders(CommandSender sender, String text) {
        if (sender instanceof Player) {
            Player player = (Player) sender;
            text = PlaceholderAPI.setPlaceholders(player, text);
        }
        return MUtils.getMColor(text);
    }
}
