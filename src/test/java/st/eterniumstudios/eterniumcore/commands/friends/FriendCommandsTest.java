/*
 * Exercises /friend through the registered command, checking replies, what the other player
 * received, tab completion and the lists the plugin's FriendsManager returns. The helpers build on
 * each other. befriend sends and accepts a request, ids turns players into UUIDs in the order the
 * manager is expected to list them, and setting rewrites a key in friends.yml and reloads so that
 * limits and timings can change mid-test. Carol joins before each test beside the inherited Alice
 * and Bob. The last test restarts the server on the same directory to show the lists are loaded
 * back from the data file.
 */
package st.eterniumstudios.eterniumcore.commands.friends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.PluginTest;
import st.eterniumstudios.eterniumcore.managers.commands.FriendsManager;

/** Every /friend subcommand with the database off (the lists in the data file), through the registered command. */
class FriendCommandsTest extends PluginTest {

    Player carol;

    @BeforeEach
    void joinCarol() {
        carol = server.join("Carol");
    }

    private FriendsManager friends() {
        // Reads the plugin from the current server field on each call, so it follows the new
        // server after a restart.
        return ((Main) server.getLoadedPlugin()).getFriendsManager();
    }

    private List<UUID> ids(Player... players) {
        // Keeps the argument order, so comparing against the manager's lists also checks their
        // order.
        List<UUID> ids = new ArrayList<>();
        for (Player player : players) {
            ids.add(player.getUniqueId());
        }
        return ids;
    }

    private void befriend(Player from, Player to) {
        // Sending then accepting leaves both players on each other's friends list.
        run(from, "/friend add " + to.getName());
        run(to, "/friend accept " + from.getName());
    }

    /** Sets a key of friends.yml and reloads it with /ec reload. */
    private void setting(String from, String to) throws IOException {
        // The file sits under plugins/EterniumCore in dir, the same directory Server.start is
        // given when the server restarts.
        Path path = dir.resolve("plugins/EterniumCore/friends.yml");
        // Plain text replace: if from is absent nothing changes and nothing fails. Callers must
        // pass an exact existing line such as max-friends: 50.
        Files.writeString(path, Files.readString(path).replace(from, to));
        // The reload is run by the console so that the new value applies to the next command.
        server.dispatch(server.getConsoleSender(), "/ec reload");
    }

    @Test
    void addSendsARequestWithButtonsThatAcceptTurnsIntoFriendsOnBothSides() {
        assertEquals(List.of(P + "Friend request sent to Bob."), run(alice, "/friend add Bob"));
        // The request arrives as five lines framed by blanks: the sender, the expiry, and the
        // accept and deny buttons naming the requester. 1m matches the default request-time of
        // 1200 ticks at 20 ticks a second.
        assertEquals(List.of("", "Alice sent you a friend request.", "It expires in 1m.",
                "[Accept] </friend accept Alice> [Deny] </friend deny Alice>", ""), bob.getReceived());
        // Only the receiver's pending requests are offered. The sender has none, and after
        // accepting, the receiver has none either.
        assertEquals(List.of("Alice"), server.tabComplete(bob, "friend accept "));
        assertEquals(List.of(), server.tabComplete(alice, "friend deny "));
        assertEquals(List.of(P + "You are now friends with Alice."), run(bob, "/friend accept Alice"));
        assertEquals(List.of(P + "Bob accepted your friend request."), alice.getReceived());
        // Accepting puts each player on the other's list.
        assertEquals(ids(bob), friends().getFriends(alice.getUniqueId()));
        assertEquals(ids(alice), friends().getFriends(bob.getUniqueId()));
        assertEquals(List.of(), server.tabComplete(bob, "friend accept "));
    }

