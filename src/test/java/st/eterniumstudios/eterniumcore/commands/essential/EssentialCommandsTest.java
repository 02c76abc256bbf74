/*
 * Drives each essential command through run, which dispatches a command line for a sender and
 * returns the lines that sender received, then checks that reply and the player or world state it
 * leaves. The fixtures alice, bob, console and server come from PluginTest. Checks such as alice
 * being in survival or her world's time being 0 assume those fixtures start that way in every
 * test. Another player's getReceived is read as only what the latest command told them, as the two
 * /fly Bob checks show. Two helpers support the checks: count totals an item type over a player's
 * slots, and commandBlock builds a sender that is neither a player nor the console.
 */
package st.eterniumstudios.eterniumcore.commands.essential;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.Inbox;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import st.eterniumstudios.eterniumcore.PluginTest;

class EssentialCommandsTest extends PluginTest {

    /**
     * Adds up the amount of every stack of the given type over getContents, counting empty (null)
     * slots as zero; stacks in separate slots add together, so 5, 64 and 1 diamonds give 70.
     */
    private int count(Player player, Material type) {
        int n = 0;
        for (ItemStack item : player.getInventory().getContents()) {
            n += item != null && item.getType() == type ? item.getAmount() : 0;
        }
        return n;
    }

    /** A command block: a sender that is neither a player nor the console. */
    private CommandSender commandBlock() {
        // The inbox collects every message sent to this sender and getReceived hands back its
        // lines. Because isOp and every permission check answer true, only the sender's kind, not
        // its rights, can change which branch a command takes.
        Inbox inbox = new Inbox(server, "@");
        return new CommandSender() {
            public void sendMessage(String message) { inbox.add(message); }
            public String getName() { return "@"; }
            public boolean isOp() { return true; }
            public boolean hasPermission(String name) { return true; }
            public Server getServer() { return server; }
            public List<String> getReceived() { return inbox.lines(); }
            public void clearReceived() { inbox.clear(); }
        };
    }

    @Test
    void cworksOpensTheWorkstation() {
        // A workstation opens either as a plain inventory of a type or as a dedicated workstation,
        // and the first reply line says which. Only the anvil's full reply is checked, and its
        // confirmation is the second line.
        assertEquals(List.of("opened inventory: ANVIL", P + "Opened the anvil."), run(alice, "/cworks open anvil"));
        assertEquals("opened workstation: WORKBENCH", run(alice, "/cworks open workbench").get(0));
        assertEquals("opened workstation: ENCHANTING", run(alice, "/cworks open enchanting").get(0));
        assertEquals("opened inventory: SMITHING", run(alice, "/cworks open smithingtable").get(0));
    }

    @Test
    void flyTogglesForOneselfAndAnother() {
        // Without an argument /fly toggles the sender; with a name it toggles that player and
        // tells them too.
        assertEquals(List.of(P + "Flight enabled."), run(alice, "/fly"));
        assertTrue(alice.getAllowFlight());
        assertEquals(List.of(P + "Flight enabled for Bob."), run(alice, "/fly Bob"));
        assertEquals(List.of(P + "Your flight was enabled."), bob.getReceived());
        // Flight was on, so the same command turns it off, and Bob's latest line is only the
        // disabled message.
        run(alice, "/fly Bob");
        assertFalse(bob.getAllowFlight());
        assertEquals(List.of(P + "Your flight was disabled."), bob.getReceived());
    }

    @Test
    void gamemodeAndShortcutsSetTheMode() {
        assertEquals(List.of(P + "Your game mode is now creative."), run(alice, "/gamemode creative"));
        assertEquals(GameMode.CREATIVE, alice.getGameMode());
        assertEquals(List.of(P + "Set the game mode of Bob to adventure."), run(alice, "/gamemode adventure Bob"));
        assertEquals(List.of(P + "Your game mode is now adventure."), bob.getReceived());
        // The shortcuts gmsp, gms, gma and gmc set spectator, survival, adventure and creative.
        // Like /gamemode, they take an optional player name, and bob may use them to change alice.
        run(alice, "/gmsp");
        assertEquals(GameMode.SPECTATOR, alice.getGameMode());
        run(alice, "/gms Bob");
        assertEquals(GameMode.SURVIVAL, bob.getGameMode());
        run(bob, "/gma");
        assertEquals(GameMode.ADVENTURE, bob.getGameMode());
        run(bob, "/gmc Alice");
        assertEquals(GameMode.CREATIVE, alice.getGameMode());
    }

