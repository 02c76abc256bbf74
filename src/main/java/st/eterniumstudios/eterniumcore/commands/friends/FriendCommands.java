/*
 * Runs the player-only /friend command: onCommand checks that the sender is a player and that the
 * friends system is enabled, then sends the lowercased first argument to one handler per
 * subcommand, falling back to help. Friend, best-friend and block lists are read and changed
 * through the plugin's friends manager. Pending requests live only in this object's map: addFriend
 * writes an entry, acceptFriendRequest and denyFriendRequest consume it, and a scheduled task ends
 * it, so accept or deny works only after the other player has run add. Most text comes from the
 * language manager for the receiving player, with {placeholders} swapped either as plain strings
 * or, in the list views and request prompt, for clickable chat components that run or suggest
 * /friend commands. onTabComplete offers subcommand names and then names drawn from the same lists
 * and the pending map.
 */
package st.eterniumstudios.eterniumcore.commands.friends;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

/**
 * Serves as both executor and tab completer for the command, so one instance's pendingRequests is
 * shared by running commands and by the suggestions for accept and deny.
 */
public class FriendCommands implements TabExecutor {

    /**
     * Gives access to the friends manager, language manager, database manager and scheduler owner
     * used by every handler.
     */
    private final Main plugin;
    /**
     * Maps the UUID of the player who received requests to the UUIDs of the players who sent them.
     * Accept, deny and expiry remove a sender from the set but never remove the key, so a key can
     * remain with an empty set. Nothing here is persisted, so pending requests exist only as long
     * as this object.
     */
    private final Map<UUID, Set<UUID>> pendingRequests = new HashMap<>();

