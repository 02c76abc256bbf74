/*
 * Runs a family of teleport commands for a Bukkit plugin. They cover direct moves to a player, to
 * coordinates or to a random spot, pulling every other player to the sender, and a request flow in
 * which one player asks to join another, who can then accept or deny. onCommand checks that the
 * sender is a player and dispatches on the command name to one private handler per command, and
 * onTabComplete offers suggestions for the same names. The handlers share three in-memory
 * collections: pending requests keyed by the receiving player, players who refuse requests, and
 * players who accept them at once. A request is stored by tpa, shown to its receiver as clickable
 * buttons that run tpaccept or tpdeny, and removed again by tpaccept, tpdeny or tpacancel. Most
 * replies are language-manager messages placed after the prefix message and colored through
 * MUtils.getMColor.
 */
package st.eterniumstudios.eterniumcore.commands.essential;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

/**
 * Acts as both executor and tab completer, so one instance must be registered for both roles.
 * Otherwise the completer cannot see the pending requests held by the executor.
 */
public class TeleportCommands implements CommandExecutor, TabCompleter {

    /**
     * Only used to reach the language manager for every message text.
     */
    private Main plugin;
    /**
     * Maps the UUID of the player who received requests to the UUIDs of the players asking to
     * teleport to them, in arrival order. Entries are written back after each change and are never
     * removed, so a player whose requests were all handled keeps an empty list. Nothing here
     * writes this state out, so it lives only as long as this instance.
     */
    private final Map<UUID, List<UUID>> teleportRequests = new HashMap<>();
    /**
     * UUIDs of players who turned auto-accept on with tpauto on; a tpa aimed at them teleports the
     * sender at once instead of storing a request.
     */
    private final Set<UUID> autoAcceptToggle = new HashSet<>();
    /**
     * UUIDs of players who turned requests off with tptoggle off; membership means tpa to them is
     * refused, so the set holds the disabled players, not the enabled ones.
     */
    private final Set<UUID> tpaToggle = new HashSet<>();

    /**
     * Only stores the plugin; all request and toggle state starts empty.
     */
    public TeleportCommands(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Console and command-block senders are stopped up front, so every handler may assume a
     * Player. Returning true tells Bukkit the command was handled, so it prints no usage text.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(MUtils.getMColor("&c¡Only players can execute this command!"));
            return true;
        }

        Player player = (Player) sender;

        // Command names are lower-cased so the switch matches regardless of how they were
        // registered. An alias typed by the user still arrives under its main command name.
        switch (command.getName().toLowerCase()) {
            case "tp":
                return handleTpCommand(player, args);
            case "tp2p":
                return handleTp2pCommand(player, args);
            case "tpa":
                return handleTpaCommand(player, args);
            case "tpaccept":
                return handleTpAcceptCommand(player, args);
            case "tpdeny":
                return handleTpDenyCommand(player, args);
            case "tpacancel":
                return handleTpCancelCommand(player, args);
            case "tptoggle":
                return handleTpToggleCommand(player, args);
            case "tpauto":
                return handleTpAutoCommand(player, args);
            case "tppos":
                return handleTpPosCommand(player, args);
            case "tprandom":
                return handleTpRandomCommand(player, args);
            case "tph":
                return handleTphCommand(player, args);
            case "tphere":
                return handleTpHereCommand(player, args);
        }

