/*
 * Checks the teleport commands by dispatching them through run and comparing the reply, the moved
 * player's location and what the other players received. Alice and Bob come from PluginTest, and
 * Carol joins before each test. Bob and Carol are placed away from Alice, so an equal location
 * afterwards proves a move. Request commands share state across calls: /tpa stores a pending
 * request that /tpaccept, /tpdeny or /tpacancel then consumes, and /tptoggle and /tpauto change
 * how later /tpa calls are handled.
 */
package st.eterniumstudios.eterniumcore.commands.essential;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import st.eterniumstudios.eterniumcore.PluginTest;

/** The teleport commands through the plugin's dispatch: who moves where, and what each player is told. */
class TeleportCommandsTest extends PluginTest {

    /**
     * Reply when the named player has no pending request to this one, for example after it was
     * already answered.
     */
    private static final String NO_REQUEST = P + "You have no teleport request from that player.";
    /**
     * Reply to /tpaccept * when nothing is pending. It shows that a request was consumed,
     * cancelled or never stored.
     */
    private static final String NONE_TO_ACCEPT = P + "You have no teleport requests to accept.";

    /**
     * Third player, needed for tp2p, tphere and more than one requester; assigned anew before each
     * test.
     */
    Player carol;

    /** Carol joins; Bob and Carol stand apart from Alice. */
    @BeforeEach
    void placePlayers() {
        carol = server.join("Carol");
        // Bob goes to another spot in world and Carol into world_nether, so neither shares alice's
        // starting location.
        bob.teleport(new Location(server.getWorld("world"), 100, 64, 0));
        carol.teleport(new Location(server.getWorld("world_nether"), -20, 40, 7));
    }

    @Test
    void tpGoesToThePlayerButNotToOneself() {
        // Alice takes Bob's exact location. Names match regardless of case, so alice naming alice
        // is refused as a teleport to oneself.
        assertEquals(List.of(P + "Teleported to Bob."), run(alice, "/tp Bob"));
        assertEquals(bob.getLocation(), alice.getLocation());
        assertEquals(List.of(P + "A player cannot be teleported to themselves."), run(alice, "/tp alice"));
        assertEquals(List.of(P + "That player is not online."), run(alice, "/tp Nobody"));
    }

    @Test
    void tp2pMovesTheFirstPlayerToTheSecond() {
        Location start = alice.getLocation();
        // Only the first named player moves, and the sender stays where she was.
        assertEquals(List.of(P + "Teleported Bob to Carol."), run(alice, "/tp2p Bob Carol"));
        assertEquals(carol.getLocation(), bob.getLocation());
        assertEquals(start, alice.getLocation());
        assertEquals(List.of(P + "A player cannot be teleported to themselves."), run(alice, "/tp2p Bob Bob"));
    }

    @Test
    void tphereBringsEveryOtherPlayerAndAloneSaysSo() {
        // /tphere moves every other online player to the sender and tells each of them. Once the
        // sender is alone, she gets a message instead.
        assertEquals(List.of(P + "Every online player was teleported to you."), run(carol, "/tphere"));
        assertEquals(carol.getLocation(), alice.getLocation());
        assertEquals(carol.getLocation(), bob.getLocation());
        assertEquals(List.of(P + "Carol teleported you to their location."), bob.getReceived());
        server.quit("Alice");
        server.quit("Bob");
        assertEquals(List.of(P + "There are no other players online."), run(carol, "/tphere"));
    }

    @Test
    void tpaSendsARequestWithAcceptAndDenyButtons() {
        // The request reaches Bob with accept and deny buttons, and both button commands name the
        // requester.
        assertEquals(List.of(P + "Teleport request sent to Bob."), run(alice, "/tpa Bob"));
        assertEquals(List.of(P + "Alice wants to teleport to you. [Accept] </tpaccept Alice> [Deny] </tpdeny Alice>"),
                bob.getReceived());
        assertEquals(List.of(P + "You cannot send a teleport request to yourself."), run(alice, "/tpa Alice"));
    }

    @Test
    void tpacceptMovesTheRequesterOnce() {
        // Accepting moves the requester to the accepter and clears the request, so a second accept
        // finds nothing.
        run(alice, "/tpa Bob");
        assertEquals(List.of(P + "You accepted the teleport request of Alice."), run(bob, "/tpaccept Alice"));
        assertEquals(List.of(P + "Bob accepted your teleport request."), alice.getReceived());
        assertEquals(bob.getLocation(), alice.getLocation());
        assertEquals(List.of(NO_REQUEST), run(bob, "/tpaccept Alice"));
        assertEquals(List.of(NONE_TO_ACCEPT), run(bob, "/tpaccept *"));
    }

