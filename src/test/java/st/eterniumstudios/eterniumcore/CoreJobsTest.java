/*
 * Each test gets a fresh server from PluginTest with Alice and Bob online, and Alice made an
 * operator. Tests change the plugin's files in the data folder and dispatch /ec reload. They then
 * compare the lines each sender received, driving time with server ticks. Results that arrive
 * later, such as the update check, are awaited with tickUntil. edit fails fast when the expected
 * default text is missing, so a changed default file shows up here instead of as a silently
 * skipped replacement.
 */
package st.eterniumstudios.eterniumcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import com.sun.net.httpserver.HttpServer;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /ec, /help, /rules, /helpop, auto-AFK, tab and sidebar, and the language file, through the registered commands. */
class CoreJobsTest extends PluginTest {

    /**
     * The message the AFK task sends to the player who goes idle.
     */
    private static final String AFK = "[EC] » You are now AFK.";

    @BeforeEach
    void op() {
        // JUnit runs PluginTest's @BeforeEach first, so both players are already online here. Bob
        // stays a non-operator, which the helpop refusal test relies on.
        server.op("Alice");
    }

    /** Replaces a text in a file of the data folder. */
    private void edit(String file, String from, String to) throws IOException {
        Path path = dir.resolve("plugins/EterniumCore/" + file);
        String text = Files.readString(path);
        // Without this check, replace would leave the file unchanged and the test would pass or
        // fail for the wrong reason.
        assertTrue(text.contains(from), from);
        Files.writeString(path, text.replace(from, to));
    }