    public FriendCommands(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Always returns true, so Bukkit never prints the command's registered usage text; each
     * handler sends its own usage or error message.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and other non-player senders stop here, because every handler needs a Player for
        // the UUID lookups and per-player messages.
        if (!(sender instanceof Player)) {
            sender.sendMessage(MUtils.getMColor("&c¡Only players can execute this command!"));
            return true;
        }

        Player player = (Player) sender;

        // Validar si el sistema de amigos está activo
        if (!plugin.getFriendsManager().isSystemEnabled()) {
            // While the system is disabled, no subcommand runs, including help and list.
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player)) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_system_disabled", player)));
            return true;
        }

        // Subcomandos
        if (args.length == 0) {
            // With no arguments, args.length is 0, which sendHelpMessage accepts because it only
            // rejects more than one argument.
            sendHelpMessage(player,args);
            return true;
        }

        // Lowercasing the subcommand makes "/friend ADD Bob" behave like "/friend add Bob". An
        // unknown word also lands on help, so "/friend foo" prints the help list, while "/friend
        // foo bar" gets the help usage error because two arguments reach sendHelpMessage.
        switch (args[0].toLowerCase()) {
            case "accept":
                acceptFriendRequest(player, args);
                break;
            case "deny":
                denyFriendRequest(player, args);
                break;
            case "add":
                addFriend(player, args);
                break;
            case "remove":
                removeFriend(player, args);
                break;
            case "bestfriend":
                setBestFriend(player, args);
                break;
            case "list":
                listFriends(player,args);
                break;
            case "lock":
                lockFriend(player, args);
                break;
            case "unlock":
                unlockFriend(player, args);
                break;
            case "info":
                friendInfo(player, args);
                break;
            case "migrate":
                migrateFriends(player, args);
                break;
            case "help":
            default:
                sendHelpMessage(player, args);
                break;
        }

        return true;
    }


    /**
     * Creates a one-way pending request from the sender to an online target, tells both players,
     * and schedules its expiry. It needs exactly two arguments: the subcommand and the target
     * name.
     */
    public void addFriend(Player sender, String[] args) {
        if (args.length != 2) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_add_incorrect_usage", sender)));
            return;
        }

        // getPlayerExact needs the full name of a player who is online now, so offline players
        // cannot receive requests.
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online", sender)));
            return;
        }

        // Stops a request to oneself before any UUID or limit checks.
        if (sender.equals(target)) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_add_no_request_friend_to_yourself", sender)));
            return;
        }

        UUID senderUUID = sender.getUniqueId();
        UUID targetUUID = target.getUniqueId();

        // Obtener el límite configurado
        int maxFriends = plugin.getFriendsManager().getMaxFriends();
        // The limit counts only the sender's plain friends list, not best friends. For example,
        // with maxFriends set to 10 and 10 entries already on the list, the request is refused
        // before anything is recorded.
        if (plugin.getFriendsManager().getFriends(senderUUID).size() >= maxFriends) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_maxfriends_limit", sender))
                            .replace("{maxFriends}", String.valueOf(maxFriends)));
            return;
        }

        // Validaciones de estado de amistad
        if (plugin.getFriendsManager().getFriends(senderUUID).contains(targetUUID)) {
            // An existing friendship in the sender's list blocks a second request.
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_add_already_added_friend_to_player", sender))
                            .replace("{player}", target.getName()));
            return;
        }

        // If the target has blocked the sender, the request is refused before it is stored, so the
        // target never sees it.
        if (plugin.getFriendsManager().getBlockedPlayers(targetUUID).contains(senderUUID)) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_lock_player_has_locked_you", sender))
                            .replace("{player}", target.getName()));
            return;
        }

        // Rejects a repeat request in the same direction only; a request the target already sent
        // to the sender does not stop this one from being created.
        if (pendingRequests.containsKey(targetUUID) && pendingRequests.get(targetUUID).contains(senderUUID)) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_add_already_send_request_to_player", sender)));
            return;
        }

        // Registrar solicitud pendiente
        pendingRequests.computeIfAbsent(targetUUID, k -> new HashSet<>()).add(senderUUID);
        // The request was recorded under the target's UUID just above, so it can be accepted or
        // denied from now on even if the target's message list below is missing.
        sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_add_send_request_to_player", sender))
                        .replace("{player}", target.getName()));

        // Enviar mensaje al jugador objetivo
        List<String> messages = plugin.getLanguageManager().getMessageList("friend_cmd_add_player_request_friend", target);
        // A missing message list means the target gets no prompt, yet the request stays pending
        // and still expires.
        if (messages != null) {
            long expireTicks = plugin.getFriendsManager().getRequestTime();
            // Converts ticks to whole minutes with integer division at 20 ticks per second: 6000
            // ticks shows "5m", 1800 shows "1m", and anything below 1200 shows "0m".
            long minutes = expireTicks / 1200; // 1200 ticks = 1 minuto
            for (String line : messages) {
                String formattedLine = line.replace("{player}", sender.getName())
                        .replace("{time}", minutes + "m");

                // A template line holding {accept} or {deny} is sent as a component with clickable
                // buttons; other lines go out as colored plain text.
                if (formattedLine.contains("{accept}") || formattedLine.contains("{deny}")) {
                    sendActionButtons(target, sender.getName(), formattedLine);
                } else {
                    target.sendMessage(MUtils.getMColor(formattedLine));
                }
            }
        }

        // Configurar expiración de la solicitud
        long expireTicks = plugin.getFriendsManager().getRequestTime();
        // Fires once after the configured number of ticks. Set.remove returns true only while the
        // sender is still in the target's pending set, so a request already accepted or denied
        // produces no expiry message. The lambda keeps the Player objects captured when the
        // request was made.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (pendingRequests.containsKey(targetUUID) && pendingRequests.get(targetUUID).remove(senderUUID)) {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                        MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_add_request_expired", sender))
                                .replace("{player}", target.getName()));
            }
        }, expireTicks);
    }


    /**
     * Ends a friendship in both directions, whether it sits in the plain or the best-friend list,
     * and works on offline targets too.
     */
    public void removeFriend(Player sender, String[] args) {
        if (args.length != 2) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_remove_incorrect_usage", sender)));
            return;
        }

        String targetName = args[1];
        // Looks up by name without requiring the player to be online, so friends who are away can
        // still be removed.
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);

        // hasPlayedBefore filters out names that never joined, reusing the same "not online"
        // message as the other handlers.
        if (target == null || !target.hasPlayedBefore()) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online", sender)));
            return;
        }

        if (sender.equals(target)) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_remove_no_removed_to_yourself", sender)));
            return;
        }

        UUID senderUUID = sender.getUniqueId();
        UUID targetUUID = target.getUniqueId();

        // Validar si son amigos o mejores amigos
        boolean isFriend = plugin.getFriendsManager().getFriends(senderUUID).contains(targetUUID);
        // Both lists are checked, since a promoted best friend may appear only in the best-friends
        // list.
        boolean isBestFriend = plugin.getFriendsManager().getBestFriends(senderUUID).contains(targetUUID);

        // Nothing is changed if the target is in neither of the sender's lists.
        if (!isFriend && !isBestFriend) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_remove_no_added_to_player_of_yours_friends", sender))
                            .replace("{player}", target.getName()));
            return;
        }

        // Eliminar de lista de amigos o mejores amigos del jugador que ejecutó el comando
        if (isFriend) {
            // Removes the target from whichever of the sender's lists it appears in; both are
            // handled when it appears in both.
            plugin.getFriendsManager().removeFriend(senderUUID, targetUUID);
        }
        if (isBestFriend) {
            plugin.getFriendsManager().removeBestFriend(senderUUID, targetUUID);
        }

        // Eliminar al jugador que ejecutó el comando de la lista del amigo/mejor amigo
        if (plugin.getFriendsManager().getFriends(targetUUID).contains(senderUUID)) {
            plugin.getFriendsManager().removeFriend(targetUUID, senderUUID);
        }
        if (plugin.getFriendsManager().getBestFriends(targetUUID).contains(senderUUID)) {
            plugin.getFriendsManager().removeBestFriend(targetUUID, senderUUID);
        }

        // Notificar al jugador que ejecutó el comando
        sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_remove_removed_to_player", sender))
                        .replace("{player}", target.getName()));

        // Notificar al jugador objetivo si está en línea
        if (target.isOnline()) {
            // Only an online target is told, in the target's own language; an offline target gets
            // no message.
            Player targetPlayer = target.getPlayer();
            targetPlayer.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", targetPlayer)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_remove_player_removed_of_his_list", targetPlayer))
                            .replace("{player}", sender.getName()));
        }
    }

    /**
     * Confirms a pending request that the named online player sent to the command sender, making
     * the two friends in both directions.
     */
    public void acceptFriendRequest(Player sender, String[] args) {
        if (args.length != 2) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_accept_incorrect_usage", sender)));
            return;
        }

        // The requester must be online to be accepted, even though the request itself is only a
        // UUID in the map.
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online", sender)));
            return;
        }

        // Stops accepting a request from oneself.
        if (sender.equals(target)) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_accept_no_accepted_request_yourself", sender)));
            return;
        }

        UUID senderUUID = sender.getUniqueId();
        UUID targetUUID = target.getUniqueId();

        // Validar si hay una solicitud pendiente
        if (pendingRequests.containsKey(senderUUID) && pendingRequests.get(senderUUID).remove(targetUUID)) {
            // The condition above removes the requester from the sender's pending set, so a
            // request is consumed exactly once, before the expiry task looks for it. The
            // friendship is then written in both directions, one addFriend call per side.
            plugin.getFriendsManager().addFriend(senderUUID, targetUUID);
            plugin.getFriendsManager().addFriend(targetUUID, senderUUID);

            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_accept_accepted_request_pending_to_player", sender)
                            .replace("{player}", target.getName())));
            target.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", target)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_accept_player_accepted_your_request_pending", target)
                            .replace("{player}", sender.getName())));
        } else {
            // Reached when the named player never sent a request, or the request has already
            // expired, been accepted or been denied.
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_accept_no_pending_request_to_player", sender)
                            .replace("{player}", target.getName())));
        }
    }


    /**
     * Discards a pending request the named online player sent to the command sender, with no
     * change to any friend list.
     */
    public void denyFriendRequest(Player sender, String[] args) {
        if (args.length != 2) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_deny_incorrect_usage", sender)));
            return;
        }

        // As with accept, the requester must be online for the request to be denied.
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online", sender)));
            return;
        }

        if (sender.equals(target)) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_deny_no_denied_request_yourself", sender)));
            return;
        }

        UUID senderUUID = sender.getUniqueId();
        UUID targetUUID = target.getUniqueId();

        // Validar si hay una solicitud pendiente
        if (pendingRequests.containsKey(senderUUID) && pendingRequests.get(senderUUID).remove(targetUUID)) {
            // The pending entry was removed by the condition above, which also stops the expiry
            // task from reporting it later.
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_deny_denied_request_pending_to_player", sender))
                            .replace("{player}", target.getName()));
            target.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_deny_player_denied_your_request_pending", sender))
                            .replace("{player}", sender.getName()));
        } else {
            // Sent when there is no pending request from this player to deny.
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_deny_no_pending_request_to_player", sender)
                            .replace("{player}", target.getName())));
        }
    }


    /**
     * Promotes a player already on the sender's plain friends list to the sender's best-friends
     * list. This changes only the sender's own lists.
     */
    private void setBestFriend(Player sender, String[] args) {
        if (args.length != 2) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_bestfriend_incorrect_usage", sender)));
            return;
        }

        String targetName = args[1];
        // The target must be online even though only its UUID and name are used afterwards.
        Player target = Bukkit.getPlayerExact(targetName);
        if (target == null) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online", sender)));
            return;
        }

        // The self check compares the typed name with the sender's name, ignoring case.
        if (targetName.equalsIgnoreCase(sender.getName())) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_bestfriend_no_added_to_bestfriend_yourself", sender)));
            return;
        }

        UUID senderUUID = sender.getUniqueId();
        UUID targetUUID = target.getUniqueId();

        // Obtener el límite configurado
        int maxBestFriends = plugin.getFriendsManager().getMaxBestFriends();
        // The best-friends limit is checked against the sender's own best-friends list. For
        // example, with a limit of 3 and three best friends already listed, the command stops
        // here.
        if (plugin.getFriendsManager().getBestFriends(senderUUID).size() >= maxBestFriends) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_maxbestfriends_limit", sender))
                            .replace("{maxBestFriends}", String.valueOf(maxBestFriends)));
            return;
        }

        // Validar si son amigos antes de agregar a la lista de mejores amigos
        if (!plugin.getFriendsManager().getFriends(senderUUID).contains(targetUUID)) {
            // Only players on the plain friends list can be promoted; the check reads the sender's
            // list alone.
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_bestfriend_only_added_bestfriend_to_your_friends", sender)));
            return;
        }

        // Eliminar de lista de amigos normales y agregar a lista de mejores amigos
        plugin.getFriendsManager().removeFriend(senderUUID, targetUUID);
        // The target was taken off the plain friends list on the line above; setBestFriend's
        // boolean then selects the success messages or the "already best friend" message.
        if (plugin.getFriendsManager().setBestFriend(senderUUID, targetUUID)) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_bestfriend_player_added_to_bestfriend", sender))
                            .replace("{player}", target.getName()));
            // The target's notice is looked up with the sender passed to the language manager.
            target.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_bestfriend_player_added_yours_bestfriends", sender))
                            .replace("{player}", sender.getName()));
        } else {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_bestfriend_already_bestfriend", sender))
                            .replace("{player}", target.getName()));
        }
    }



    /**
     * Blocks an online player, first removing them from the sender's friend and best-friend lists.
     * The target's own lists are not changed here.
     */
    private void lockFriend(Player sender, String[] args) {
        if(args.length != 2){
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_lock_incorrect_usage", sender)));
            return;
        }

        // Blocking needs the target to be online.
        Player target = Bukkit.getPlayerExact(args[1]);
        if(target == null ){
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online", sender)));
            return;
        }


        // The self check compares the typed name with the sender's name, ignoring case.
        if (args[1].equalsIgnoreCase(sender.getName())) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_lock_no_locked_yourself", sender)));
            return;
        }

        UUID senderUUID = sender.getUniqueId();
        UUID targetUUID = target.getUniqueId();

        // Eliminar al jugador de las listas de amigos y mejores amigos
        if (plugin.getFriendsManager().getBestFriends(senderUUID).contains(targetUUID)) {
            // Each removal is guarded by a contains check, so a player on neither list is simply
            // blocked.
            plugin.getFriendsManager().removeBestFriend(senderUUID, targetUUID);
        }
        if (plugin.getFriendsManager().getFriends(senderUUID).contains(targetUUID)) {
            plugin.getFriendsManager().removeFriend(senderUUID, targetUUID);
        }


        // Agregar al jugador a la lista de bloqueados
        if (plugin.getFriendsManager().blockPlayer(senderUUID, targetUUID)) {
            // A true result from blockPlayer sends the success messages to both players; false
            // means the target was already blocked.
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_lock_locked_to_player", sender))
                            .replace("{player}", target.getName()));
            target.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", target)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_lock_player_has_locked_you", target))
                            .replace("{player}", sender.getName()));
        } else {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_lock_already_locked_player", sender)));
        }
    }

    /**
     * Removes a block, which also works for offline players, and then adds the player back onto
     * the sender's friends list.
     */
    private void unlockFriend(Player sender, String[] args) {
        if(args.length != 2){
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_unlock_incorrect_usage", sender)));
            return;
        }

        // This name check comes before the player lookup, so unblocking oneself is refused without
        // touching the server's player data.
        if(args[1].equalsIgnoreCase(sender.getName())){
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_unlock_no_unlocked_yourself", sender)));
            return;
        }

        // Uses the offline lookup so that players who are not online can be unblocked;
        // hasPlayedBefore filters out names that never joined.
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        if(target == null || !target.hasPlayedBefore()){
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online", sender)));
            return;
        }


        UUID senderUUID = sender.getUniqueId();
        UUID targetUUID = target.getUniqueId();

        // Verificar si el jugador está bloqueado
        List<UUID> blocked = plugin.getFriendsManager().getBlockedPlayers(senderUUID);
        // Only players on the sender's block list can be unblocked; anyone else gets the "not
        // locked" message.
        if (!blocked.contains(targetUUID)) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_unlock_player_no_locked", sender)));
            return;
        }

        // Desbloquear al jugador
        if (plugin.getFriendsManager().unblockPlayer(senderUUID, targetUUID)) {
            // Lo preparo para agregarlo como amigo de nuevo.
            plugin.getFriendsManager().addFriend(senderUUID, targetUUID);
            // After a successful unblock, the player is put back on the sender's friends list
            // only, with no request needed. The former target's list is left as it is.
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", sender)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_unlock_unlocked_to_player", sender))
                            .replace("{player}", target.getName()));
            // Only an online target is told about the unblock.
            if (target.isOnline()) {
                Player targetPlayer = target.getPlayer();
                targetPlayer.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", targetPlayer)) + " " +
                        MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_unlock_player_has_unlocked_you", targetPlayer))
                                .replace("{player}", sender.getName()));
            }
        } else {
            // Shown when unblockPlayer returns false even though the block-list check above found
            // the player.
            sender.sendMessage(MUtils.getMColor("&c¡Error 518! Visit:"));
            sender.sendMessage(MUtils.getMColor("&chttps://support.example/errors"));

        }
    }

    /**
     * Without a list type, it shows the summary menu. With a type, it sends one paginated page of
     * that list, where the page comes from the third argument and defaults to 1.
     */
    public void listFriends(Player sender, String[] args) {
        // Menú principal si no hay argumentos adicionales
        if (args.length < 2) {
            showMainListMenu(sender);
            return;
        }

        // Determinar el tipo de lista (friends, bestfriends, lockeds) y la página
        String listType = args[1].toLowerCase();
        // A missing third argument means page 1, and parsePage also turns bad or non-positive
        // input into 1.
        int page = args.length >= 3 ? parsePage(args[2]) : 1; // Página predeterminada = 1

        // List types match the literal words the menu buttons send, such as "/friend list friends
        // 1".
        switch (listType) {
            case "friends":
                sendMessageFriends(sender, page);
                break;
            case "bestfriends":
                sendMessageBestFriends(sender, page);
                break;
            case "lockeds":
                sendMessageLockeds(sender, page);
                break;
            default:
                // An unknown type gets a message without the usual prefix.
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_list_invalid_type", sender)));
                break;
        }
    }

    /**
     * Builds the summary menu, one chat component per template line. Counts are filled in as text
     * and three placeholders become buttons that open page 1 of each list.
     */
    private void showMainListMenu(Player sender) {
        List<String> messages = plugin.getLanguageManager().getMessageList("friend_cmd_list_message", sender);
        int totalFriends = plugin.getFriendsManager().getFriends(sender.getUniqueId()).size();
        int totalBestFriends = plugin.getFriendsManager().getBestFriends(sender.getUniqueId()).size();
        int totalLockeds = plugin.getFriendsManager().getBlockedPlayers(sender.getUniqueId()).size();

        // With no template configured, nothing is sent.
        if (messages != null) {
            for (String line : messages) {
                TextComponent mainMessage = new TextComponent();

                // Reemplazar placeholders numéricos
                String processedLine = line
                        .replace("{totalFriends}", String.valueOf(totalFriends))
                        .replace("{totalBestFriends}", String.valueOf(totalBestFriends))
                        .replace("{totalLockeds}", String.valueOf(totalLockeds));

                // Dividir línea en segmentos para procesar placeholders
                String[] parts = processedLine.split("(?<=\\})|(?=\\{)");
                // The regex splits after every "}" and before every "{", so each placeholder
                // becomes its own part: "See {friends} ({totalFriends})", already filled to "See
                // {friends} (4)", splits into "See ", "{friends}" and " (4)". Parts that are not
                // button tokens pass through fromLegacyText so their color codes survive, and
                // unknown placeholders stay as literal text.
                for (String part : parts) {
                    // Each button runs its list command directly when clicked, always opening page
                    // 1.
                    if (part.equals("{friends}")) {
                        mainMessage.addExtra(createButtonRuncmd(
                                MUtils.getMColor(plugin.getLanguageManager().getMessage("friends_button", sender)),
                                "/friend list friends 1",
                                MUtils.getMColor(plugin.getLanguageManager().getMessage("friends_button_hover", sender))
                        ));
                    } else if (part.equals("{bestfriends}")) {
                        mainMessage.addExtra(createButtonRuncmd(
                                MUtils.getMColor(plugin.getLanguageManager().getMessage("bestfriends_button", sender)),
                                "/friend list bestfriends 1",
                                MUtils.getMColor(plugin.getLanguageManager().getMessage("bestfriends_button_hover", sender))
                        ));
                    } else if (part.equals("{lockeds}")) {
                        mainMessage.addExtra(createButtonRuncmd(
                                MUtils.getMColor(plugin.getLanguageManager().getMessage("lockeds_button", sender)),
                                "/friend list lockeds 1",
                                MUtils.getMColor(plugin.getLanguageManager().getMessage("lockeds_button_hover", sender))
                        ));
                    } else {
                        // Añadir texto sin procesar
                        mainMessage.addExtra(new TextComponent(TextComponent.fromLegacyText(MUtils.getMColor(part))));
                    }
                }

                // Enviar mensaje procesado
                sender.spigot().sendMessage(mainMessage);
            }
        }
    }

    /**
     * Sends one page of the sender's plain friends, five per page, with delete, message and
     * best-friend buttons on every entry and navigation buttons filled in from buttonsActions.
     */
    private void sendMessageFriends(Player sender, int page) {
        List<UUID> friends = plugin.getFriendsManager().getFriends(sender.getUniqueId());
        int itemsPerPage = 5;
        int totalItems = friends.size();
        // totalPages rounds up, so 12 friends give 3 pages; an empty list gives 0 pages, which
        // leaves the next button disabled.
        int totalPages = (int) Math.ceil((double) totalItems / itemsPerPage);

        List<String> messages = plugin.getLanguageManager().getMessageList("friend_cmd_list_message_friends", sender);
        if (messages == null) return;

        // The start is computed in long so a huge page number cannot overflow, then clamped to the
        // list size. With 12 friends, page 3 covers indexes 10 to 12 (two entries), while page 7
        // gives start and end both 12, an empty page that shows the "no friends" message.
        int startIndex = (int) Math.min((page - 1L) * itemsPerPage, totalItems);
        int endIndex = Math.min(startIndex + itemsPerPage, totalItems);

        // subList returns a view of the list the manager returned, covering only the current page.
        List<UUID> itemsOnPage = friends.subList(startIndex, endIndex);

        // Navigation buttons are built once per page and reused for every template line.
        Map<String, TextComponent> navigationButtons = buttonsActions(sender, "friends", page, totalPages);

        for (String line : messages) {
            TextComponent finalMessage = new TextComponent();
            // Counts and the page number are substituted as text before the line is split.
            String processedLine = line
                    .replace("{totalFriends}", String.valueOf(totalItems))
                    .replace("{page}", String.valueOf(page));

            // Unlike the best-friend and blocked views, color translation here happens per part
            // after splitting, so the split sees the raw template.
            String[] parts = processedLine.split("(?<=\\})|(?=\\{)");
            for (String part : parts) {
                // Parts that exactly match a navigation key ({backNav}, {nextNav} or {back}) are
                // replaced by the matching button.
                if (navigationButtons.containsKey(part)) {
                    finalMessage.addExtra(navigationButtons.get(part));
                } else if (part.equals("{friendList}")) {
                    if (!itemsOnPage.isEmpty()) {
                        for (int i = 0; i < itemsOnPage.size(); i++) {
                            UUID friendUUID = itemsOnPage.get(i);
                            String friendName = Bukkit.getOfflinePlayer(friendUUID).getName();
                            String marker = "";

                            // Determinar marcador de tipo de lista
                            if (line.contains("{lt1}")) {
                                // The entry marker depends on which {ltN} token appears anywhere
                                // in the original template line, checked in order lt1, lt2, lt3.
                                // With lt3, {n} becomes the absolute position: on page 2 the first
                                // entry is 5 + 0 + 1 = 6.
                                marker = MUtils.getMColor(plugin.getLanguageManager().getMessage("list_type_1", sender));
                            } else if (line.contains("{lt2}")) {
                                marker = MUtils.getMColor(plugin.getLanguageManager().getMessage("list_type_2", sender));
                            } else if (line.contains("{lt3}")) {
                                marker = MUtils.getMColor(plugin.getLanguageManager().getMessage("list_type_3", sender))
                                        .replace("{n}", String.valueOf(startIndex + i + 1));
                            }

                            // Crear botones
                            TextComponent friendLine = new TextComponent(MUtils.getMColor(marker + friendName + " "));

                            // Delete runs "/friend remove <name>" immediately when clicked.
                            TextComponent deleteButton = createPlaceholderRuncmd(
                                    MUtils.getMColor(plugin.getLanguageManager().getMessage("delete_button", sender)),
                                    "/friend remove " + friendName,
                                    MUtils.getMColor(plugin.getLanguageManager().getMessage("delete_button_hover", sender)
                                            .replace("{player}", friendName))
                            );
                            friendLine.addExtra(deleteButton);
                            friendLine.addExtra(" ");

                            // Message only fills the chat input with "/msg <name> " so the player
                            // can type the text before sending it.
                            TextComponent msgButton = createPlaceholderSuggest(
                                    MUtils.getMColor(plugin.getLanguageManager().getMessage("msg_button", sender)),
                                    "/msg " + friendName + " ",
                                    MUtils.getMColor(plugin.getLanguageManager().getMessage("msg_button_hover", sender)
                                            .replace("{player}", friendName))
                            );
                            friendLine.addExtra(msgButton);
                            friendLine.addExtra(" ");

                            // The best-friend button runs the promotion command directly for this
                            // entry.
                            TextComponent bestFriendButton = createPlaceholderRuncmd(
                                    MUtils.getMColor(plugin.getLanguageManager().getMessage("bestfriend_button", sender)),
                                    "/friend bestfriend " + friendName,
                                    MUtils.getMColor(plugin.getLanguageManager().getMessage("bestfriend_button_hover", sender)
                                            .replace("{player}", friendName))
                            );
                            friendLine.addExtra(bestFriendButton);

                            finalMessage.addExtra(friendLine);
                            // A newline component after each entry puts every friend on its own
                            // row within the single message sent for this template line.
                            finalMessage.addExtra(new TextComponent("\n")); // Nueva línea para cada amigo
                        }
                    } else {
                        // Shown when the requested page has no entries, either because the list is
                        // empty or because the page number is past the end.
                        finalMessage.addExtra(MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_no_friends", sender)));
                    }
                } else {
                    // Procesar texto estándar y eliminar marcadores de tipo
                    String formatted = MUtils.getMColor(part)
                            .replace("{lt1}", "")
                            .replace("{lt2}", "")
                            .replace("{lt3}", "");

                    // Because the split isolates each {ltN} token as its own part, stripping it
                    // here leaves an empty part, so the marker shows only in front of each entry.
                    finalMessage.addExtra(new TextComponent(TextComponent.fromLegacyText(MUtils.getMColor(formatted))));
                }
            }

            sender.spigot().sendMessage(finalMessage);
        }
    }


    /**
     * Same paging and layout as the friends view, but for the best-friends list under
     * {bestFriendList}, with delete and message buttons and no promote button.
     */
    private void sendMessageBestFriends(Player sender, int page) {
        List<UUID> bestFriends = plugin.getFriendsManager().getBestFriends(sender.getUniqueId());
        int itemsPerPage = 5;
        int totalItems = bestFriends.size();
        // Five per page, rounded up: 6 best friends give 2 pages.
        int totalPages = (int) Math.ceil((double) totalItems / itemsPerPage);

        List<String> messages = plugin.getLanguageManager().getMessageList("friend_cmd_list_message_bestfriends", sender);
        if (messages == null) return;

        // The start is clamped exactly as in the friends view, so a page past the end shows the
        // "no best friends" message.
        int startIndex = (int) Math.min((page - 1L) * itemsPerPage, totalItems);
        int endIndex = Math.min(startIndex + itemsPerPage, totalItems);

        List<UUID> itemsOnPage = bestFriends.subList(startIndex, endIndex); // Elementos de la página actual

        Map<String, TextComponent> buttons = buttonsActions(sender, "bestfriends", page, totalPages);

        for (String line : messages) {
            TextComponent finalMessage = new TextComponent();
            // The count is still filled in through the {totalFriends} placeholder, here holding
            // the best-friend count.
            String processedLine = line
                    .replace("{totalFriends}", String.valueOf(totalItems))
                    .replace("{page}", String.valueOf(page));

            // The line goes through MUtils.getMColor before it is split, so the button keys and
            // {bestFriendList} must still match exactly after that call.
            String[] parts = MUtils.getMColor(processedLine).split("(?<=\\})|(?=\\{)");
            for (String part : parts) {
                if (buttons.containsKey(part)) {
                    finalMessage.addExtra(buttons.get(part));
                } else if (part.equals("{bestFriendList}")) {
                    if (!itemsOnPage.isEmpty()) {
                        for (int i = 0; i < itemsOnPage.size(); i++) {
                            UUID bestFriendUUID = itemsOnPage.get(i); // Usar UUID
                            String bestFriendName = Bukkit.getOfflinePlayer(bestFriendUUID).getName();
                            String marker = "";

                            if (line.contains("{lt1}")) {
                                marker = MUtils.getMColor(plugin.getLanguageManager().getMessage("list_type_1", sender));
                            } else if (line.contains("{lt2}")) {
                                marker = MUtils.getMColor(plugin.getLanguageManager().getMessage("list_type_2", sender));
                            } else if (line.contains("{lt3}")) {
                                // With lt3, numbering continues across pages: the second entry on
                                // page 3 is 10 + 1 + 1 = 12.
                                marker = MUtils.getMColor(plugin.getLanguageManager().getMessage("list_type_3", sender))
                                        .replace("{n}", String.valueOf(startIndex + i + 1));
                            }

                            TextComponent bestFriendLine = new TextComponent(MUtils.getMColor(marker + bestFriendName + " "));

                            // Removing a best friend uses the same remove subcommand, which clears
                            // the best-friend entry in both directions.
                            TextComponent deleteButton = createPlaceholderRuncmd(
                                    MUtils.getMColor(plugin.getLanguageManager().getMessage("delete_button", sender)),
                                    "/friend remove " + bestFriendName,
                                    MUtils.getMColor(plugin.getLanguageManager().getMessage("delete_button_hover", sender)
                                            .replace("{player}", bestFriendName))
                            );
                            bestFriendLine.addExtra(deleteButton);
                            bestFriendLine.addExtra(" ");

                            TextComponent msgButton = createPlaceholderSuggest(
                                    MUtils.getMColor(plugin.getLanguageManager().getMessage("msg_button", sender)),
                                    "/msg " + bestFriendName + " ",
                                    MUtils.getMColor(plugin.getLanguageManager().getMessage("msg_button_hover", sender)
                                            .replace("{player}", bestFriendName))
                            );
                            bestFriendLine.addExtra(msgButton);

                            finalMessage.addExtra(bestFriendLine);
                            finalMessage.addExtra(new TextComponent("\n")); // Añadir nueva línea
                        }
                    } else {
                        // Shown when the page has no entries.
                        finalMessage.addExtra(MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_no_bestfriends", sender)));
                    }
                } else {
                    String formatted = MUtils.getMColor(part)
                            .replace("{lt1}", "")
                            .replace("{lt2}", "")
                            .replace("{lt3}", "");
                    // Remaining text keeps its color codes through fromLegacyText, with any {ltN}
                    // part reduced to nothing.
                    finalMessage.addExtra(new TextComponent(TextComponent.fromLegacyText(MUtils.getMColor(formatted))));
                }
            }

            sender.spigot().sendMessage(finalMessage);
        }
    }


    /**
     * Same paging and layout as the other list views, for the sender's blocked players under
     * {lockedList}, with only an unblock button per entry.
     */
    private void sendMessageLockeds(Player sender, int page) {
        List<UUID> blocked = plugin.getFriendsManager().getBlockedPlayers(sender.getUniqueId());
        int itemsPerPage = 5;
        int totalItems = blocked.size();
        int totalPages = (int) Math.ceil((double) totalItems / itemsPerPage);

        List<String> messages = plugin.getLanguageManager().getMessageList("friend_cmd_list_message_lockeds", sender);
        if (messages == null) return;

        // Five per page with the start clamped to the size, so with 3 blocked players page 2 is
        // empty and shows the "no lockeds" message.
        int startIndex = (int) Math.min((page - 1L) * itemsPerPage, totalItems);
        int endIndex = Math.min(startIndex + itemsPerPage, totalItems);

        List<UUID> itemsOnPage = blocked.subList(startIndex, endIndex); // Elementos de la página actual

        Map<String, TextComponent> buttons = buttonsActions(sender, "lockeds", page, totalPages);

        for (String line : messages) {
            TextComponent finalMessage = new TextComponent();
            String processedLine = line
                    .replace("{totalFriends}", String.valueOf(totalItems))
                    .replace("{page}", String.valueOf(page));

            // As in the best-friends view, colors are translated before splitting, so placeholder
            // parts must survive that call to be recognised.
            String[] parts = MUtils.getMColor(processedLine).split("(?<=\\})|(?=\\{)");
            for (String part : parts) {
                if (buttons.containsKey(part)) {
                    finalMessage.addExtra(buttons.get(part));
                } else if (part.equals("{lockedList}")) {
                    if (!itemsOnPage.isEmpty()) {
                        for (int i = 0; i < itemsOnPage.size(); i++) {
                            UUID blockedUUID = itemsOnPage.get(i); // Usar UUID
                            String blockedName = Bukkit.getOfflinePlayer(blockedUUID).getName();
                            String marker = "";

                            if (line.contains("{lt1}")) {
                                marker = MUtils.getMColor(plugin.getLanguageManager().getMessage("list_type_1", sender));
                            } else if (line.contains("{lt2}")) {
                                marker = MUtils.getMColor(plugin.getLanguageManager().getMessage("list_type_2", sender));
                            } else if (line.contains("{lt3}")) {
                                marker = MUtils.getMColor(plugin.getLanguageManager().getMessage("list_type_3", sender))
                                        .replace("{n}", String.valueOf(startIndex + i + 1));
                            }

                            TextComponent blockedLine = new TextComponent(MUtils.getMColor(marker + blockedName + " "));

                            // Unblock runs "/friend unlock <name>" immediately, which also puts
                            // the player back on the sender's friends list.
                            TextComponent unlockButton = createPlaceholderRuncmd(
                                    MUtils.getMColor(plugin.getLanguageManager().getMessage("unlock_button", sender)),
                                    "/friend unlock " + blockedName,
                                    MUtils.getMColor(plugin.getLanguageManager().getMessage("unlock_button_hover", sender)
                                            .replace("{player}", blockedName))
                            );
                            blockedLine.addExtra(unlockButton);

                            finalMessage.addExtra(blockedLine);
                            finalMessage.addExtra(new TextComponent("\n")); // Añadir nueva línea
                        }
                    } else {
                        // Shown when the page holds no blocked players.
                        finalMessage.addExtra(MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_no_lockeds", sender)));
                    }
                } else {
                    String formatted = MUtils.getMColor(part)
                            .replace("{lt1}", "")
                            .replace("{lt2}", "")
                            .replace("{lt3}", "");
                    finalMessage.addExtra(new TextComponent(TextComponent.fromLegacyText(MUtils.getMColor(formatted))));
                }
            }

            sender.spigot().sendMessage(finalMessage);
        }
    }


    /**
     * Returns exactly three components keyed by their template placeholders: previous page, next
     * page, and return to the summary menu. Disabled variants are plain text with no click action.
     */
    private Map<String, TextComponent> buttonsActions(Player p, String listType, int currentPage, int totalPages) {
        Map<String, TextComponent> buttons = new HashMap<>();

        // Botón Back
        if (currentPage > 1) {
            buttons.put("{backNav}", createPlaceholderRuncmd(
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("back_button", p)),
                    "/friend list " + listType + " " + (currentPage - 1),
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("back_button_hover", p))
            ));
        } else {
            buttons.put("{backNav}", new TextComponent(MUtils.getMColor(plugin.getLanguageManager().getMessage("disabled_back_button", p))));
        }

        // Botón Next
        if (currentPage < totalPages) {
            buttons.put("{nextNav}", createPlaceholderRuncmd(
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("next_button", p)),
                    "/friend list " + listType + " " + (currentPage + 1),
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("next_button_hover", p))
            ));
        } else {
            buttons.put("{nextNav}", new TextComponent(MUtils.getMColor(plugin.getLanguageManager().getMessage("disabled_next_button", p))));
        }

        // Botón Return
        buttons.put("{back}", createPlaceholderRuncmd(
                MUtils.getMColor(plugin.getLanguageManager().getMessage("return_button", p)),
                "/friend list",
                MUtils.getMColor(plugin.getLanguageManager().getMessage("return_button_hover", p))
        ));

        return buttons;
    }


    /**
     * Builds a clickable component that runs a command at once and shows hover text; it is used
     * for the summary menu buttons.
     */
    private TextComponent createButtonRuncmd(String text, String command, String hoverText) {
        TextComponent button = new TextComponent(MUtils.getMColor(text));
        button.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command));
        button.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{new Text(MUtils.getMColor(hoverText))}));
        return button;
    }

    /**
     * Turns the page argument into a number of at least 1: "4" gives 4, "0" and "-3" give 1, and
     * "abc" or an out-of-range number gives 1 through the caught NumberFormatException.
     */
    private int parsePage(String pageArg) {
        try {
            int page = Integer.parseInt(pageArg);
            return Math.max(page, 1); // Asegurar que la página sea al menos 1
        } catch (NumberFormatException e) {
            return 1; // Página predeterminada
        }
    }

    /**
     * SUGGEST_COMMAND puts the command into the player's chat input without running it, so the
     * player can finish typing it.
     */
    private TextComponent createPlaceholderSuggest(String text, String command, String hoverText) {
        TextComponent placeholder = new TextComponent(MUtils.getMColor(text));
        placeholder.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command));
        placeholder.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{new Text(MUtils.getMColor(hoverText))}));
        return placeholder;
    }

    /**
     * Same construction as createButtonRuncmd; the list views use it for entry and navigation
     * buttons.
     */
    private TextComponent createPlaceholderRuncmd(String text, String command, String hoverText) {
        TextComponent placeholder = new TextComponent(MUtils.getMColor(text));
        placeholder.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command));
        placeholder.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{new Text(MUtils.getMColor(hoverText))}));
        return placeholder;
    }

    /**
     * Admin-only operation that asks the friends manager to copy its data into the database. It
     * runs inline on the command thread and its messages are fixed strings, not language entries.
     */
    private void migrateFriends(Player player, String[] args) {
        // Only the bare "/friend migrate" is accepted; any extra argument prints the usage line.
        if (args.length != 1) {
            player.sendMessage(ChatColor.RED + "Usa: /friend migrate");
            return;
        }

        // The permission is checked here rather than in onCommand, so other subcommands need no
        // permission.
        if (!player.hasPermission("ec.cmd.friend.admin.migrate")) {
            player.sendMessage(ChatColor.RED + "No tienes permiso para ejecutar este comando.");
            return;
        }

        // Migration is refused when the database manager is not connected.
        if (!plugin.getDatabaseManager().isConnected()) {
            player.sendMessage(ChatColor.RED + "La base de datos no está activa. No es necesario migrar datos.");
            return;
        }

        player.sendMessage(ChatColor.YELLOW + "Iniciando migración de amigos...");
        // migrateToDatabase returns false both when there is nothing to copy and when it fails, so
        // one message covers both cases.
        boolean migrated = plugin.getFriendsManager().migrateToDatabase();

        if (migrated) {
            player.sendMessage(ChatColor.GREEN + "Migración completada con éxito.");
        } else {
            player.sendMessage(ChatColor.RED + "No hay datos que migrar o ocurrió un error.");
        }
    }


    /**
     * Shows name, status and, when online, server name for a player, but only if that player
     * appears in one of the sender's friend, best-friend or block lists. Its messages are fixed
     * strings, not language entries.
     */
    public void friendInfo(Player sender, String[] args) {
        if (args.length != 2) {
            sender.sendMessage(ChatColor.RED + "Usa: /friend info <jugador>");
            return;
        }

        String targetName = args[1];
        UUID senderUUID = sender.getUniqueId();
        // Resolves the name through the offline lookup, so the target does not need to be online.
        UUID targetUUID = Bukkit.getOfflinePlayer(targetName).getUniqueId();

        // Verificar si el jugador objetivo está en alguna de las listas del remitente
        if (targetUUID != null && (plugin.getFriendsManager().getFriends(senderUUID).contains(targetUUID)
                || plugin.getFriendsManager().getBestFriends(senderUUID).contains(targetUUID)
                || plugin.getFriendsManager().getBlockedPlayers(senderUUID).contains(targetUUID))) {

            // Obtener el estado y mostrar información
            String status = plugin.getFriendsManager().isPlayerOnline(targetUUID);
            // Status text comes from the friends manager; the name line resolves the UUID again,
            // so the displayed spelling comes from the server's player data.
            sender.sendMessage(ChatColor.AQUA + "===== Información del Jugador =====");
            sender.sendMessage(ChatColor.GREEN + "Jugador: " + Bukkit.getOfflinePlayer(targetUUID).getName());
            sender.sendMessage(ChatColor.YELLOW + "Estado: " + status);

            // The server line is added only when the status text contains "ONLINE" and
            // Bukkit.getPlayer finds the player on this server.
            if (status.contains("ONLINE")) {
                Player target = Bukkit.getPlayer(targetUUID);
                if (target != null) {
                    sender.sendMessage(ChatColor.BLUE + "Servidor: " + target.getServer().getName());
                }
            }
        } else {
            sender.sendMessage(ChatColor.RED + "No puedes ver información de este jugador.");
        }
    }

    /**
     * Prints a fixed, colored list of subcommands. It accepts at most one argument, so "/friend
     * help" works and "/friend help add" gets the usage error instead.
     */
    private void sendHelpMessage(Player player, String[] args) {
        if(args.length > 1){
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player)) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_help_incorrect_usage", player)));
            return;
        }

        player.sendMessage(ChatColor.AQUA + "===== Ayuda - Comandos de Amigos =====");
        player.sendMessage(ChatColor.GREEN + "/friend add <jugador> - Agregar un amigo");
        player.sendMessage(ChatColor.RED + "/friend remove <jugador> - Eliminar un amigo");
        player.sendMessage(ChatColor.GOLD + "/friend bestfriend <jugador> - Agregar mejor amigo");
        player.sendMessage(ChatColor.YELLOW + "/friend list - Mostrar lista de amigos");
        player.sendMessage(ChatColor.DARK_RED + "/friend lock <jugador> - Bloquear jugador");
        player.sendMessage(ChatColor.DARK_GREEN + "/friend unlock <jugador> - Desbloquear jugador");
        player.sendMessage(ChatColor.LIGHT_PURPLE + "/friend info <jugador> - Ver información de un amigo");
        player.sendMessage(ChatColor.AQUA + "/friend migrate - Migrar datos a la base de datos");
    }


    /**
     * Sends one request-prompt line to the target with accept and deny buttons that run "/friend
     * accept <sender>" or "/friend deny <sender>". The buttons are always appended at the end:
     * "Click {accept} or {deny}" becomes "Click  or " followed by the accept button, a space and
     * the deny button.
     */
    private void sendActionButtons(Player target, String senderName, String line) {
        // Button labels and hover texts are looked up in the target's language, since the target
        // is the one who clicks them.
        TextComponent acceptButton = new TextComponent(MUtils.getMColor(plugin.getLanguageManager().getMessage("accept_button", target)));
        acceptButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new ComponentBuilder(MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_accept_player_accept_request_pending_hover", target))).create()));
        acceptButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/friend accept " + senderName));

        TextComponent denyButton = new TextComponent(MUtils.getMColor(plugin.getLanguageManager().getMessage("deny_button", target)));
        denyButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new ComponentBuilder(MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_deny_player_deny_request_pending_hover", target))).create()));
        denyButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/friend deny " + senderName));

        // Quitar los placeholders de los botones; estos se añaden al final de la línea
        String processedLine = line
                .replace("{accept}", "")
                .replace("{deny}", "");

        // Enviar la línea procesada y los botones
        TextComponent finalMessage = new TextComponent(MUtils.getMColor(processedLine));
        // Buttons are added as extras of the line component, so they inherit its formatting unless
        // their own text sets it.
        finalMessage.addExtra(acceptButton);
        finalMessage.addExtra(" ");
        finalMessage.addExtra(denyButton);

        target.spigot().sendMessage(finalMessage);
    }

    /**
     * Suggests subcommand names for the first argument and player names for the second, taken from
     * the list each subcommand works on. Non-players get nothing.
     */
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!(sender instanceof Player)) return Collections.emptyList();

        Player player = (Player) sender;
        UUID playerUUID = player.getUniqueId();

        if (args.length == 1) {
            // All subcommand names are returned whatever the player has already typed.
            return Arrays.asList("add", "remove", "bestfriend", "list", "lock", "unlock", "info", "migrate", "help", "accept", "deny");
        }

        if (args.length == 2) {
            String subCommand = args[0].toLowerCase();

            switch (subCommand) {
                case "add":
                    // Online players other than the one typing are offered, which matches
                    // addFriend's need for an online target.
                    return Bukkit.getOnlinePlayers().stream()
                            .filter(p -> !p.getName().equalsIgnoreCase(player.getName()))
                            .map(OfflinePlayer::getName)
                            .collect(Collectors.toList());

                case "remove":
                case "bestfriend":
                case "info":
                    // These three subcommands suggest only plain friends, so players already
                    // promoted to best friends are not offered.
                    return plugin.getFriendsManager().getFriends(playerUUID).stream()
                            .map(uuid -> Bukkit.getOfflinePlayer(uuid).getName())
                            .collect(Collectors.toList());

                case "lock":
                    // Lock suggests both friends and best friends, joined in a new list so the
                    // manager's lists are not modified.
                    List<UUID> friendsAndBestFriends = new ArrayList<>(plugin.getFriendsManager().getFriends(playerUUID));
                    friendsAndBestFriends.addAll(plugin.getFriendsManager().getBestFriends(playerUUID));
                    return friendsAndBestFriends.stream()
                            .map(uuid -> Bukkit.getOfflinePlayer(uuid).getName())
                            .collect(Collectors.toList());

                case "unlock":
                    // Unlock suggests the names of players the sender has blocked.
                    return plugin.getFriendsManager().getBlockedPlayers(playerUUID).stream()
                            .map(uuid -> Bukkit.getOfflinePlayer(uuid).getName())
                            .collect(Collectors.toList());

                case "accept":
                case "deny":
                    // Accept and deny suggest the players who currently have a request pending to
                    // this player; getOrDefault gives an empty set when none was ever received.
                    return pendingRequests.getOrDefault(playerUUID, Collections.emptySet()).stream()
                            .map(uuid -> Bukkit.getOfflinePlayer(uuid).getName())
                            .collect(Collectors.toList());

            }
        }

        // Third and later arguments, and second arguments of other subcommands, get no
        // suggestions.
        return Collections.emptyList();
    }

}
