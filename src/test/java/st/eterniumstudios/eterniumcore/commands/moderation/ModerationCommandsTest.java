/*
 * Checks /god and /vanish as run by a player and by the console, on oneself and on another online
 * player, and checks that bad arguments only produce a message. Each step runs a command line
 * through run and compares the lines it returns, or what a player received since the last check,
 * with the expected text. The test then reads the player state the command should have changed.
 */
package st.eterniumstudios.eterniumcore.commands.moderation;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import st.eterniumstudios.eterniumcore.PluginTest;

class ModerationCommandsTest extends PluginTest {

    @Test
    void godSetsFlightAndInvulnerability() {
        // Burning ticks are set first so that the later zero check shows that enabling god mode
        // puts out fire.
        alice.setFireTicks(100);
        run(alice, "/god on");
        // The action bar line is read only after one tick, which runs the due sync tasks.
        server.tick();
        assertEquals(List.of("actionbar: God mode enabled"), alice.getReceived());
        assertTrue(alice.getAllowFlight() && alice.isFlying() && alice.isInvulnerable());
        assertEquals(0, alice.getFireTicks());
        run(alice, "/god off");
        server.tick();
        assertEquals(List.of("actionbar: God mode disabled"), alice.getReceived());
        assertFalse(alice.getAllowFlight() || alice.isFlying() || alice.isInvulnerable());
        // The list from run holds only what Alice was told; Bob's own notice is checked separately
        // through his inbox.
        assertEquals(List.of(P + "God mode enabled for Bob."), run(alice, "/god on Bob"));
        assertEquals(List.of(P + "Alice enabled god mode for you."), bob.getReceived());
        assertTrue(bob.isInvulnerable());
        // The console can switch god mode off for a named player, and the notice names the sender
        // as CONSOLE.
        assertEquals(List.of(P + "God mode disabled for Bob."), run(console, "/god off Bob"));
        assertEquals(List.of(P + "CONSOLE disabled god mode for you."), bob.getReceived());
        assertFalse(bob.isInvulnerable());
    }

    @Test
    void vanishHidesAndRestoresTheFormerGameMode() {
        // Creative differs from the default survival mode, so the second /vanish shows that the
        // earlier mode is restored rather than reset.
        alice.setGameMode(GameMode.CREATIVE);
        // Other players see the usual quit line when someone vanishes, and the joined line when
        // they reappear.
        assertEquals(List.of("Alice left the game", P + "Alice is now vanished."), run(alice, "/vanish"));
        assertEquals(List.of("Alice left the game"), bob.getReceived());
        assertEquals(GameMode.SPECTATOR, alice.getGameMode());
        assertTrue(alice.hasPotionEffect(PotionEffectType.INVISIBILITY));
        assertEquals(List.of("Alice joined the game", P + "Alice is visible again."), run(alice, "/vanish"));
        assertEquals(List.of("Alice joined the game"), bob.getReceived());
        assertEquals(GameMode.CREATIVE, alice.getGameMode());
        assertFalse(alice.hasPotionEffect(PotionEffectType.INVISIBILITY));
        assertEquals(List.of("Bob left the game", P + "Bob is now vanished."), run(alice, "/vanish Bob"));
        assertEquals(GameMode.SPECTATOR, bob.getGameMode());
        run(alice, "/vanish Bob");
        // Bob started in survival, so survival is the mode he had before he vanished.
        assertEquals(GameMode.SURVIVAL, bob.getGameMode());
    }

    @Test
    void wrongUsesGiveTheirMessagesAndChangeNothing() {
        assertEquals(List.of(P + "Usage: /god <on|off> [player]"), run(alice, "/god maybe"));
        assertEquals(List.of(P + "Usage: /god <on|off> [player]"), run(alice, "/god"));
        assertEquals(List.of(P + "That player is not online."), run(alice, "/god on Nobody"));
        // Without a target, the console gets a plain message that names <player> as required
        // instead of optional.
        assertEquals(List.of("Incorrect use. Use /god <on|off> <player>"), run(console, "/god on"));
        assertFalse(alice.isInvulnerable());
        assertEquals(List.of(P + "That player is not online."), run(alice, "/vanish Nobody"));
        assertEquals(List.of(P + "Usage: /vanish [player]"), run(alice, "/vanish Bob Alice"));
        assertEquals(List.of("¡Only players can execute this command!"), run(console, "/vanish"));
        // None of the refused commands reached Bob, and Alice's mode is untouched.
        assertEquals(List.of(), bob.getReceived());
        assertEquals(GameMode.SURVIVAL, alice.getGameMode());
    }
}