    @Test
    void tpdenyTellsTheRequesterWhoStaysPut() {
        Location start = alice.getLocation();
        // Deny clears the request without moving anyone.
        run(alice, "/tpa Bob");
        assertEquals(List.of(P + "Teleport request denied."), run(bob, "/tpdeny Alice"));
        assertEquals(List.of(P + "Bob denied your teleport request."), alice.getReceived());
        assertEquals(start, alice.getLocation());
        assertEquals(List.of(NO_REQUEST), run(bob, "/tpdeny Alice"));
        assertEquals(List.of(P + "You have no teleport requests to deny."), run(bob, "/tpdeny *"));
    }

    @Test
    void tpacancelWithdrawsOnesOwnRequest() {
        // Cancel also removes the request from the target's side, so Bob has nothing left to
        // accept.
        run(alice, "/tpa Bob");
        assertEquals(List.of(P + "You cancelled your teleport request to Bob."), run(alice, "/tpacancel Bob"));
        assertEquals(List.of(P + "Alice cancelled their teleport request."), bob.getReceived());
        assertEquals(List.of(NONE_TO_ACCEPT), run(bob, "/tpaccept *"));
        assertEquals(List.of(P + "You have no pending teleport request to that player."), run(alice, "/tpacancel Bob"));
    }

    @Test
    void tptoggleAndTpautoSwitchWithTheirMessages() {
        // Requests start out received and auto-accept starts out off. Asking for the current state
        // is reported rather than applied again, and anything but on or off gets the usage.
        assertEquals(List.of(P + "You already receive teleport requests."), run(bob, "/tptoggle on"));
        assertEquals(List.of(P + "You no longer receive teleport requests."), run(bob, "/tptoggle off"));
        assertEquals(List.of(P + "You already refuse teleport requests."), run(bob, "/tptoggle off"));
        assertEquals(List.of(P + "You receive teleport requests again."), run(bob, "/tptoggle on"));
        assertEquals(List.of(P + "Usage: /tptoggle <on|off>"), run(bob, "/tptoggle maybe"));
        assertEquals(List.of(P + "Teleport requests are already not accepted automatically."), run(bob, "/tpauto off"));
        assertEquals(List.of(P + "Teleport requests are now accepted automatically."), run(bob, "/tpauto on"));
        assertEquals(List.of(P + "Teleport requests are already accepted automatically."), run(bob, "/tpauto on"));
        assertEquals(List.of(P + "Teleport requests are no longer accepted automatically."), run(bob, "/tpauto off"));
        assertEquals(List.of(P + "Usage: /tpauto <on|off>"), run(bob, "/tpauto"));
    }

    @Test
    void tpposMovesToTheCoordinatesGiven() {
        // With three numbers the sender stays in her current world. Three more arguments set yaw,
        // pitch and world, and the reply shows each value as a double.
        assertEquals(List.of(P + "Teleported to 10.0, 70.0, -5.0"), run(alice, "/tppos 10 70 -5"));
        assertEquals(new Location(server.getWorld("world"), 10, 70, -5), alice.getLocation());
        assertEquals(List.of(P + "Teleported to 1.5, 2.0, 3.0, yaw 90.0, pitch 10.0 in world_the_end"),
                run(alice, "/tppos 1.5 2 3 90 10 world_the_end"));
        assertEquals(new Location(server.getWorld("world_the_end"), 1.5, 2, 3, 90, 10), alice.getLocation());
        assertEquals(List.of(P + "Invalid coordinates."), run(alice, "/tppos 1 up 3"));
        assertEquals(List.of(P + "That world does not exist."), run(alice, "/tppos 1 2 3 0 0 mars"));
        assertEquals(List.of(P + "Usage: /tppos <x> <y> <z> [yaw] [pitch] [world]"), run(alice, "/tppos 1 2"));
    }