    @Test
    void denyDropsTheRequestAndOnlyAPendingOneCanBeAnswered() {
        run(alice, "/friend add Bob");
        assertEquals(List.of(P + "You denied the friend request of Alice."), run(bob, "/friend deny Alice"));
        assertEquals(List.of(P + "Bob denied your friend request."), alice.getReceived());
        // A denied request is gone for both accept and deny. Requests run one way, so Alice cannot
        // accept one from Bob.
        assertEquals(List.of(P + "You have no friend request from Alice."), run(bob, "/friend accept Alice"));
        assertEquals(List.of(P + "You have no friend request from Alice."), run(bob, "/friend deny Alice"));
        assertEquals(List.of(P + "You have no friend request from Bob."), run(alice, "/friend accept Bob"));
        assertEquals(List.of(), friends().getFriends(bob.getUniqueId()));
    }

    @Test
    void removeDropsBothSidesAlsoOfAnOfflineFriend() {
        befriend(alice, bob);
        befriend(alice, carol);
        assertEquals(List.of(P + "You removed Bob from your friends."), run(alice, "/friend remove Bob"));
        assertEquals(List.of(P + "Alice removed you from their friends."), bob.getReceived());
        // Removal still works after Carol quits, and her side is cleared too.
        server.quit("Carol");
        assertEquals(List.of(P + "You removed Carol from your friends."), run(alice, "/friend remove Carol"));
        assertEquals(List.of(), friends().getFriends(alice.getUniqueId()));
        assertEquals(List.of(), friends().getFriends(bob.getUniqueId()));
        assertEquals(List.of(), friends().getFriends(carol.getUniqueId()));
        assertEquals(List.of(P + "Bob is not one of your friends."), run(alice, "/friend remove Bob"));
        // A name that never joined gets the not-online message, unlike a friend who is offline.
        assertEquals(List.of(P + "That player is not online."), run(alice, "/friend remove Zed"));
    }

    @Test
    void bestfriendMovesAFriendOnlyAndUpToTheLimit() throws IOException {
        befriend(alice, bob);
        befriend(alice, carol);
        // Bob moves out of the friends list into best friends, which leaves only Carol as a plain
        // friend.
        assertEquals(List.of(P + "Bob is now one of your best friends."), run(alice, "/friend bestfriend Bob"));
        assertEquals(List.of(P + "Alice made you one of their best friends."), bob.getReceived());
        assertEquals(ids(bob), friends().getBestFriends(alice.getUniqueId()));
        assertEquals(ids(carol), friends().getFriends(alice.getUniqueId()));
        assertEquals(List.of(P + "Only your friends can become best friends."), run(bob, "/friend bestfriend Carol"));
        // With the limit lowered to 1 and Bob already a best friend, Carol is refused and stays a
        // plain friend.
        setting("max-bestfriends: 10", "max-bestfriends: 1");
        assertEquals(List.of(P + "You reached the limit of 1 best friends."), run(alice, "/friend bestfriend Carol"));
        assertEquals(ids(carol), friends().getFriends(alice.getUniqueId()));
    }

    @Test
    void lockBlocksAndUnlockMakesThemFriendsAgain() {
        befriend(alice, bob);
        run(alice, "/friend bestfriend Bob");
        // Blocking takes Bob off the best friends list and puts him on the blocked list.
        assertEquals(List.of(P + "You blocked Bob."), run(alice, "/friend lock Bob"));
        assertEquals(List.of(P + "Alice blocked you."), bob.getReceived());
        assertEquals(List.of(), friends().getBestFriends(alice.getUniqueId()));
        assertEquals(ids(bob), friends().getBlockedPlayers(alice.getUniqueId()));
        assertEquals(List.of(P + "You already blocked that player."), run(alice, "/friend lock Bob"));
        assertEquals(List.of(P + "That player is not blocked."), run(alice, "/friend unlock Carol"));
        // Unblocking puts Bob back as a plain friend, not a best friend.
        assertEquals(List.of(P + "You unblocked Bob."), run(alice, "/friend unlock Bob"));
        assertEquals(List.of(P + "Alice unblocked you."), bob.getReceived());
        assertEquals(List.of(), friends().getBlockedPlayers(alice.getUniqueId()));
        assertEquals(ids(bob), friends().getFriends(alice.getUniqueId()));
        run(alice, "/friend lock Carol");
        // A request from a blocked player is refused, the blocked player is told why, and Alice is
        // sent nothing.
        assertEquals(List.of(P + "Alice blocked you."), run(carol, "/friend add Alice"));
        assertEquals(List.of(), alice.getReceived());
        server.quit("Carol");
        // Unblocking works while Carol is offline.
        assertEquals(List.of(P + "You unblocked Carol."), run(alice, "/friend unlock Carol"));
        assertEquals(List.of(), friends().getBlockedPlayers(alice.getUniqueId()));
    }

