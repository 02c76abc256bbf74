/*
 * Handles /helpop. A player's "send" stores one pending help message per player name in an
 * in-memory map and notifies every online operator with a clickable button. Operators then use
 * "mbox", "reply" and "delete" to view, answer or discard that message. The map is shared by the
 * command handler, a delayed removal task scheduled on each send, and tab completion. The buttons
 * only suggest the follow-up command in the chat box, so an operator still has to submit it.
 * Nothing is kept across restarts, because the map lives only in this instance.
 */
package st.eterniumstudios.eterniumcore.commands.essential;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class HelpOPCommand implements CommandExecutor, TabCompleter {
    private final Main plugin;
    /**
     * Keyed by the sender's name, each value holds a "message" and a "date" entry. A second send
     * from the same name overwrites the first rather than queuing behind it.
     */
    private final Map<String, Map<String, String>> messageBoxes = new ConcurrentHashMap<>();

    public HelpOPCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // p stays null for console and command-block senders and is passed as-is to every language
        // lookup in this method.
        Player p = sender instanceof Player ? (Player) sender : null;

        if (args.length == 0) {
            sender.sendMessage(MUtils.getMColor(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)) + " " +
                    MUtils.getMColor( plugin.getLanguageManager().getMessage("helpop_cmd_incorrect_usage", p))));
            return true;
        }
        // Only the subcommand is matched case-insensitively; player names and message text keep
        // their case.
        String subCommand = args[0].toLowerCase();
        switch (subCommand) {
            case "send":
                if (sender instanceof Player) {
                    if (args.length < 2) {
                        sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " +
                                MUtils.getMColor( plugin.getLanguageManager().getMessage("helpop_cmd_send_incorrect_usage", p))));
                        return true;
                    }
                    // Everything after "send" is rejoined with single spaces, so "/helpop send
                    // need help" stores "need help".
                    String message = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                    sendHelpOpMessage(p, message);
                } else {
                    sender.sendMessage(MUtils.getMColor("&c¡Only players can execute this command!"));
                }
                break;
            case "mbox":
                // The mbox, delete and reply subcommands are gated on operator status, not on a
                // permission node.
                if (sender.isOp()) {
                    // Exactly two arguments are required, so extra words after the name are
                    // rejected rather than ignored.
                    if (args.length != 2) {
                        sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " +
                                MUtils.getMColor( plugin.getLanguageManager().getMessage("helpop_cmd_mbox_incorrect_usage", p))));
                        return true;
                    }
                    // The name is used as typed and map keys are case-sensitive, so "steve" will
                    // not find a message stored under "Steve".
                    String player = args[1];
                    displayMBox(sender, player);
                } else {
                    sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " +
                            MUtils.getMColor( plugin.getLanguageManager().getMessage("helpop_cmd_only_op", p))));
                }
                break;
            case "delete":
                if (sender.isOp()) {
                    if (args.length != 2) {
                        sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " +
                                MUtils.getMColor(plugin.getLanguageManager().getMessage("helpop_cmd_delete_incorrect_usage", p))));
                        return true;
                    }
                    deleteMessage(args[1], sender);
                } else {
                    sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " +
                            MUtils.getMColor(plugin.getLanguageManager().getMessage("helpop_cmd_only_op", p))));
                }
                break;
            case "reply":
                if (sender.isOp()) {
                    // Needs the target name plus at least one word of reply text; the words from
                    // the third argument on are joined into the reply.
                    if (args.length < 3) {
                        sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " +
                                MUtils.getMColor(plugin.getLanguageManager().getMessage("helpop_cmd_reply_incorrect_usage", p))));
                        return true;
                    }
                    String playerToReply = args[1];
                    String replyMessage = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
                    replyToMessage(playerToReply, replyMessage, sender);
                } else {
                    sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " +
                            MUtils.getMColor(plugin.getLanguageManager().getMessage("helpop_cmd_only_op", p))));
                }
                break;
            default: sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("unknown_sub_cmd", p))));
                break;
        }

        return true;
    }

    private void sendHelpOpMessage(Player sender, String message) {
        String playerName = sender.getName();
        String date = new Date().toString();

        // Map.of builds an immutable two-entry map; the same instance is later used to recognise
        // this exact message when it expires.
        Map<String, String> messageBox = Map.of("message", message, "date", date);
        messageBoxes.put(playerName, messageBox);

        // Notificación a operadores
        for (Player op : Bukkit.getOnlinePlayers()) {
            // Each online operator gets the notice in their own language, followed by an open
            // button that pre-fills "/helpop mbox <name>".
            if (op.isOp()) {
                String notifyMessage = MUtils.getMColor( plugin.getLanguageManager().getMessage("prefix", op) + " " +
                        plugin.getLanguageManager().getMessage("helpop_cmd_only_op_notify", op));
                // fromLegacyText turns the colour-coded string into components, so the clickable
                // button can be appended after it as an extra.
                TextComponent messageComponent = new TextComponent(TextComponent.fromLegacyText(notifyMessage));
                messageComponent.addExtra(createClickableText( MUtils.getMColor( plugin.getLanguageManager().getMessage("open_button", op)), "/helpop mbox " + playerName,
                        MUtils.getMColor( plugin.getLanguageManager().getMessage("helpop_cmd_only_op_hover", op))));
                op.spigot().sendMessage(messageComponent);
            }
        }

        sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("helpop_cmd_success", sender))));

        // Eliminar automáticamente después de 5 minutos
        new BukkitRunnable() {
            @Override
            public void run() {
                // Runs once, 6000 ticks after scheduling, which is 300 seconds at the nominal 20
                // ticks per second. The two-argument remove deletes the entry only if it is still
                // this same map instance. If the player sent a newer message in the meantime, that
                // one is kept and expires on its own timer.
                messageBoxes.remove(playerName, messageBox);
            }
        }.runTaskLater(plugin, 6000L); // 5 minutos en ticks
    }

    private void displayMBox(CommandSender sender, String player) {
        Player p = sender instanceof Player ? (Player) sender : null;

        // A null result covers names that never sent anything as well as messages that already
        // expired or were deleted.
        Map<String, String> messageBox = messageBoxes.get(player);
        if (messageBox == null) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("helpop_cmd_none_help_message", p))));
            return;
        }

        // Each configured line becomes one chat message. A null list shows nothing at all, not
        // even the not-found message.
        List<String> messageLines = plugin.getLanguageManager().getMessageList("helpop_cmd_mbox_message", p);
        if (messageLines != null) {
            for (String line : messageLines) {
                TextComponent finalComponent = new TextComponent("");
                // The regex splits just before every "{" and just after every "}". For example,
                // "Msg: {message} {reply}" yields "Msg: ", "{message}", " " and "{reply}", so each
                // placeholder stands alone.
                String[] parts = line.split("(?<=\\})|(?=\\{)");

                for (String part : parts) {
                    // Only an exact token becomes a button; any other text falls through to the
                    // plain-text substitution below.
                    if (part.equals("{reply}")) {
                        finalComponent.addExtra(createClickableText(
                                MUtils.getMColor(plugin.getLanguageManager().getMessage("reply_button", p)),
                                "/helpop reply " + player,
                                MUtils.getMColor(plugin.getLanguageManager().getMessage("helpop_cmd_reply_hover", p))
                        ));
                    } else if (part.equals("{delete}")) {
                        // The delete button pre-fills "/helpop delete <name>" for the operator to
                        // confirm.
                        finalComponent.addExtra(createClickableText(
                                MUtils.getMColor(plugin.getLanguageManager().getMessage("delete_button", p)),
                                "/helpop delete " + player,
                                MUtils.getMColor(plugin.getLanguageManager().getMessage("helpop_cmd_delete_hover", p))
                        ));
                    } else {
                        // Reemplazar placeholders y convertir colores
                        String formattedPart = part.replace("{message}", MUtils.getMColor(messageBox.get("message")))
                                .replace("{date}", MUtils.getMColor(messageBox.get("date")))
                                .replace("{separator}", MUtils.getMColor(plugin.getLanguageManager().getMessage("separator", p)));
                        // The stored player text also passes through MUtils.getMColor, both at
                        // substitution and again here, so it gets the same treatment as configured
                        // text.
                        finalComponent.addExtra(new TextComponent(TextComponent.fromLegacyText(MUtils.getMColor(formattedPart))));
                    }
                }
                // Players receive the interactive component, while console gets the flattened
                // legacy text without click or hover actions.
                if (sender instanceof Player) {
                    p.spigot().sendMessage(finalComponent);
                } else {
                    sender.sendMessage(finalComponent.toLegacyText());
                }
            }
        }
    }

    private void deleteMessage(String player, CommandSender sender) {
        // An unknown name does nothing and sends no feedback to the operator.
        if (messageBoxes.containsKey(player)) {
            messageBoxes.remove(player);
            Player targetPlayer = Bukkit.getPlayer(player);
            Player p = sender instanceof Player ? (Player) sender : null;
            if (targetPlayer != null) {
                // The notice to the player is looked up with the operator's language (p), not the
                // target's, and p is null for console.
                targetPlayer.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " +
                        MUtils.getMColor(plugin.getLanguageManager().getMessage("helpop_cmd_delete_deleted_your_message", p))));
            }
        }
    }

    private void replyToMessage(String player, String replyMessage, CommandSender sender) {
        Player p = sender instanceof Player ? (Player) sender : null;
        // Bukkit.getPlayer finds only online players. An offline target receives nothing, the
        // operator is not told, and a reply never removes the stored message.
        Player targetPlayer = Bukkit.getPlayer(player);
        if (targetPlayer != null) {
            targetPlayer.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("helpop_cmd_reply_asnwer_your_help_message", p)).replace("{answer}", replyMessage)));
        }
    }

    private TextComponent createClickableText(String text, String command, String hoverText) {
        TextComponent component = new TextComponent(MUtils.getMColor(text));
        component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{new Text(MUtils.getMColor(hoverText))}));
        // SUGGEST_COMMAND only places the command in the chat input. For reply, the operator types
        // the answer after the pre-filled name.
        component.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command));
        return component;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // Only "send" is suggested for the first argument; the operator subcommands are not
            // offered.
            return Arrays.asList("send");
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("mbox")) {
            // Copies the current keys, which are the names that have a pending message.
            return new ArrayList<>(messageBoxes.keySet());
        }
        return Collections.emptyList();
    }

}
