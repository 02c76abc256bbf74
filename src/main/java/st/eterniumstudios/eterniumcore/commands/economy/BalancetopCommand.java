/*
 * Lists the players whose balance from the economy service is above zero, in pages of ten, sorted
 * by a filter argument: "mayor" puts the highest balance first, "menor" the lowest first, and
 * "a-z" sorts by name. onCommand checks the filter, the page and the argument count, sorts and
 * slices the list, and passes one page to sendBalancetopMessage. That method turns each configured
 * message line into chat components and expands the {playersList}, {nextNav} and {backNav} tokens.
 * The navigation buttons rerun the command with the same filter and the next or previous page.
 */
package st.eterniumstudios.eterniumcore.commands.economy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class BalancetopCommand implements CommandExecutor, TabCompleter {

    private final Main plugin;

    public BalancetopCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Scans every player returned by getOfflinePlayers and keeps only balances above zero, so
        // players with zero are never ranked.
        List<OfflinePlayer> players = new ArrayList<>();
        for (OfflinePlayer player : Bukkit.getOfflinePlayers()) {
            if (plugin.getEconomyService().getBalance(player) > 0) {
                players.add(player);
            }
        }

        // These defaults apply when no argument is given: highest balances first, page 1.
        String filter = "mayor";
        int page = 1;

        Player player = sender instanceof Player ? (Player) sender : null;

        if (args.length > 0) {
            filter = args[0];
            // The filter is checked case-insensitively, but it keeps the casing that was typed,
            // and that casing is reused in the navigation commands.
            if (!Arrays.asList("mayor", "menor", "a-z").contains(filter.toLowerCase())) {
                sendMessage(sender, plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("economy_cmd_balancetop_incorrect_filter", player)));
                return false;
            }
        }

        if (args.length > 1) {
            try {
                page = Integer.parseInt(args[1]);
                if (page < 1) {
                    // Zero or a negative page goes to the same catch as non-numeric input, so "0"
                    // and "abc" both give incorrect_page.
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException e) {
                sendMessage(sender, plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("economy_cmd_balancetop_incorrect_page", player)));
                return false;
            }
        }

        // This is checked after the filter and the page, so "/balancetop foo 1 x" reports the bad
        // filter and not the usage.
        if (args.length > 2) {
            sendMessage(sender, plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("economy_cmd_balancetop_incorrect_usage", player)));
            return false;
        }

        switch (filter.toLowerCase()) {
            case "a-z":
                // getName can return null for an offline player; such players sort after all named
                // ones.
                players.sort(Comparator.comparing(OfflinePlayer::getName, Comparator.nullsLast(Comparator.naturalOrder())));
                break;
            case "menor":
                players.sort(Comparator.comparingDouble(p -> plugin.getEconomyService().getBalance(p)));
                break;
            case "mayor":
            default:
                // The arguments are swapped so that higher balances come first. The default case
                // only covers filters that were already rejected above.
                players.sort((p1, p2) -> Double.compare(plugin.getEconomyService().getBalance(p2), plugin.getEconomyService().getBalance(p1)));
                break;
        }

        int itemsPerPage = 10;
        // Writing (page - 1L) widens to long, so a huge page number cannot overflow int before it
        // is clamped to the list size. With 23 players, page 3 gives start 20, end 23 and
        // totalPages 3, while page 4 gives start 23.
        int start = (int) Math.min((page - 1L) * itemsPerPage, players.size());
        int end = Math.min(start + itemsPerPage, players.size());
        int totalPages = (int) Math.ceil((double) players.size() / itemsPerPage);

        // Also reached when no player has a positive balance: start and size are both 0, so even
        // page 1 reports no_more_pages.
        if (start >= players.size()) {
            sendMessage(sender, plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("economy_cmd_balancetop_no_more_pages", player)));
            return false;
        }

        // subList is a view of the local sorted list, which nothing else changes afterwards.
        List<OfflinePlayer> playersOnPage = players.subList(start, end);
        sendBalancetopMessage(sender, playersOnPage, page, totalPages, filter);

        return true;
    }

    private void sendBalancetopMessage(CommandSender sender, List<OfflinePlayer> playersOnPage, int page, int totalPages, String filter) {
        Player pl = sender instanceof Player ? (Player) sender : null;
        // If the list is null, nothing is sent. pl is null for the console, and that null is also
        // passed to PlaceholderAPI.
        List<String> messages = plugin.getLanguageManager().getMessageList("economy_cmd_balancetop_message", pl);

        if (messages == null) {
            return;
        }

        for (String line : messages) {
            TextComponent finalMessage = new TextComponent();

            // The sender's placeholders and {page} are resolved on the whole line before it is
            // split.
            line = PlaceholderAPI.setPlaceholders(pl, MUtils.getMColor(line));

            line = line.replace("{page}", String.valueOf(page));

            // Split the line so that every {token} becomes its own part
            String[] parts = MUtils.getMColor(line).split("(?<=\\})|(?=\\{)");

            // A token part must match exactly. For example "x{backNav} | {nextNav}" splits into
            // "x", "{backNav}", " | " and "{nextNav}", while a token written with inner spaces
            // falls through to the plain-text branch.
            for (String part : parts) {
                if (part.equals("{playersList}")) {
                    for (int i = 0; i < playersOnPage.size(); i++) {
                        OfflinePlayer player = playersOnPage.get(i);
                        String marker = "";

                        // The marker style is chosen from the whole line: the first of {lt1},
                        // {lt2} and {lt3} found wins, and with none of them the marker stays
                        // empty.
                        if (line.contains("{lt1}")) {
                            marker = MUtils.getMColor(plugin.getLanguageManager().getMessage("list_type_1", pl));
                        } else if (line.contains("{lt2}")) {
                            marker = MUtils.getMColor(plugin.getLanguageManager().getMessage("list_type_2", pl));
                        } else if (line.contains("{lt3}")) {
                            // {n} is the overall rank, which assumes ten entries per page like
                            // itemsPerPage in onCommand; on page 2, index 0 gives 11.
                            marker = MUtils.getMColor(plugin.getLanguageManager().getMessage("list_type_3", pl))
                                    .replace("{n}", String.valueOf(i + 1 + (page - 1) * 10));
                        }

                        String playerLine = marker + player.getName() + MUtils.getMColor(plugin.getPlaceholdersManager().getPlayersList());
                        // Placeholders here are resolved for the listed player, not the sender.
                        // Each entry becomes its own component, with nothing between entries
                        // except what getPlayersList returns.
                        String formattedLine = PlaceholderAPI.setPlaceholders(player, MUtils.getMColor(playerLine));

                        finalMessage.addExtra(new TextComponent(formattedLine));
                    }
                } else if (part.equals("{nextNav}")) {
                    // A next button appears only while a later page exists; on the last page the
                    // disabled text is shown instead.
                    if (page < totalPages) {
                        finalMessage.addExtra(createButtonRuncmd(MUtils.getMColor(plugin.getLanguageManager().getMessage("next_button", pl)), "/balancetop " + filter + " " + (page + 1), MUtils.getMColor(plugin.getLanguageManager().getMessage("next_button_hover", pl))));
                    } else {
                        finalMessage.addExtra(new TextComponent(MUtils.getMColor(plugin.getLanguageManager().getMessage("disabled_next_button", pl))));
                    }
                } else if (part.equals("{backNav}")) {
                    // The back button is clickable only from page 2 on.
                    if (page > 1) {
                        finalMessage.addExtra(createButtonRuncmd(MUtils.getMColor(plugin.getLanguageManager().getMessage("back_button", pl)), "/balancetop " + filter + " " + (page - 1), MUtils.getMColor(plugin.getLanguageManager().getMessage("back_button_hover", pl))));
                    } else {
                        finalMessage.addExtra(new TextComponent(MUtils.getMColor(plugin.getLanguageManager().getMessage("disabled_back_button", pl))));
                    }
                } else {
                    // {lt1} to {lt3} end up as parts of their own and are erased here, so they
                    // only choose the marker style.
                    String formatted = MUtils.getMColor(part)
                            .replace("{lt1}", "")
                            .replace("{lt2}", "")
                            .replace("{lt3}", "");

                    // fromLegacyText turns the section-sign color codes into styled components, so
                    // the colors carry over into the component tree.
                    finalMessage.addExtra(new TextComponent(TextComponent.fromLegacyText(MUtils.getMColor(formatted))));
                }
            }

            // Players receive the clickable components. The console gets flattened legacy text, so
            // buttons lose their click and hover there.
            if (sender instanceof Player) {
                pl.spigot().sendMessage(finalMessage);
            } else {
                sender.sendMessage(finalMessage.toLegacyText());
            }
        }
    }

    private TextComponent createButtonRuncmd(String text, String command, String hoverText) {
        TextComponent button = new TextComponent(MUtils.getMColor(text));
        // With RUN_COMMAND, the client sends the command as the player who clicks.
        button.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command));
        button.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(MUtils.getMColor(hoverText))));
        return button;
    }

    /**
     * Colors the whole message, prefix included, then applies PlaceholderAPI with the player, or
     * null for anything else.
     */
    private void sendMessage(CommandSender sender, String message) {
        String formattedMessage;
        if (sender instanceof Player) {
            formattedMessage = PlaceholderAPI.setPlaceholders((Player) sender, MUtils.getMColor(message));
        } else {
            formattedMessage = PlaceholderAPI.setPlaceholders(null, MUtils.getMColor(message));
        }
        sender.sendMessage(formattedMessage);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Offers all three filters for the first argument without narrowing them by the typed
        // text; page numbers are never suggested.
        if (args.length == 1) {
            return Arrays.asList("mayor", "menor", "a-z");
        }
        return Collections.emptyList();
    }
}