    @Test
    void listShowsTheMenuAndPagesEachListFiveAtATime() {
        // Six friends, added in this order, fill a first page of five and a second page of one.
        List<Player> others = new ArrayList<>(List.of(bob, carol));
        for (String name : List.of("Dan", "Eve", "Finn", "Gus")) {
            others.add(server.join(name));
        }
        others.forEach(other -> befriend(other, alice));
        // The menu shows each list as a button with its count.
        assertEquals(List.of("", "| Friends menu", "", "| [Friends] </friend list friends 1> (6)",
                "| [Best friends] </friend list bestfriends 1> (0)", "| [Blocked] </friend list lockeds 1> (0)", ""),
                run(alice, "/friend list"));
        List<String> page = run(alice, "/friend list friends");
        // The header is at index 1 and entries start at index 3 in the order friends were added,
        // so Carol, the second, is at 4. The navigation line follows: index 9 on a full page, 5 on
        // a page of one. Back has no command on page 1 and Next none on the last page.
        assertEquals("| Friends (6) - Page 1", page.get(1));
        assertEquals("- Carol [Delete] </friend remove Carol> [Message] </msg Carol > [Best friend] </friend bestfriend Carol>",
                page.get(4));
        assertEquals("[Back] [Return] </friend list> [Next] </friend list friends 2>", page.get(9));
        page = run(alice, "/friend list friends 2");
        assertTrue(page.get(3).startsWith("- Gus [Delete]"));
        assertEquals("[Back] </friend list friends 1> [Return] </friend list> [Next]", page.get(5));
        // Making all six best friends, then blocking all six, moves them from list to list. The
        // same paging appears for each list, and the friends list ends empty.
        others.forEach(other -> run(alice, "/friend bestfriend " + other.getName()));
        assertEquals("[Back] [Return] </friend list> [Next] </friend list bestfriends 2>",
                run(alice, "/friend list bestfriends").get(9));
        assertEquals("[Back] </friend list bestfriends 1> [Return] </friend list> [Next]",
                run(alice, "/friend list bestfriends 2").get(5));
        others.forEach(other -> run(alice, "/friend lock " + other.getName()));
        page = run(alice, "/friend list lockeds 2");
        assertEquals(List.of("| Blocked players (6) - Page 2", "- Gus [Unlock] </friend unlock Gus>",
                "[Back] </friend list lockeds 1> [Return] </friend list> [Next]"), List.of(page.get(1), page.get(3), page.get(5)));
        assertEquals(List.of("", "| Friends (0) - Page 1", "", "You have no friends yet.", "[Back] [Return] </friend list> [Next]"),
                run(alice, "/friend list friends"));
        // An unknown list name gets a message without P.
        assertEquals(List.of("Unknown list. Use friends, bestfriends or lockeds."), run(alice, "/friend list things"));
    }

