/*
 * Each test adds Carol to Alice and Bob and sets up money either through commands or directly on
 * the plugin's EconomyService. It then checks the lines each sender was sent and the balances the
 * service reports. Helpers keep the assertions short: said takes only the first reply line, eco
 * fetches the service from the loaded plugin, and names reduces a /balancetop reply to its player
 * names in order.
 */
package st.eterniumstudios.eterniumcore.commands.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.PluginTest;
import st.eterniumstudios.eterniumcore.economy.EconomyService;

/** /balance, /eco, /pay and /balancetop through the plugin's dispatch: what each sender is told, and the balances. */
class EconomyCommandsTest extends PluginTest {

    private static final String POSITIVE = P + "The amount must be a positive number.";
    /**
     * Every /balancetop entry ends with this unresolved placeholder text, which names uses both to
     * pick the entry lines and to cut off the balance.
     */
    private static final String ENTRY = " - $%vault_eco_balance%";

    Player carol;

    @BeforeEach
    void joinCarol() {
        carol = server.join("Carol");
    }

    private String said(Player player, String line) {
        return run(player, line).get(0);
    }

    private EconomyService eco() {
        return ((Main) server.getLoadedPlugin()).getEconomyService();
    }

    private double balance(OfflinePlayer player) {
        return eco().getBalance(player);
    }

    /** The names listed by /balancetop, in order. */
    private String names(String line) {
        // For "1. Bob - $%vault_eco_balance%", the substring starts two characters after ". " and
        // stops before ENTRY, giving "Bob".
        return run(alice, line).stream().filter(l -> l.endsWith(ENTRY))
                .map(l -> l.substring(l.indexOf(". ") + 2, l.length() - ENTRY.length())).collect(Collectors.joining(" "));
    }

    @Test
    void balanceShowsAnOnlinePlayersMoneyThatSurvivesARestart() {
        run(alice, "/eco give Bob 12.5");
        assertEquals(List.of(P + "Balance of Bob: $12.5"), run(alice, "/balance Bob"));
        // Restarting on the same data folder must keep the balance. /balancetop lists Bob while he
        // is offline, before he rejoins.
        server.stop();
        server = Server.start(dir.toFile());
        alice = server.join("Alice");
        assertTrue(run(alice, "/balancetop").contains("1. Bob" + ENTRY));
        bob = server.join("Bob");
        assertEquals(List.of(P + "Balance of Bob: $12.5"), run(alice, "/balance Bob"));
    }

    @Test
    void ecoGivesRemovesSetsAndResetsMoney() {
        assertEquals(List.of(P + "Gave $30.0 to Bob."), run(alice, "/eco give Bob 30"));
        assertEquals(List.of(P + "Took $10.0 from Bob."), run(alice, "/eco remove Bob 10"));
        // Given 30, then 10 taken, leaves 20.
        assertEquals(20, balance(bob));
        assertEquals(List.of(P + "Set the balance of Carol to $7.5."), run(alice, "/eco set Carol 7.5"));
        assertEquals(7.5, balance(carol));
        assertEquals(List.of(P + "The balance of Bob was reset."), run(alice, "/eco reset Bob"));
        assertEquals(0, balance(bob));
        // The console may give money to a player who has never joined.
        server.dispatch(server.getConsoleSender(), "/eco give Dave 4");
        assertEquals(List.of(P + "Gave $4.0 to Dave."), server.getConsoleSender().getReceived());
        assertEquals(4, balance(server.getOfflinePlayer("Dave")));
    }

    @Test
    void payMovesMoneyToTheTargetAndTellsBoth() {
        eco().setBalance(alice, 50);
        assertEquals(List.of(P + "You sent $50.0 to Bob."), run(alice, "/pay Bob 50"));
        assertEquals(List.of(P + "You received $50.0 from Alice."), bob.getReceived());
        // Paying the whole balance leaves exactly 0 for the sender.
        assertEquals(0, balance(alice));
        assertEquals(50, balance(bob));
    }

    @Test
    void balancetopListsThePlayersWithMoneyRichestFirst() {
        eco().setBalance(carol, 5);
        eco().setBalance(bob, 9);
        // Alice has no money and is not listed. A single page shows both buttons without commands.
        assertEquals(List.of("", "| Richest players - Page 1", "", "1. Bob" + ENTRY, "2. Carol" + ENTRY, "",
                "[Back] | [Next]"), run(alice, "/balancetop"));
    }