    @Test
    void gameruleShowsAndSetsRulesOfThePlayersWorld() {
        // Naming a rule alone reports its value in alice's world, where keepInventory starts
        // false.
        assertEquals(List.of(P + "Game rule keepInventory is false."), run(alice, "/gamerule keepInventory"));
        assertEquals(List.of(P + "Game rule keepInventory set to true."), run(alice, "/gamerule keepInventory true"));
        assertTrue(alice.getWorld().getGameRuleValue(GameRule.KEEP_INVENTORY));
        // A value that does not parse for the rule's type, here yes for a boolean, is refused and
        // the earlier true stays.
        assertEquals(List.of(P + "That value does not fit this game rule."), run(alice, "/gamerule keepInventory yes"));
        assertTrue(alice.getWorld().getGameRuleValue(GameRule.KEEP_INVENTORY));
        // An integer rule takes a plain number.
        run(alice, "/gamerule randomTickSpeed 10");
        assertEquals(10, alice.getWorld().getGameRuleValue(GameRule.RANDOM_TICK_SPEED));
    }

    @Test
    void giveAddsItemsByNameIdOrToEveryone() {
        // The sender is told the stack and the recipient, and Bob is told the same stack with the
        // giver's name.
        assertEquals(List.of(P + "Items given: 5x DIAMOND (Bob)"), run(alice, "/give Bob diamond 5"));
        assertEquals(List.of(P + "Items given: 5x DIAMOND (Alice)"), bob.getReceived());
        // An item can also be named by numeric id, with or without a leading #. The final count
        // proves both resolve to DIAMOND: 5 + 64 + 1 = 70.
        run(alice, "/give Bob #23 64");
        run(alice, "/give Bob 23 1");
        assertEquals(70, count(bob, Material.DIAMOND));
        // The * target gives to every online player, so alice and bob get 3 apples each.
        run(alice, "/give * apple 3");
        assertEquals(3, count(alice, Material.APPLE));
        assertEquals(3, count(bob, Material.APPLE));
        run(alice, "/give Alice apple 60");
        // Alice is both giver and recipient here and gets a single line back. She ends with 3 + 60
        // + 10 = 73 apples and Bob with 3 + 10 = 13.
        assertEquals(List.of(P + "Items given: 10x APPLE (Alice)"), run(alice, "/give * apple 10"));
        assertEquals(73, count(alice, Material.APPLE));
        assertEquals(13, count(bob, Material.APPLE));
    }