    @Test
    void infoHelpAndAnUnknownSubcommand() {
        befriend(alice, bob);
        // Info on a friend shows name, status and server, and info on a non-friend is refused.
        assertEquals(List.of("===== Información del Jugador =====", "Jugador: Bob", "Estado: ONLINE", "Servidor: Stand-in Server"),
                run(alice, "/friend info Bob"));
        assertEquals(List.of("No puedes ver información de este jugador."), run(alice, "/friend info Carol"));
        List<String> help = run(alice, "/friend help");
        // Help is nine lines ending with migrate, and an extra argument gets the usage.
        assertEquals(9, help.size());
        assertEquals("/friend migrate - Migrar datos a la base de datos", help.get(8));
        assertEquals(List.of(P + "Usage: /friend help"), run(alice, "/friend help me"));
    }

    @Test
    void migrateIsForOpsAndRefusedWhileTheDatabaseIsOff() {
        // Non-ops are refused. Once op, Bob is told the database is not active and nothing is
        // migrated.
        assertEquals(List.of("No tienes permiso para ejecutar este comando."), run(bob, "/friend migrate"));
        server.op("Bob");
        assertEquals(List.of("La base de datos no está activa. No es necesario migrar datos."), run(bob, "/friend migrate"));
    }

    @Test
    void aDisabledSystemRefusesASubcommand() throws IOException {
        // With enabled set to false, a subcommand such as add is refused.
        setting("enabled: true", "enabled: false");
        assertEquals(List.of(P + "The friends system is disabled."), run(alice, "/friend add Bob"));
    }

    @Test
    void addIsRefusedForOneselfAnOfflineNameAFriendARepeatAndPastTheLimit() throws IOException {
        // The refusals are checked one by one. Carol's pending request makes her repeat fail. With
        // max-friends at 1 and Bob already her friend, Alice cannot ask Carol, so Carol receives
        // nothing.
        assertEquals(List.of(P + "You cannot send a friend request to yourself."), run(alice, "/friend add Alice"));
        assertEquals(List.of(P + "That player is not online."), run(alice, "/friend add Zed"));
        befriend(alice, bob);
        assertEquals(List.of(P + "Bob is already your friend."), run(alice, "/friend add Bob"));
        run(carol, "/friend add Bob");
        assertEquals(List.of(P + "You already sent a friend request to that player."), run(carol, "/friend add Bob"));
        setting("max-friends: 50", "max-friends: 1");
        assertEquals(List.of(P + "You reached the limit of 1 friends."), run(alice, "/friend add Carol"));
        assertEquals(List.of(), carol.getReceived());
    }

    @Test
    void aRequestExpiresAfterRequestTimeTicks() throws IOException {
        // With request-time at 40, the expiry comes on the 40th tick: nothing after 39, then the
        // message after one more. clearReceived drops the sent reply so that only later lines are
        // seen.
        setting("request-time: 1200", "request-time: 40");
        run(alice, "/friend add Bob");
        alice.clearReceived();
        server.tick(39);
        assertEquals(List.of(), alice.getReceived());
        server.tick();
        assertEquals(List.of(P + "Your friend request to Bob expired."), alice.getReceived());
        // Once expired, the request can no longer be accepted.
        assertEquals(List.of(P + "You have no friend request from Alice."), run(bob, "/friend accept Alice"));
    }

    @Test
    void theListsSurviveARestartInTheDataFile() {
        befriend(alice, bob);
        run(alice, "/friend lock Carol");
        // A new server started on dir, with Alice rejoined, shows the lists restored from what was
        // saved. The carol field still holds the earlier player, whose UUID is the one that was
        // blocked.
        server.stop();
        server = Server.start(dir.toFile());
        alice = server.join("Alice");
        assertEquals(ids(bob), friends().getFriends(alice.getUniqueId()));
        assertEquals(ids(carol), friends().getBlockedPlayers(alice.getUniqueId()));
        assertEquals("- Bob [Delete] </friend remove Bob> [Message] </msg Bob > [Best friend] </friend bestfriend Bob>",
                run(alice, "/friend list friends").get(3));
    }
}