    @Test
    void tprandomPicksASpotInRangeOnTheHighestBlock() {
        // The spot is random, so the test checks the range and height and builds the expected
        // reply from where the player ended. The range is x and z within 1000 in world and within
        // 500 in world_nether, with y at 65 in both.
        List<String> got = run(alice, "/tprandom");
        Location at = alice.getLocation();
        assertEquals("world", at.getWorld().getName());
        assertTrue(Math.abs(at.getX()) <= 1000 && Math.abs(at.getZ()) <= 1000 && at.getY() == 65, at.toString());
        assertEquals(List.of(P + "Teleported to a random place: " + (int) at.getX() + ", 65, " + (int) at.getZ() + "."), got);

        got = run(alice, "/tprandom Bob world_nether");
        at = bob.getLocation();
        assertEquals("world_nether", at.getWorld().getName());
        assertTrue(Math.abs(at.getX()) <= 500 && Math.abs(at.getZ()) <= 500 && at.getY() == 65, at.toString());
        assertEquals(List.of(P + "Bob was teleported to " + (int) at.getX() + ", 65, " + (int) at.getZ() + " in world_nether."), got);

        // Naming only a player gives a reply with no world suffix. An absent player or an unknown
        // world is refused.
        got = run(alice, "/tprandom Carol");
        at = carol.getLocation();
        assertEquals(List.of(P + "Carol was teleported to " + (int) at.getX() + ", 65, " + (int) at.getZ() + "."), got);
        assertEquals(List.of(P + "That player is not online."), run(alice, "/tprandom Zed"));
        assertEquals(List.of(P + "That world does not exist."), run(alice, "/tprandom Bob mars"));
    }

    @Test
    void tphShowsTheHelpLines() {
        // Help is 15 lines with the title at index 1.
        List<String> got = run(alice, "/tph");
        assertEquals(15, got.size());
        assertEquals("| Teleport commands", got.get(1));
        assertEquals("| /tpa <player> - Ask to teleport to a player", got.get(8));
    }

    @Test
    void requestRules() {
        // a request goes once; * answers every requester
        run(alice, "/tpa Bob");
        // A second /tpa to the same target is refused while the first is still pending.
        assertEquals(List.of(P + "You already sent a teleport request to Bob."), run(alice, "/tpa Bob"));
        run(carol, "/tpa Bob");
        // Completion for tpaccept offers * first, then the requesters in the order they asked. The
        // prefix c matches Carol regardless of case.
        assertEquals(List.of("*", "Alice", "Carol"), server.tabComplete(bob, "tpaccept "));
        assertEquals(List.of("Carol"), server.tabComplete(bob, "tpdeny c"));
        // tpaccept * answers every requester with one reply line each and moves both to Bob.
        assertEquals(2, run(bob, "/tpaccept *").size());
        assertEquals(bob.getLocation(), alice.getLocation());
        assertEquals(bob.getLocation(), carol.getLocation());
        assertEquals(List.of(NONE_TO_ACCEPT), run(bob, "/tpaccept *"));
        run(alice, "/tpa Carol");
        run(bob, "/tpa Carol");
        // tpdeny * tells both requesters they were denied, but the denier gets a single line.
        assertEquals(List.of(P + "Teleport request denied."), run(carol, "/tpdeny *"));
        assertEquals(List.of(P + "Carol denied your teleport request."), alice.getReceived());
        assertEquals(List.of(P + "Carol denied your teleport request."), bob.getReceived());

        // toggled off: refused, nothing pending
        run(bob, "/tptoggle off");
        // With requests toggled off, /tpa is refused outright and nothing is stored for Bob.
        assertEquals(List.of(P + "That player does not accept teleport requests."), run(alice, "/tpa Bob"));
        assertEquals(List.of(NONE_TO_ACCEPT), run(bob, "/tpaccept *"));

        // auto-accept: moved at once, both told, nothing pending
        carol.teleport(new Location(server.getWorld("world_nether"), 5, 64, 5));
        // Carol was just moved to a new spot, so alice arriving there proves the auto-accepted
        // teleport.
        run(carol, "/tpauto on");
        // With auto-accept on, /tpa teleports at once and both sides are told, leaving no request
        // pending.
        assertEquals(List.of(P + "Teleported to Carol (accepted automatically)."), run(alice, "/tpa Carol"));
        assertEquals(List.of(P + "Alice teleported to you (accepted automatically)."), carol.getReceived());
        assertEquals(carol.getLocation(), alice.getLocation());
        assertEquals(List.of(NONE_TO_ACCEPT), run(carol, "/tpaccept *"));
    }
}