    private void tickUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of one tick plus a 10 ms sleep, about ten seconds in all. The sleep
        // gives work on other threads time to finish. The final assertion fails if the condition
        // never became true.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            server.tick();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    void ecInfoHelpAndWrongUse() {
        List<String> info = run(alice, "/ec info");
        assertTrue(info.contains("| Version: 1.0") && info.contains("| Developer's: Eternium Studios"), info::toString);
        assertTrue(run(alice, "/ec help").contains("| /ec reload - Reload the configuration"));
        // Wrong uses each answer with a single prefixed line.
        assertEquals(List.of("[EC] » Unknown subcommand."), run(alice, "/ec nothing"));
        assertEquals(List.of("[EC] » This subcommand takes no arguments."), run(alice, "/eterniumcore info x"));
        assertEquals(List.of("[EC] » Usage: /ec <help|info|reload|update>"), run(alice, "/ec"));
        // The console is refused even for info, and that reply carries no prefix.
        assertEquals(List.of("¡Only players can execute this command!"), run(console, "/ec info"));
    }

    @Test
    void reloadShowsEveryChangedFile() throws IOException {
        edit("tab.yml", "Welcome, &f", "Hello ");
        edit("scoreboard.yml", "Rules: ", "Laws: ");
        edit("rules.yml", "Listen to the staff.", "Obey the staff.");
        edit("help.yml", "Need the staff?", "Need help?");
        // An auto-afk of 0 makes every player idle long enough at once, which the 20 ticks at the
        // end let the AFK task act on.
        edit("config.yml", "auto-afk: 6000", "auto-afk: 0");
        edit("lang/en_EN.yml", "The configuration was reloaded.", "All reloaded.");
        // The console's reply has the "[EC] " prefix without the "»" that Alice gets for the same
        // message further down.
        assertEquals(List.of("[EC] All reloaded."), run(console, "/ec reload"));
        for (Player p : List.of(alice, bob)) {
            // The reload pushes the new tab header and sidebar to every online player, not only to
            // the sender.
            assertTrue(p.getReceived().containsAll(List.of("tab header:  | EterniumCore | Hello " + p.getName() + " | ",
                    "sidebar: EterniumCore | ---------------- | Player: " + p.getName() + " | Laws: /rules | Help: /help | ----------------")),
                    p.getReceived()::toString);
        }
        assertTrue(run(alice, "/rules").contains("| Obey the staff."));
        assertTrue(run(alice, "/help").contains("| Need help? /helpop send <message>"));
        server.tick(20);
        assertTrue(alice.getReceived().contains(AFK));
        assertTrue(run(alice, "/ec reload").contains("[EC] » All reloaded."));
    }

    @Test
    void aSidebarLineShownTwiceKeepsBothRows() throws IOException {
        // replace changes every occurrence, so the top and bottom separators stay identical
        // strings. That exercises the reset-suffix path, and both rows must still appear.
        edit("scoreboard.yml", "'&8----------------'", "'&8&m----------------'");
        run(console, "/ec reload");
        assertTrue(alice.getReceived().contains("sidebar: EterniumCore | ---------------- | Player: Alice | Rules: /rules | Help: /help | ----------------"),
                alice.getReceived()::toString);
    }

    @Test
    void languageFileIsReadFromTheDataFolderAndAMissingKeyShowsAMark() throws IOException {
        // Renaming the key removes the message. The reload reads the language file from the data
        // folder, and the missing text is shown as "[!]" after the prefix.
        edit("lang/en_EN.yml", "unknown_sub_cmd:", "gone:");
        server.dispatch(console, "/ec reload");
        assertEquals(List.of("[EC] » [!]"), run(alice, "/ec nothing"));
    }

    @Test
    void updateComparesTheVersionAtTheUrl() throws Exception {
        // Held in an AtomicReference so the handler, which runs on the HTTP server's thread, sees
        // the version changed by the test.
        AtomicReference<String> version = new AtomicReference<>("2.0");
        // Port 0 lets the system pick a free port on the loopback address. The real port is read
        // back when building the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = version.get().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/version";
        // Points the update check at the local server; the "/" context also answers the "/version"
        // path.
        edit("config.yml", "https://api.spigotmc.org/legacy/update.php?resource=117120", url);
        server.dispatch(console, "/ec reload");
        // Only the "checking" line comes back at once; the result arrives later, hence tickUntil.
        assertEquals(List.of("[EC] » Checking for updates..."), run(alice, "/ec update"));
        tickUntil(() -> alice.getReceived().contains("[EC] » New update available: (2.0). Download it at:"));
        version.set("1.0");
        run(alice, "/ec update");
        tickUntil(() -> alice.getReceived().contains("[EC] » No new version available. (Running: 1.0)"));

        // With the server stopped, the next check cannot connect, which should produce a logged
        // warning instead of a chat reply.
        http.stop(0);
        // The log handler may publish from another thread, so the list must tolerate concurrent
        // adds.
        List<String> warnings = new CopyOnWriteArrayList<>();
        server.getLoadedPlugin().getLogger().addHandler(new Handler() {
            public void publish(LogRecord record) {
                warnings.add(record.getLevel() + " " + record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        run(alice, "/ec update");
        tickUntil(() -> !warnings.isEmpty());
        assertTrue(warnings.get(0).startsWith("WARNING [EterniumCore] Could not check for updates at " + url), warnings::toString);
    }

    @Test
    void helpShowsClickableVariables() {
        // A clickable part shows up in received lines as its label followed by its command in
        // angle brackets.
        List<String> help = run(alice, "/help");
        assertTrue(help.containsAll(List.of("| Help - Welcome, Alice", "| Server rules: [Rules] </rules>",
                "| Your friends: [Friends] </friend list>")), help::toString);
    }

    @Test
    void helpWithArgumentsOrDisabled() throws IOException {
        // Any argument at all gives the usage line.
        assertEquals(List.of("[EC] » Usage: /help"), run(alice, "/help me"));
        edit("help.yml", "enabled: true", "enabled: false");
        server.dispatch(console, "/ec reload");
        assertEquals(List.of("[EC] » This command is disabled."), run(alice, "/help"));
    }

    @Test
    void rulesAndACategory() {
        assertTrue(run(alice, "/rules").contains("| Be kind and respectful to every player."));
        // The category name matches regardless of case: "CHAT" finds the chat section titled
        // "Chat".
        List<String> chat = run(alice, "/rules CHAT");
        assertTrue(chat.contains("| Rules - Chat") && chat.contains("| No advertising of other servers."), chat::toString);
    }

    @Test
    void rulesCategoriesThatCannotBeShown() throws IOException {
        // Four refusals are checked: the config key itself used as a category, a name that is not
        // listed, a disabled category, and too many arguments.
        assertEquals(List.of("[EC] » The rules category rules-config is not listed."), run(alice, "/rules rules-config"));
        assertEquals(List.of("[EC] » Unknown rules category: trade."), run(alice, "/rules trade"));
        assertEquals(List.of("[EC] » This rules category is disabled."), run(alice, "/rules pvp"));
        assertEquals(List.of("[EC] » Usage: /rules [category]"), run(alice, "/rules chat pvp"));
        // Listing trade without adding a section turns "unknown" into "has no section".
        edit("rules.yml", "      - pvp", "      - pvp\n      - trade");
        server.dispatch(console, "/ec reload");
        assertEquals(List.of("[EC] » The rules category trade has no section in rules.yml."), run(alice, "/rules trade"));
    }

    @Test
    void helpopSendMboxReplyDelete() {
        assertEquals(List.of("[EC] » Your help request was sent to the staff."), run(bob, "/helpop send I am stuck"));
        // The operator gets a clickable notice that opens Bob's box. Bob himself is told only
        // through the return of run.
        assertEquals(List.of("[EC] » A player asks the staff for help. [Open] </helpop mbox Bob>"), alice.getReceived());
        List<String> box = run(alice, "/helpop mbox Bob");
        assertTrue(box.get(1).startsWith("Date: ") && box.get(2).equals("Message: I am stuck"), box::toString);
        assertEquals("[Reply] </helpop reply Bob> [Delete] </helpop delete Bob>", box.get(3));
        run(alice, "/helpop reply Bob on my way");
        assertEquals(List.of("[EC] » The staff answered your help request: on my way"), bob.getReceived());
        run(alice, "/helpop delete Bob");
        assertEquals(List.of("[EC] » Your help request was closed by the staff."), bob.getReceived());
        assertEquals(List.of("[EC] » That player has no open help request."), run(alice, "/helpop mbox Bob"));
    }

    @Test
    void helpopRefusesNonOpsServesTheConsoleAndDropsOldBoxes() {
        run(bob, "/helpop send help");
        // Each of the three staff subcommands is refused to the non-operator.
        for (String sub : List.of("mbox Bob", "delete Bob", "reply Bob hi")) {
            assertEquals(List.of("[EC] » Only operators can use this subcommand."), run(bob, "/helpop " + sub));
        }
        // The console counts as staff for reading and replying.
        assertEquals("Message: help", run(console, "/helpop mbox Bob").get(2));
        run(console, "/helpop reply Bob ok");
        assertEquals(List.of("[EC] » The staff answered your help request: ok"), bob.getReceived());
        // Commands do not advance time, so the box is exactly 5999 ticks old here and is dropped
        // on the next tick, at 6000.
        server.tick(5999);
        assertEquals("Message: help", run(alice, "/helpop mbox Bob").get(2));
        server.tick(1);
        assertEquals(List.of("[EC] » That player has no open help request."), run(alice, "/helpop mbox Bob"));
    }

    @Test
    void autoAfkSetsIdlePlayersAndMovingClearsIt() throws IOException {
        edit("config.yml", "auto-afk: 6000", "auto-afk: 0");
        run(console, "/ec reload");
        server.tick(20);
        // Alice sees her own notice plus a broadcast line for each player who went AFK.
        assertTrue(alice.getReceived().containsAll(List.of(AFK, "[EC] » Alice is now AFK.", "[EC] » Bob is now AFK.")));
        alice.clearReceived();
        bob.clearReceived();
        server.move("Alice");
        // Moving sends the mover a personal line and the broadcast; Bob gets only the broadcast.
        assertEquals(List.of("[EC] » You are no longer AFK.", "[EC] » Alice is no longer AFK."), alice.getReceived());
        assertEquals(List.of("[EC] » Alice is no longer AFK."), bob.getReceived());
    }

    @Test
    void autoAfkNotYetDueOrOff() throws IOException {
        // Two billion ticks is far beyond the 40 ticks run here, so no one is due yet.
        edit("config.yml", "auto-afk: 6000", "auto-afk: 2000000000");
        run(console, "/ec reload");
        server.tick(40);
        assertFalse(alice.getReceived().contains(AFK));
        edit("config.yml", "auto-afk: 2000000000", "auto-afk: -1");
        // With -1 the reload reports the AFK system off before the usual reload line.
        assertEquals(List.of("[EC] [●] AFK System is disabled", "[EC] The configuration was reloaded."), run(console, "/ec reload"));
        server.tick(40);
        server.move("Alice");
        // Once disabled, neither idling nor moving produces any AFK line.
        assertFalse(alice.getReceived().stream().anyMatch(line -> line.contains("AFK")), alice.getReceived()::toString);
    }

    @Test
    void tabAndSidebarOnJoining() {
        // These lines were received when Alice joined during setup. Header and footer lines are
        // joined with " | ".
        assertEquals(List.of("tab header:  | EterniumCore | Welcome, Alice | ", "tab footer:  | Type /help to get started | ",
                "sidebar: EterniumCore | ---------------- | Player: Alice | Rules: /rules | Help: /help | ----------------"),
                alice.getReceived());
    }

    @Test
    void tabTaskRefreshesEachIntervalAndTheSidebarCanBeOff() throws IOException {
        // The header received on joining, used later to recognise a refresh.
        String header = alice.getPlayerListHeader();
        edit("tab.yml", "update-interval: 20", "update-interval: 100");
        edit("scoreboard.yml", "enabled: true", "enabled: false");
        run(console, "/ec reload");
        assertTrue(alice.getReceived().contains("sidebar: (none)"));
        // Blanking the header by hand makes the next refresh visible.
        alice.setPlayerListHeaderFooter("", "");
        // After 99 ticks of a 100-tick interval the header is still blank; the 100th tick restores
        // it.
        server.tick(99);
        assertEquals("", alice.getPlayerListHeader());
        server.tick(1);
        assertEquals(header, alice.getPlayerListHeader());
    }
}