    @Test
    void ecoRefusesBadSubcommandsArgumentsAndAmounts() {
        eco().setBalance(bob, 20);
        assertEquals(P + "Usage: /eco <give|remove|set|reset> <player> [amount]", said(alice, "/eco"));
        assertEquals(P + "Unknown subcommand.", said(alice, "/eco pay Bob 5"));
        assertEquals(P + "Usage: /eco give <player> <amount>", said(alice, "/eco give Bob"));
        assertEquals(P + "Usage: /eco remove <player> <amount>", said(alice, "/eco remove Bob 1 2"));
        assertEquals(P + "Usage: /eco set <player> <amount>", said(alice, "/eco set Bob"));
        assertEquals(P + "Usage: /eco reset <player>", said(alice, "/eco reset"));
        assertEquals(P + "The amount must be a number.", said(alice, "/eco give Bob x"));
        // A non-number for remove or set gets the positive-number message, whereas give reports
        // that it is not a number.
        assertEquals(POSITIVE, said(alice, "/eco remove Bob x"));
        assertEquals(POSITIVE, said(alice, "/eco set Bob x"));
        // 21 is more than Bob's 20.
        assertEquals(P + "Bob does not have that much money.", said(alice, "/eco remove Bob 21"));
        // A negative amount is refused differently: set says it cannot be negative, while give
        // asks for a positive amount.
        assertEquals(P + "The amount cannot be negative.", said(alice, "/eco set Bob -5"));
        assertEquals(POSITIVE, said(alice, "/eco give Bob -5"));
        // None of the refused commands changed Bob's 20.
        assertEquals(20, balance(bob));
    }

    @Test
    void payRefusesBadAmountsOneselfOfflineTargetsAndOverdrafts() {
        eco().setBalance(bob, 20);
        // Both a non-number and zero count as not positive.
        for (String amount : List.of("x", "0")) {
            assertEquals(POSITIVE, said(bob, "/pay Alice " + amount));
        }
        assertEquals(List.of(P + "Usage: /pay <player> <amount>", "/pay <player> <amount>"), run(bob, "/pay Alice"));
        // "bob" matches Bob regardless of case, so it is treated as paying oneself.
        assertEquals(P + "You cannot pay yourself.", said(bob, "/pay bob 5"));
        assertEquals(P + "That player is not online.", said(bob, "/pay Dave 5"));
        assertEquals(P + "You do not have enough money.", said(bob, "/pay Alice 21"));
        server.dispatch(server.getConsoleSender(), "/pay Alice 1");
        assertEquals("¡Only players can execute this command!", server.getConsoleSender().getReceived().get(0));
        assertEquals(20, balance(bob));
        assertEquals(0, balance(alice));
        // The target hears nothing from any refused payment.
        assertEquals(List.of(), alice.getReceived());
    }

    @Test
    void balanceAndBalancetopRefuseBadArguments() {
        assertEquals(List.of(P + "Usage: /balance <player>", "/balance <player>"), run(alice, "/balance"));
        assertEquals(P + "That player is not online.", said(alice, "/balance Dave"));
        eco().setBalance(bob, 1);
        assertEquals(P + "Unknown filter. Use mayor (highest first), menor (lowest first) or a-z.",
                said(alice, "/balancetop richest"));
        // Page 0 and a non-number page get the same message.
        assertEquals(P + "The page must be a whole number of 1 or more.", said(alice, "/balancetop mayor 0"));
        assertEquals(P + "The page must be a whole number of 1 or more.", said(alice, "/balancetop a-z x"));
        assertEquals(P + "Usage: /balancetop [mayor|menor|a-z] [page]", said(alice, "/balancetop mayor 1 x"));
        // With one rich player there is only page 1.
        assertEquals(P + "There are no more pages.", said(alice, "/balancetop mayor 2"));
    }

    @Test
    void balancetopSortsThreeWaysAndPagesByTen() {
        // i * 4 % 11 + 1 gives the distinct balances 1, 5, 9, 2, 6, 10, 3, 7, 11, 4, 8 for P00 to
        // P10. Sorted richest first, that makes P08 (11) first and leaves P00 (1) for page 2.
        // Alice, Bob and Carol have no money and are not listed.
        for (int i = 0; i <= 10; i++) {
            eco().setBalance(server.join(String.format("P%02d", i)), i * 4 % 11 + 1);
        }
        assertEquals("P08 P05 P02 P10 P07 P04 P01 P09 P06 P03", names("/balancetop"));
        // An upper-case filter is accepted. Lowest first, P08 with 11 is the one pushed to page 2.
        assertEquals("P00 P03 P06 P09 P01 P04 P07 P10 P02 P05", names("/balancetop MENOR 1"));
        assertEquals("P00 P01 P02 P03 P04 P05 P06 P07 P08 P09", names("/balancetop a-z"));
        // Eleven entries make a second page, so the Next button on page 1 carries the command for
        // page 2.
        assertEquals("[Back] | [Next] </balancetop a-z 2>", alice.getReceived().get(14));
        List<String> last = run(alice, "/balancetop menor 2");
        // Numbering continues across pages (the 11th entry), Back points to page 1, and the last
        // page's Next has no command.
        assertEquals(List.of("| Richest players - Page 2", "11. P08" + ENTRY, "[Back] </balancetop menor 1> | [Next]"),
                List.of(last.get(1), last.get(3), last.get(5)));
    }
}