        // Reached only for a command name without a case. False makes Bukkit show the command's
        // usage from the plugin description.
        return false;
    }

    /**
     * Teleports the sender to exactly one named online player. Example: "/tp Steve" moves the
     * sender to Steve's current location, while "/tp" or "/tp Steve Alex" only get the usage
     * message.
     */
    private boolean handleTpCommand(Player player, String[] args) {
        if (args.length != 1) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
            MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tp_incorrect_usage",  player))));
            return true;
        }

        // Bukkit.getPlayer looks up online players only, so an offline name gives null and the
        // not-online message.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
            MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online",  player))));
            return true;
        }

        // Refuses a teleport to oneself before any movement happens.
        if (target.equals(player)) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
            MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_no_teleport_myself",  player))));
            return true;
        }

        // Uses the target's location at this moment; later movement of the target is not followed.
        player.teleport(target.getLocation());
        player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
        MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tp_teleported_to_player",  player)).replace("{player}", target.getName())));
        return true;
    }

    /**
     * Takes no arguments and teleports every other online player to the sender. The sender is
     * filtered out first, so a server holding only the sender yields an empty list and the
     * players-not-online message instead of a self-teleport.
     */
    private boolean handleTpHereCommand(Player player, String[] args) {
        if (args.length != 0) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
            MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tphere_incorrect_usage",  player))));
            return true;
        }

        List<Player> onlinePlayers = Bukkit.getOnlinePlayers().stream()
                .filter(onlinePlayer -> !onlinePlayer.equals(player))
                .collect(Collectors.toList());

        if (onlinePlayers.isEmpty()) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
            MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tphere_players_not_online",  player))));
            return true;
        }

        // All targets receive the same location object read from the sender at each step. The text
        // each target sees is fetched with the sender passed to getMessage.
        for (Player target : onlinePlayers) {
            target.teleport(player.getLocation());
            target.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
            MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tphere_teleport_you_to_this_location",  player))).replace("{player}", player.getName()));
        }

        // Sent once after the loop, so the sender gets one confirmation however many players were
        // moved.
        player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
        MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tphere_teleported_to_you_location",  player))));
        return true;
    }

    /**
     * Moves the first named player to the second, and the sender does not move unless named.
     * Example: "/tp2p Alex Steve" teleports Alex to Steve and reports both names through {player}
     * and {other-player}.
     */
    private boolean handleTp2pCommand(Player player, String[] args) {
        if (args.length != 2) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
            MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tp2p_incorrect_usage",  player))));
            return true;
        }

        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
            MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online",  player))));
            return true;
        }

        Player destination = Bukkit.getPlayer(args[1]);
        if (destination == null) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
            MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online",  player))));
            return true;
        }

        // Stops when both names resolve to the same player, since that would teleport someone onto
        // themselves. The sender may still name themselves as either one.
        if (target.equals(destination)) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
            MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_no_teleport_myself",  player))));
            return true;
        }

        // Only the sender is told of the move; neither the moved player nor the destination player
        // gets a message.
        target.teleport(destination.getLocation());
        player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
        MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tp2p_teleported_to_player_to_player",  player)).replace("{player}", target.getName())
                .replace("{other-player}", destination.getName())));
        return true;
    }

    /**
     * Asks to teleport the sender to one named player. The checks run in a fixed order: usage,
     * online, not self, target refusing requests, target auto-accepting, and request already
     * pending. A refusal by tptoggle therefore wins over auto-accept when both are set.
     */
    private boolean handleTpaCommand(Player player, String[] args) {
        if (args.length != 1) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
            MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpa_incorrect_usage",  player))));
            return true;
        }

        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
            MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online",  player))));
            return true;
        }

        if (target.equals(player)) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
            MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpa_no_request_teleports_to_yourself",  player))));
            return true;
        }

        // Members of tpaToggle have switched requests off, so nothing is stored and the target is
        // not notified.
        if (tpaToggle.contains(target.getUniqueId())) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
            MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpa_no_accept_teleport_requests",  player))));
            return true;
        }

        // Auto-accept teleports straight away and returns before the request list is touched, so
        // nothing is left for tpaccept to handle.
        if (autoAcceptToggle.contains(target.getUniqueId())) {
            player.teleport(target.getLocation());
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpa_teleported_to",  player))).replace("{player}", target.getName()));
            target.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpa_teleported_to_you_automatically",  player))).replace("{player}", player.getName()));
            return true;
        }

        // getOrDefault hands back a fresh list for a target with no entry. That list is not in the
        // map until the put below, so the early return for a duplicate leaves the map unchanged.
        List<UUID> requests = teleportRequests.getOrDefault(target.getUniqueId(), new ArrayList<>());
        if (requests.contains(player.getUniqueId())) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
            MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpa_already_sent_teleport_request",  player))).replace("{player}", target.getName()));
            return true;
        }

        // The put is needed for the first request to a target, because the default list is not in
        // the map. For later requests it re-stores the same list.
        requests.add(player.getUniqueId());
        teleportRequests.put(target.getUniqueId(), requests);

        // The receiver gets the text plus clickable accept and deny buttons built for this
        // requester, and the sender gets a plain confirmation.
        sendInteractiveMessage(target, MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpa_has_sent_you_teleport_request", player))).replace("{player}", player.getName()), player);
        player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpa_sent_teleport_request_to", player))).replace("{player}", target.getName()));

        return true;
    }

    /**
     * Accepts either every pending request with "*" or the request of one named player. Each
     * accepted requester is teleported to the receiver's current location.
     */
    private boolean handleTpAcceptCommand(Player player, String[] args) {
        if (args.length != 1) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
            MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpaccept_incorrect_usage",  player))));
            return true;
        }

        UUID playerUUID = player.getUniqueId();
        // A player who never received a request gets an empty list here, which ends in the
        // no-requests message of either branch.
        List<UUID> requests = teleportRequests.getOrDefault(playerUUID, new ArrayList<>());

        // "*" is matched case-insensitively, though it has no case; a player literally named "*"
        // could not be accepted by name.
        if (args[0].equalsIgnoreCase("*")) {
            if (requests.isEmpty()) {
                player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpaccept_no_teleportation_requests_to_accept",  player))));
                return true;
            }

            // The loop walks a copy because the same UUIDs are removed from the live list inside
            // it. Removing while iterating that list directly would throw
            // ConcurrentModificationException.
            for (UUID requesterUUID : new ArrayList<>(requests)) {
                Player requester = Bukkit.getPlayer(requesterUUID);
                if (requester != null) {
                    requester.teleport(player.getLocation());
                    requester.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpaccept_accepted_your_teleportation_request",  player))).replace("{player}", player.getName()));
                    player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpaccept_accepted_teleport_request",  player))).replace("{player}", requester.getName()));
                }
                // Removal happens whether or not the requester is online, so requests from players
                // who logged off are dropped without a message.
                requests.remove(requesterUUID);
            }

            // Stores the now-empty list back under the receiver, keeping the entry rather than
            // removing it.
            teleportRequests.put(playerUUID, requests);
            return true;
        } else {
            // By-name acceptance needs the requester online, because the name is resolved with
            // Bukkit.getPlayer before the pending list is checked.
            Player target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online",  player))));
                return true;
            }

            // An online player who never asked is refused, so tpaccept cannot pull in arbitrary
            // players.
            if (!requests.contains(target.getUniqueId())) {
                player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player)) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpaccept_no_teleportation_requests_to_player",  player)));
                return true;
            }

            // The teleport happens before the request is removed. Both sides get a message naming
            // the other through {player}.
            target.teleport(player.getLocation());
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
            MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpaccept_accepted_teleport_request",  player))).replace("{player}", target.getName()));
            target.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
            MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpaccept_accepted_your_teleportation_request",  player).replace("{player}", player.getName()))));
            // Only this requester's UUID is removed; other pending requests to the same player
            // stay.
            requests.remove(target.getUniqueId());
            teleportRequests.put(playerUUID, requests);
            return true;
        }
    }

    /**
     * Mirrors tpaccept without teleporting anyone. "*" denies all pending requests and a name
     * denies that player's request only.
     */
    private boolean handleTpDenyCommand(Player player, String[] args) {
        if (args.length != 1) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
            MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpdeny_incorrect_usage",  player))));
            return true;
        }

        UUID playerUUID = player.getUniqueId();
        // A fresh default list is used when the player has no entry, so "*" on a player with no
        // requests reaches the no-requests message.
        List<UUID> requests = teleportRequests.getOrDefault(playerUUID, new ArrayList<>());

        if (args[0].equalsIgnoreCase("*")) {
            if (requests.isEmpty()) {
                player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpdeny_no_teleportation_requests_to_deny",  player))));
                return true;
            }

            // Iterates a copy for the same reason as tpaccept: entries are removed from the live
            // list inside the loop. Offline requesters are removed without a message.
            for (UUID requesterUUID : new ArrayList<>(requests)) {
                Player requester = Bukkit.getPlayer(requesterUUID);
                if (requester != null) {
                    requester.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpdeny_denied_your_teleportation_request",  player))).replace("{player}", player.getName()));
                }
                requests.remove(requesterUUID);
            }

            // One summary message is sent after all requesters were handled, not one per
            // requester.
            teleportRequests.put(playerUUID, requests);
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
            MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpdeny_denied_teleport_request",  player))));
            return true;
        } else {
            // One condition covers both an offline name and a player who sent no request, so both
            // end in the same no-requests message.
            Player requester = Bukkit.getPlayer(args[0]);
            if (requester != null && requests.contains(requester.getUniqueId())) {
                requester.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpdeny_denied_your_teleportation_request",  player))).replace("{player}", player.getName()));
                player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpdeny_denied_teleport_request",  player))));
                requests.remove(requester.getUniqueId());
                teleportRequests.put(playerUUID, requests);
                return true;
            } else {
                player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpdeny_no_teleportation_requests_to_player",  player))));
                return true;
            }
        }
    }

    /**
     * Lets a requester withdraw a pending request they sent to the named player. The receiver is
     * told who cancelled.
     */
    private boolean handleTpCancelCommand(Player player, String[] args) {
        if (args.length != 1) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
            MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpacancel_incorrect_usage",  player))));
            return true;
        }

        String targetName = args[0];

        // Compared by name before any lookup, so naming oneself gives its own message even when
        // the name would resolve to the sender.
        if (targetName.equalsIgnoreCase(player.getName())) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
            MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpacancel_no_cancel_teleportation_requests_to_yourself",  player))));
            return true;
        }

        // The receiver must be online, have an entry in the map and have the sender's UUID in it.
        // Otherwise the generic no-pending message is sent.
        Player target = Bukkit.getPlayer(targetName);
        if (target != null && teleportRequests.containsKey(target.getUniqueId())
                && teleportRequests.get(target.getUniqueId()).contains(player.getUniqueId())) {

            // The earlier containsKey check means the default list is never used here; the stored
            // list is edited and put back.
            List<UUID> requests = teleportRequests.getOrDefault(target.getUniqueId(), new ArrayList<>());
            requests.remove(player.getUniqueId());
            teleportRequests.put(target.getUniqueId(), requests);

            target.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
            MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpacancel_player_canceled_his_teleportation_request",  player))).replace("{player}", player.getName()));
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
            MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpacancel_canceled_your_teleport_request",  player))).replace("{player}", target.getName()));
            return true;
        } else {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
            MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpacancel_no_pending_teleport_requests_for_player",  player))));
            return true;
        }
    }

    /**
     * Switches whether others may send this player requests. The only accepted arguments are "on"
     * and "off", in any case; anything else gets the usage message.
     */
    private boolean handleTpToggleCommand(Player player, String[] args) {
        if (args.length != 1 || (!args[0].equalsIgnoreCase("on") && !args[0].equalsIgnoreCase("off"))) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
            MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tptoggle_incorrect_usage",  player))));
            return true;
        }

        // "off" adds the player to tpaToggle, which is what makes tpa refuse them. Repeating a
        // state already set only reports it and changes nothing.
        if (args[0].equalsIgnoreCase("off")) {
            if (tpaToggle.contains(player.getUniqueId())) {
                player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tptoggle_already_teleport_requests_disabled",  player))));
                return true;
            } else {
                tpaToggle.add(player.getUniqueId());
                player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tptoggle_teleport_requests_disabled",  player))));
                return true;
            }
        } else {
            if (!tpaToggle.contains(player.getUniqueId())) {
                player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tptoggle_already_teleport_requests_enabled",  player))));
                return true;
            } else {
                tpaToggle.remove(player.getUniqueId());
                player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tptoggle_teleport_requests_enabled",  player))));
                return true;
            }
        }
    }

    /**
     * Switches auto-accept, with the same on/off parsing as tptoggle. Unlike tptoggle, "on" here
     * adds the player to the set.
     */
    private boolean handleTpAutoCommand(Player player, String[] args) {
        if (args.length != 1 || (!args[0].equalsIgnoreCase("on") && !args[0].equalsIgnoreCase("off"))) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpauto_incorrect_usage",  player))));
            return true;
        }

        // Only "on" or "off" reach this line, so any value other than "on" means "off".
        boolean isAutoAcceptOn = args[0].equalsIgnoreCase("on");

        if (isAutoAcceptOn) {
            if (autoAcceptToggle.contains(player.getUniqueId())) {
                player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpauto_already_teleport_requests_enabled",  player))));
                return true;
            } else {
                autoAcceptToggle.add(player.getUniqueId());
                player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpauto_teleport_requests_enabled",  player))));
                return true;
            }
        } else {
            if (!autoAcceptToggle.contains(player.getUniqueId())) {
                player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpauto_already_teleport_requests_disabled",  player))));
                return true;
            } else {
                autoAcceptToggle.remove(player.getUniqueId());
                player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tpauto_teleport_requests_disabled",  player))));
                return true;
            }
        }
    }

    /**
     * Teleports the sender to coordinates: x y z, then optional yaw, pitch and world name in that
     * order. Example: "/tppos 10 64 -5" keeps the sender's own yaw, pitch and world, while "/tppos
     * 10 64 -5 90 0 world_nether" sets all six.
     */
    private boolean handleTpPosCommand(Player player, String[] args) {
        // Accepts three to six arguments; an optional value can only be given when every one
        // before it is too.
        if (args.length < 3 || args.length > 6) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " "
                    + MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tppos_incorrect_usage", player))));
            return true;
        }

        // Any number that fails to parse, including yaw or pitch, jumps to the catch and sends the
        // invalid-coordinates message before anything moves.
        try {
            double x = Double.parseDouble(args[0]);
            double y = Double.parseDouble(args[1]);
            double z = Double.parseDouble(args[2]);

            // Missing yaw and pitch are taken from the sender's current facing, so the view does
            // not snap when only x y z are given.
            float yaw = (args.length > 3) ? Float.parseFloat(args[3]) : player.getLocation().getYaw();
            float pitch = (args.length > 4) ? Float.parseFloat(args[4]) : player.getLocation().getPitch();

            // Bukkit.getWorld returns null for an unknown world name, and the null check below
            // stops the teleport.
            World world = (args.length > 5) ? Bukkit.getWorld(args[5]) : player.getWorld();
            if (world == null) {
                player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " "
                        + MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tppos_world_no_exist", player))));
                return true;
            }

            // The message is built uncolored and colored once at send time. The yaw, pitch and
            // world parts are appended only when those arguments were given.
            String message = plugin.getLanguageManager().getMessage("prefix", player) + " "
                    + MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tppos_teleported_to", player));

            if (args.length > 3) {
                message += plugin.getLanguageManager().getMessage("teleport_cmd_tppos_yaw", player);
            }
            if (args.length > 4) {
                message += plugin.getLanguageManager().getMessage("teleport_cmd_tppos_pitch", player);
            }
            if (args.length > 5) {
                message += plugin.getLanguageManager().getMessage("teleport_cmd_tppos_world", player);
            }

            // The location is built only after the world check has passed, so it never has a null
            // world.
            Location location = new Location(world, x, y, z, yaw, pitch);
            player.teleport(location);
            // Placeholders are replaced after coloring. Every placeholder is filled even when its
            // message part was not appended, in which case the replace finds nothing.
            player.sendMessage(MUtils.getMColor(message)
                    .replace("{x}", String.valueOf(x))
                    .replace("{y}", String.valueOf(y))
                    .replace("{z}", String.valueOf(z))
                    .replace("{yaw}", String.valueOf(yaw))
                    .replace("{pitch}", String.valueOf(pitch))
                    .replace("{world}", world.getName()));
        } catch (NumberFormatException e) {
            // Only NumberFormatException is caught here; the method still returns true, so no
            // usage text is added.
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " "
                    + MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tppos_invalid_coords", player))));
        }
        return true;
    }

    /**
     * Random teleport with an optional player to move and an optional world. With no world it
     * picks x and z in ±1000 in the current world. World names ending in "_nether" or "_the_end"
     * use ±500 and a capped, floor-seeking height; any other world name uses the ±1000 path in
     * that world.
     */
    private boolean handleTpRandomCommand(Player player, String[] args) {
        if (args.length > 2) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tprandom_incorrect_usage",  player))));
            return true;
        }

        Player target = player;
        World world = player.getWorld();

        // With one or two arguments the first is a player name, so a world can only be given
        // together with a player. The sender is still the one who gets every message.
        if (args.length >= 1) {
            target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
                        MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online", player))));
                return true;
            }
        }

        String playerName = target.getName();

        // Only the second argument selects the world; the moved player's own world is not used,
        // because world was set from the sender.
        if (args.length == 2) {
            String worldName = args[1];
            // The suffix test is lower-cased, so "World_NETHER" also takes this branch.
            if (worldName.toLowerCase().endsWith("_nether") || worldName.toLowerCase().endsWith("_the_end")) {
                world = Bukkit.getWorld(worldName);
                if (world == null) {
                    player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
                            MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tprandom_world_no_exist", player))));
                    return true;
                }

                double x, y, z;
                // Nether and end worlds use half the normal range. nextDouble's upper bound is
                // exclusive, so x and z lie in [-500, 500).
                double range = 500;
                x = ThreadLocalRandom.current().nextDouble(-range, range);
                z = ThreadLocalRandom.current().nextDouble(-range, range);
                // The cast truncates toward zero to get a block column. One is added to stand
                // above the highest block.
                y = world.getHighestBlockYAt((int) x, (int) z) + 1;

                // Cap the height in nether and end worlds, then go down to a floor with room to stand
                if (worldName.toLowerCase().endsWith("_nether") || worldName.toLowerCase().endsWith("_the_end")) {
                    // Worked example: if the highest block is at 127, y starts at 128 and is
                    // capped to 80. The loop below then lowers it until the feet and head blocks
                    // are not solid and the block below is solid.
                    y = Math.min(y, 80);
                    // The scan stops at y = 1 even if no such floor was found, so the target can
                    // land in an unsafe spot. Each step reads up to three blocks.
                    while (y > 1 && (world.getBlockAt((int) x, (int) y, (int) z).getType().isSolid() || world.getBlockAt((int) x, (int) y + 1, (int) z).getType().isSolid()
                            || !world.getBlockAt((int) x, (int) y - 1, (int) z).getType().isSolid())) {
                        y--;
                    }
                }

                Location randomLocation = new Location(world, x, y, z);
                target.teleport(randomLocation);
                player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
                        MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tprandom_teleported_randomly_player_to", player)))
                        .replace("{x}", String.valueOf((int) x))
                        .replace("{y}", String.valueOf((int) y))
                        .replace("{z}", String.valueOf((int) z))
                        .replace("{player}", playerName)
                        .replace("{world}", world.getName()));
                return true;
            } else {
                // Other world names go through the ±1000 path below with no height cap, after a
                // null check for unknown names.
                world = Bukkit.getWorld(args[1]);
                if (world == null) {
                    player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
                            MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tprandom_world_no_exist", player))));
                    return true;
                }
            }
        }

        double x, y, z;
        // nextDouble excludes the upper bound, so x and z fall in [-1000, 1000).
        double normalRange = 1000;
        x = ThreadLocalRandom.current().nextDouble(-normalRange, normalRange);
        z = ThreadLocalRandom.current().nextDouble(-normalRange, normalRange);
        // Places the target one block above the highest block of the column, with no further
        // checks.
        y = world.getHighestBlockYAt((int) x, (int) z) + 1;

        Location randomLocation = new Location(world, x, y, z);
        target.teleport(randomLocation);

        // The reply depends on the argument count: one argument names the moved player, two add
        // the world, and none gives only coordinates. Coordinates are shown truncated to whole
        // numbers.
        if (args.length == 1) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " "
                    + MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tprandom_teleported_randomly_player_to_xyz", player)))
                    .replace("{x}", String.valueOf((int) x))
                    .replace("{y}", String.valueOf((int) y))
                    .replace("{z}", String.valueOf((int) z))
                    .replace("{player}", playerName));
        } else if (args.length == 2) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " "
                    + MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tprandom_teleported_randomly_player_to_xyz_world", player)))
                    .replace("{x}", String.valueOf((int) x))
                    .replace("{y}", String.valueOf((int) y))
                    .replace("{z}", String.valueOf((int) z))
                    .replace("{player}", playerName)
                    .replace("{world}", world.getName()));
        } else {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " "
                    + MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tprandom_teleported_randomly", player)))
                    .replace("{x}", String.valueOf((int) x))
                    .replace("{y}", String.valueOf((int) y))
                    .replace("{z}", String.valueOf((int) z)));
        }

        return true;
    }

    /**
     * Shows the help lines and accepts no arguments.
     */
    private boolean handleTphCommand(Player player, String[] args) {
        if (args.length > 0) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " "
                    + MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_tph_incorrect_usage", player))));
            return true;
        }

        // Each line is colored on its own and sent without the prefix. A null list from the
        // language manager sends nothing.
        List<String> messages = plugin.getLanguageManager().getMessageList("teleport_cmd_tph_message", player);
        if (messages != null) {
            for (String line : messages) {
                player.sendMessage(MUtils.getMColor(line));
            }
        }

        return true;
    }

    /**
     * Builds one chat line for the request's receiver: the message text, an accept button, a space
     * and a deny button. Button labels and hover texts are fetched for the receiver, with {player}
     * set to the requester's name.
     */
    private void sendInteractiveMessage(Player target, String message, Player requester) {
        // The trailing space keeps the buttons from touching the message text.
        TextComponent text = new TextComponent(MUtils.getMColor(message + " "));

        TextComponent accept = new TextComponent(MUtils.getMColor(plugin.getLanguageManager().getMessage("accept_button", target)));
        accept.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new Content[]{new Text(MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_accept_hover", target).replace("{player}", requester.getName())))}));
        // Clicking runs "/tpaccept <requester>" as the receiver, which takes the by-name branch of
        // tpaccept. The deny button below works the same way with tpdeny.
        accept.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpaccept " + requester.getName()));

        TextComponent separator = new TextComponent(MUtils.getMColor(" "));

        TextComponent deny = new TextComponent(MUtils.getMColor(plugin.getLanguageManager().getMessage("deny_button", target)));
        deny.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new Content[]{new Text(MUtils.getMColor(plugin.getLanguageManager().getMessage("teleport_cmd_deny_hover", target).replace("{player}", requester.getName())))}));
        deny.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpdeny " + requester.getName()));

        text.addExtra(accept);
        text.addExtra(separator);
        text.addExtra(deny);
        // Appends an empty component after the deny button; it adds no visible text.
        text.addExtra(new TextComponent(MUtils.getMColor("")));

        // Components need the spigot() chat API; the plain sendMessage used elsewhere only takes
        // strings.
        target.spigot().sendMessage(text);
    }

    /**
     * Builds candidates per command and argument position, then keeps only those that start with
     * the text typed so far, ignoring case. Example: typing "st" with Steve and Alex online leaves
     * only "Steve".
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // Both lists are built on every call, whether or not the command uses them.
        List<String> players = Bukkit.getOnlinePlayers().stream()
                .map(OfflinePlayer::getName)
                .collect(Collectors.toList());

        List<String> worlds = Bukkit.getWorlds().stream()
                .map(World::getName)
                .collect(Collectors.toList());

        // Names without a case leave the list empty, so nothing is suggested.
        switch (command.getName().toLowerCase()) {
            case "tp":
            case "tp2p":
                // tp and tp2p share this case, so player names are offered at both the first and
                // second position for either command.
                if (args.length == 1) {
                    completions.addAll(players);
                } else if (args.length == 2) {
                    completions.addAll(players);
                }
                break;
            case "tpa":
                if (args.length == 1) {
                    completions.addAll(players);
                }
                break;
            case "tpacancel":
                // Suggests the online players whose pending list contains the sender, meaning
                // those the sender can still cancel a request to. Console senders get nothing.
                if (args.length == 1 && sender instanceof Player) {
                    Player player = (Player) sender;

                    // Scans every entry of the request map, so the cost grows with the number of
                    // players who ever received a request.
                    List<String> playerNames = teleportRequests.entrySet().stream()
                            .filter(entry -> entry.getValue().contains(player.getUniqueId()))
                            .map(entry -> {
                                Player requester = Bukkit.getPlayer(entry.getKey());
                                return (requester != null) ? requester.getName() : null;
                            })
                            .filter(Objects::nonNull)
                            .collect(Collectors.toList());

                    completions.addAll(playerNames);
                }
                break;
            case "tpaccept":
            case "tpdeny":
                // "*" is always offered, followed by the online players in the sender's own
                // pending list; offline requesters are left out.
                if (args.length == 1) {
                    completions.add("*");

                    if (sender instanceof Player) {
                        Player player = (Player) sender;
                        // The default list is never stored, so completion does not add map
                        // entries.
                        List<UUID> requests = teleportRequests.getOrDefault(player.getUniqueId(), new ArrayList<>());

                        List<String> playerNames = requests.stream()
                                .map(requestUUID -> {
                                    Player requester = Bukkit.getPlayer(requestUUID);
                                    return (requester != null) ? requester.getName() : null;
                                })
                                .filter(Objects::nonNull)
                                .collect(Collectors.toList());

                        completions.addAll(playerNames);
                    }
                }
                break;
            case "tptoggle":
                if (args.length == 1) {
                    completions.add("on");
                    completions.add("off");
                }
                break;
            case "tpauto":
                if (args.length == 1) {
                    completions.add("on");
                    completions.add("off");
                }
                break;
            case "tppos":
                // The first five positions offer only placeholder hints such as "<x>"; world names
                // are offered at the sixth.
                if (args.length == 1) {
                    completions.add("<x>");
                } else if (args.length == 2) {
                    completions.add("<y>");
                } else if (args.length == 3) {
                    completions.add("<z>");
                } else if (args.length == 4) {
                    completions.add("<yaw>");
                } else if (args.length == 5) {
                    completions.add("<pitch>");
                } else if (args.length == 6) {
                    completions.addAll(worlds);
                }
                break;
            case "tprandom":
                if (args.length == 1) {
                    completions.addAll(players);
                } else if (args.length == 2) {
                    completions.addAll(worlds);
                }
                break;
        }

        // Filters on the last argument, which is the one being typed. Hint entries like "<x>"
        // vanish as soon as the typed text stops matching them.
        return completions.stream()
                .filter(s -> s.toLowerCase().startsWith(args[args.length - 1].toLowerCase()))
                .collect(Collectors.toList());
    }

}