    @Test
    void hatSwapsHeldItemAndHelmet() {
        // With an empty main hand there is nothing to wear. Once both slots hold items they are
        // exchanged, so the old helmet ends up in the hand rather than being lost.
        assertEquals(List.of(P + "You must hold an item in your hand."), run(alice, "/hat"));
        alice.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND_HELMET));
        alice.getInventory().setHelmet(new ItemStack(Material.IRON_HELMET));
        assertEquals(List.of(P + "Enjoy your new hat!"), run(alice, "/hat"));
        assertEquals(Material.DIAMOND_HELMET, alice.getInventory().getHelmet().getType());
        assertEquals(Material.IRON_HELMET, alice.getInventory().getItemInMainHand().getType());
    }

    @Test
    void healRaisesHealthUpToTheMaximum() {
        // A number heals by that much (5 + 3 = 8), and no number fills health to 20. Naming Bob
        // works the same way (2 + 4 = 6, then 20).
        alice.setHealth(5);
        assertEquals(List.of(P + "You healed yourself by 3 health points."), run(alice, "/heal 3"));
        assertEquals(8, alice.getHealth());
        assertEquals(List.of(P + "You have been healed."), run(alice, "/heal"));
        assertEquals(20, alice.getHealth());
        bob.setHealth(2);
        assertEquals(List.of(P + "You healed Bob by 4 health points."), run(alice, "/heal Bob 4"));
        assertEquals(6, bob.getHealth());
        assertEquals(List.of(P + "You healed Bob."), run(alice, "/heal Bob"));
        assertEquals(20, bob.getHealth());
    }

    @Test
    void suicideKillsWithTitleAndMessage() {
        // The title and its empty subtitle come back as one line, followed by the chat message;
        // health ends at 0.
        assertEquals(List.of("title: You took your own life. | subtitle: ", P + "You took your own life."), run(alice, "/suicide"));
        assertEquals(0, alice.getHealth());
    }

    @Test
    void timeSetsTheWorldsTime() {
        // Named times map to ticks: night 13000, midnight 18000, day 1000, and a bare number is
        // used as ticks. Without a world argument the player's own world is changed, and all
        // changes every world.
        World world = server.getWorld("world"), nether = server.getWorld("world_nether");
        assertEquals(List.of(P + "Time set to night in world."), run(alice, "/time set night"));
        assertEquals(13000, world.getTime());
        assertEquals(List.of(P + "Time set to 6000 ticks in world_nether."), run(alice, "/time set 6000 world_nether"));
        assertEquals(6000, nether.getTime());
        assertEquals(List.of(P + "Time set to midnight in every world."), run(alice, "/time set midnight all"));
        server.getWorlds().forEach(w -> assertEquals(18000, w.getTime()));
        // The console names the world it sets.
        run(console, "/time set day world_the_end");
        assertEquals(1000, server.getWorld("world_the_end").getTime());
        // A command block that omits the world gets the usage text as two lines, the second
        // without P.
        assertEquals(List.of(P + "Usage: /time set <day|night|midnight|ticks> [world|all]", "/time set <day|night|midnight|ticks> [world|all]"),
                run(commandBlock(), "/time set day"));
    }

    @Test
    void tpsShowsTheMeasuredValueAndItsEvaluation() {
        // The first recentTps entry is reported to one decimal, so 16.04 shows as 16.0. The
        // ratings are excellent for 20.0, regular for 16.0 and bad for 12.0. The console's lines
        // are compared without P.
        assertEquals(List.of(P + "Current TPS: 20.0", P + "Server performance: excellent"), run(alice, "/tps"));
        // Writing into recentTps changes what the next /tps reads.
        server.recentTps[0] = 16.04;
        assertEquals(List.of("Current TPS: 16.0", "Server performance: regular"), run(console, "/tps"));
        server.recentTps[0] = 12;
        assertEquals(List.of(P + "Current TPS: 12.0", P + "Server performance: bad"), run(alice, "/tps"));
    }

    @Test
    void weatherChangesThePlayersWorld() {
        World world = alice.getWorld();
        // Rain starts a storm without thunder. Sun and clear both end storm and thunder and differ
        // only in their message.
        assertEquals(List.of(P + "It is raining now."), run(alice, "/weather rain"));
        assertTrue(world.hasStorm() && !world.isThundering());
        assertEquals(List.of(P + "The sun is out."), run(alice, "/weather sun"));
        assertFalse(world.hasStorm() || world.isThundering());
        run(alice, "/weather rain");
        assertEquals(List.of(P + "The sky is clear now."), run(alice, "/weather clear"));
        assertFalse(world.hasStorm() || world.isThundering());
    }

    @Test
    void xpChangesTheCounters() {
        // The total experience follows only the exp changes, 100 - 40 = 60; adding and removing
        // levels leaves it as it was.
        assertEquals(List.of(P + "Added 100 exp to Bob."), run(alice, "/xp add exp Bob 100"));
        run(alice, "/xp add level Bob 7");
        assertEquals(List.of(P + "Removed 40 exp from Bob."), run(alice, "/xp remove exp Bob 40"));
        run(alice, "/xp remove level Bob 2");
        assertEquals(60, bob.getTotalExperience());
        assertEquals(11, bob.getLevel());
        assertEquals(List.of(P + "Set the level of Bob to 30."), run(alice, "/xp set level Bob 30"));
        // Setting exp recomputes the level from the total, so 100 exp gives level 7 even though
        // the level was just set to 30.
        run(alice, "/xp set exp Bob 100");
        assertEquals(7, bob.getLevel());
        assertEquals(100, bob.getTotalExperience());
        // Reset puts the named counter back to 0.
        assertEquals(List.of(P + "Reset the level of Bob."), run(alice, "/xp reset level Bob"));
        assertEquals(0, bob.getLevel());
    }

    @Test
    void consoleBranchesRunForANamedPlayer() {
        // From the console, a command that would default to the sender needs a player name. Given
        // one, it behaves as for a player, the target is told, and /give names the giver as
        // CONSOLE.
        assertEquals(List.of(P + "Flight enabled for Bob."), run(console, "/fly Bob"));
        assertTrue(bob.getAllowFlight());
        assertEquals(List.of(P + "Your flight was enabled."), bob.getReceived());
        assertEquals(List.of(P + "Usage: /fly <player>"), run(console, "/fly"));
        assertEquals(List.of(P + "Set the game mode of Bob to creative."), run(console, "/gamemode creative Bob"));
        assertEquals(GameMode.CREATIVE, bob.getGameMode());
        // Without a name /gamemode answers the console with its usage, while a shortcut such as
        // /gma answers with a shorter message.
        assertEquals(P + "Usage: /gamemode <gamemode> [player]", run(console, "/gamemode creative").get(0));
        run(console, "/gmsp Bob");
        assertEquals(GameMode.SPECTATOR, bob.getGameMode());
        assertEquals(List.of(P + "You must name a player."), run(console, "/gma"));
        assertEquals(List.of(P + "Items given: 2x BREAD (Bob)"), run(console, "/give Bob bread 2"));
        assertEquals(List.of(P + "Items given: 2x BREAD (CONSOLE)"), bob.getReceived());
        bob.setHealth(1);
        assertEquals(List.of(P + "You healed Bob by 3 health points."), run(console, "/heal Bob 3"));
        assertEquals(4, bob.getHealth());
    }

    @Test
    void unknownArgumentsAndOfflinePlayersGiveTheirMessages() {
        // Each bad argument or absent player gets its own message and changes nothing. Alice stays
        // in survival, spawnRadius stays at 10 and the time stays at 0.
        String offline = P + "That player is not online.";
        assertEquals(List.of(P + "Unknown workstation. Use furnace, brewing, enchanting, anvil, workbench, smithingtable, grindstone or stonecutter."), run(alice, "/cworks open oven"));
        assertEquals(List.of(P + "Usage: /cworks open <workstation>"), run(alice, "/cworks"));
        assertEquals(List.of(offline), run(alice, "/fly Nobody"));
        assertEquals(P + "Unknown game mode. Use survival, creative, adventure or spectator.", run(alice, "/gamemode hardcore").get(0));
        assertEquals(List.of(offline), run(alice, "/gamemode creative Nobody"));
        assertEquals(List.of(offline), run(alice, "/gmc Nobody"));
        // A shortcut given two names is rejected with its usage rather than acting on the first
        // one.
        assertEquals(P + "Usage: /gms [player]", run(alice, "/gms Bob Alice").get(0));
        assertEquals(GameMode.SURVIVAL, alice.getGameMode());
        assertEquals(List.of(P + "Unknown game rule: noRule."), run(alice, "/gamerule noRule"));
        assertEquals(List.of(P + "That value does not fit this game rule."), run(alice, "/gamerule spawnRadius far"));
        assertEquals(10, alice.getWorld().getGameRuleValue(GameRule.SPAWN_RADIUS));
        assertEquals(List.of(offline), run(alice, "/heal Nobody"));
        assertEquals(List.of(P + "The amount must be a whole number."), run(alice, "/heal Bob x"));
        assertEquals(P + "Invalid time: noon. Use day, night, midnight or a number of ticks.", run(alice, "/time set noon").get(0));
        assertEquals(P + "The world mars does not exist.", run(alice, "/time set day mars").get(0));
        assertEquals(0, alice.getWorld().getTime());
        assertEquals(P + "Unknown subcommand.", run(alice, "/weather snow").get(0));
        assertFalse(alice.getWorld().hasStorm());
    }

    @Test
    void giveChecksItemAmountAndFreeSlots() {
        // Unknown names, the id #0, a non-number amount and 0 (outside 1 to 2304) are all refused,
        // as is an offline target. Alice holds no stone afterwards, so nothing was added.
        assertEquals(P + "Unknown item.", run(alice, "/give Alice dragon_egg 1").get(0));
        assertEquals(P + "Unknown item.", run(alice, "/give Alice #0 1").get(0));
        assertEquals(P + "The amount must be a whole number.", run(alice, "/give Alice stone lots").get(0));
        assertEquals(P + "The amount must be between 1 and 2304.", run(alice, "/give Alice stone 0").get(0));
        assertEquals(P + "That player is not online.", run(alice, "/give Nobody stone 1").get(0));
        assertEquals(0, count(alice, Material.STONE));
        // 2304 is 36 stacks of 64, the largest amount allowed. It leaves alice no room for even
        // one dirt.
        run(alice, "/give Alice stone 2304");
        assertEquals(2304, count(alice, Material.STONE));
        assertEquals(List.of(P + "Your inventory is full."), run(alice, "/give Alice dirt 1"));
        assertEquals(List.of(P + "The inventory of Alice is full."), run(bob, "/give Alice dirt 1"));
        // With *, the full recipient is told their inventory is full while the others still get
        // the item.
        run(bob, "/give * dirt 1");
        assertEquals(List.of(P + "Your inventory is full."), alice.getReceived());
        assertEquals(0, count(alice, Material.DIRT));
        assertEquals(1, count(bob, Material.DIRT));
        // Bob already has 1 dirt, and 2176 stone is 34 more stacks, so 35 of 36 slots are used.
        // Only 64 of the 100 bread fit, and the reply reports the 64 actually given.
        run(alice, "/give Bob stone 2176");
        assertEquals(List.of(P + "Items given: 64x BREAD (Bob)"), run(alice, "/give Bob bread 100"));
    }

    @Test
    void xpChecksLimitsTypesAndWhatThePlayerHas() {
        // Bob starts with 3 levels and 10 exp. The checks after the refused commands show both
        // unchanged.
        run(alice, "/xp add level Bob 3");
        run(alice, "/xp add exp Bob 10");
        // Removing more than Bob has is refused: 4 levels against 3, and 11 exp against 10.
        assertEquals(P + "Bob does not have that many levels.", run(alice, "/xp remove level Bob 4").get(0));
        assertEquals(P + "Bob does not have that much experience.", run(alice, "/xp remove exp Bob 11").get(0));
        // Amounts above 999999999 are refused for both types. Negative amounts are reported as not
        // valid whole numbers.
        assertEquals(P + "The experience cannot be more than 999999999.", run(alice, "/xp add exp Bob 1000000000").get(0));
        assertEquals(P + "The level cannot be more than 999999999.", run(alice, "/xp set level Bob 1000000000").get(0));
        assertEquals(P + "The amount must be a valid whole number.", run(alice, "/xp add exp Bob -5").get(0));
        assertEquals(P + "The amount must be a valid whole number.", run(alice, "/xp set exp Bob -1").get(0));
        assertEquals(P + "The type must be exp or level.", run(alice, "/xp add coins Bob 5").get(0));
        assertEquals(P + "Usage: /xp add <exp|level> <player> <amount>", run(alice, "/xp add exp Bob").get(0));
        assertEquals(P + "That player is not online.", run(alice, "/xp set exp Nobody 5").get(0));
        assertEquals(P + "Unknown subcommand.", run(alice, "/xp fly").get(0));
        assertEquals(3, bob.getLevel());
        assertEquals(10, bob.getTotalExperience());
        run(alice, "/xp reset exp Bob");
        assertEquals(0, bob.getTotalExperience());
        // Reset on a counter already at 0 is refused.
        assertEquals(P + "Bob has no experience to reset.", run(alice, "/xp reset exp Bob").get(0));
        // /xp runs only for a player sender, and the console's refusal carries no P.
        assertEquals("¡Only players can execute this command!", run(console, "/xp add exp Bob 5").get(0));
    }

    @Test
    void gamemodeAlreadySetIsReportedWithoutChange() {
        // A mode already in force is reported and the target is told nothing, whether the attempt
        // uses /gamemode, a shortcut or the console. Bob's empty inbox shows the console's /gma
        // Bob sent him no message.
        run(alice, "/gmc");
        assertEquals(List.of(P + "Your game mode is already creative."), run(alice, "/gamemode creative"));
        assertEquals(List.of(P + "Your game mode is already creative."), run(alice, "/gmc"));
        run(alice, "/gma Bob");
        assertEquals(List.of(P + "The game mode of Bob is already adventure."), run(alice, "/gamemode adventure Bob"));
        assertEquals(List.of(P + "The game mode of Bob is already adventure."), run(console, "/gma Bob"));
        assertEquals(List.of(), bob.getReceived());
    }
}
