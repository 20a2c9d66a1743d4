/*
 * Drives the duel feature end to end through a scripted test server. Each test feeds it text steps
 * (chat commands, ticks, kills, teleports and menu clicks) and checks the lines echoed back or the
 * YAML written to the data folder. The timing assertions depend on the tick counts between an
 * accepted request, the move into the arena and the start of the fight. Arena rebuilding is
 * checked by placing a block and dropping an item inside the region. The eloAndWins helper reads
 * the stored players file, so Elo results can be compared without knowing player ids.
 */
package com.valderia.udffa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.configuration.ConfigurationSection;
import org.junit.jupiter.api.Test;

class DuelTest {
    /**
     * Broadcast expected whenever Bob's leaving cancels a duel that has started; both the leave
     * test and the region-bound test use it.
     */
    private static final String CANCELLED = "[broadcast] Bob ʟᴇꜰᴛ ᴛʜᴇ ɢᴀᴍᴇ. ᴛʜᴇ ᴅᴜᴇʟ ʜᴀꜱ ʙᴇᴇɴ ᴄᴀɴᴄᴇʟᴇᴅ.";
    /**
     * Makes Admin an operator, creates arena a1, selects its region with the selection tool from
     * corner -5 60 -5 to 15 70 5, and saves it. The selection spans 21 by 11 by 11 = 2541 blocks,
     * which the max-blocks test relies on.
     */
    private static final String[] SET_ARENA = {"join Admin op", "Admin: /duel create a1", "Admin: /duelsaxe", "hit Admin left -5 60 -5",
            "hit Admin right 15 70 5", "Admin: /duel setarena a1"};

    @Test
    void aDuelByRequestCountsDownFightsAndReturnsBothToARebuiltArena() {
        TestServer server = new TestServer().duelArena();
        assertEquals(List.of("[Admin] Duel request sent.", "[Bob] Admin wants to duel with sword! /duel accept"),
                server.run("Admin: /duel Bob sword", "Bob: /duel accept"));
        // After 99 ticks from acceptance Bob has not been moved yet and still stands at 0.5. One
        // more tick (100 in all) puts him at the second spawn at 8.5, with the kit and the match
        // sidebar.
        assertTrue(server.run("tick 99", "show Bob").contains("[show] Bob: world 0.5 64.0 0.5, SURVIVAL, health 20.0, food 20, level 0"));
        List<String> start = server.run("tick 1", "show Bob");
        assertTrue(start.containsAll(List.of("[show] Bob: world 8.5 64.0 0.5, SURVIVAL, health 20.0, food 20, level 0", "[show] Bob inventory: 0=DIAMOND_SWORD")));
        assertTrue(start.stream().anyMatch(line -> line.startsWith("[show] Bob sidebar: UDFFA | ━━ MATCH") && line.contains("ENEMY |   ◦ Admin")));
        // During the countdown a teleport inside the arena is undone, and Bob stays at his spawn.
        assertTrue(server.run("tp Bob world 3.5 64 0.5", "show Bob").contains("[show] Bob: world 8.5 64.0 0.5, SURVIVAL, health 20.0, food 20, level 0"));
        // Over the next 99 ticks Bob sees one title for each count from 5 down to 1. Only his
        // title lines are kept, so other output cannot affect the comparison.
        assertEquals(Stream.of(5, 4, 3, 2, 1).map(count -> "[Bob] title: " + count + " | ᴅᴜᴇʟ ꜱᴛᴀʀᴛɪɴɢ...").toList(),
                server.run("tick 99").stream().filter(line -> line.startsWith("[Bob] title:")).toList());
        // Tick 200 after acceptance starts the fight for both players.
        assertTrue(server.run("tick 1").containsAll(List.of("[Bob] title: BEGIN! | ꜰɪɢʜᴛ!", "[Admin] title: BEGIN! | ꜰɪɢʜᴛ!", "[Bob] BEGIN!")));

        // A placed block and a dropped item inside the region; they are used later to check that
        // the arena is restored.
        assertEquals(List.of("[block] world 2 61 0: STONE", "[block] world 3 61 0: AIR, items: GOLDEN_APPLE"),
                server.run("block world 2 61 0 STONE", "drop world 3 61 0 GOLDEN_APPLE", "block world 2 61 0", "block world 3 61 0"));
        List<String> kill = server.run("kill Bob Admin");
        // Admin's gain of 3 comes from a kill right at the start of the fight. With
        // quick-win-seconds set to -1 in elo.yml, a later test expects 2 for the same kill.
        assertTrue(kill.containsAll(List.of("[Admin] ʏᴏᴜ ᴡᴏɴ ᴛʜᴇ ᴅᴜᴇʟ!", "[Bob] ʏᴏᴜ ʟᴏꜱᴛ ᴛʜᴇ ᴅᴜᴇʟ.", "[Admin] +3 ᴇʟᴏ (1003)", "[Bob] -3 ᴇʟᴏ (997)",
                "[Admin] title: 🏆 You Won 🏆 | Great fight!", "[Bob] title: You Lost | Better luck next time!")));
        // With neither WorldGuard nor LuckPerms present, a result must produce no broadcast and no
        // rank command.
        assertTrue(kill.stream().noneMatch(line -> line.startsWith("[broadcast]") || line.startsWith("[console] /lp")), String.join("\n", kill));
        // The entries are sorted as strings, so "1003/1" comes before "997/0".
        assertEquals(List.of("1003/1", "997/0"), eloAndWins(server));
        // 99 ticks after the kill the loser is a spectator where he stood. At 100 ticks both are
        // back in survival, with no sidebar, and Bob's inventory is empty.
        assertTrue(server.run("tick 99", "show Bob").contains("[show] Bob: world 8.5 64.0 0.5, SPECTATOR, health 20.0, food 20, level 0"));
        assertTrue(server.run("tick 1", "show Bob", "show Admin").containsAll(List.of("[show] Bob: world 8.5 64.0 0.5, SURVIVAL, health 20.0, food 20, level 0",
                "[show] Bob inventory: empty", "[show] Bob sidebar: none", "[show] Admin: world 0.5 64.0 0.5, SURVIVAL, health 20.0, food 20, level 0",
                "[show] Admin sidebar: none")));
        // One tick later the stone and the dropped apple are gone.
        assertEquals(List.of("[block] world 2 61 0: AIR", "[block] world 3 61 0: AIR"), server.run("tick 1", "block world 2 61 0", "block world 3 61 0"));

        // Teleporting Bob out at tick 50 comes before the players are moved to the arena, so the
        // duel is not cancelled. At tick 100 Bob is placed at his spawn with the kit.
        List<String> again = server.run("Admin: /duel Bob sword", "Bob: /duel accept", "tick 50", "tp Bob world 30.5 64 0.5", "tick 50", "show Bob");
        assertTrue(again.containsAll(List.of("[show] Bob: world 8.5 64.0 0.5, SURVIVAL, health 20.0, food 20, level 0", "[show] Bob inventory: 0=DIAMOND_SWORD")), String.join("\n", again));
    }

    @Test
    void aDeniedRequestCannotBeAccepted() {
        TestServer server = new TestServer().duelArena();
        server.run("Admin: /duel Bob sword");
        // After a deny the pending request is gone, so accept finds nothing.
        assertEquals(List.of("[Bob] Duel request denied.", "[Bob] You have no duel request."), server.run("Bob: /duel deny", "Bob: /duel accept"));
    }

    @Test
    void aKitThatFailsToApplyAfterTheDelayEndsTheDuelForBoth() {
        TestServer server = new TestServer().duelArena();
        // The kit is deleted before the 100-tick delay ends, so applying it fails. A new request
        // succeeds afterwards only if the failed duel released both players.
        server.run("Admin: /duel Bob sword", "Bob: /duel accept", "Admin: /deletekit sword", "tick 100", "Admin: /createkit sword");
        assertEquals(List.of("[Admin] Duel request sent.", "[Bob] Admin wants to duel with sword! /duel accept"), server.run("Admin: /duel Bob sword"));
    }

    @Test
    void theQueueMenuMatchesTwoPlayersOfAKitAndClickingAgainOrSlot17Leaves() {
        TestServer server = new TestServer().duelArena();
        // The queue menu lists kits from slot 0 and puts the leave button at slot 17.
        assertTrue(server.run("Admin: /duel", "show Admin").stream().anyMatch(line -> line.startsWith("[show] Admin open: Duel Arenas: 0=DIAMOND_SWORD \"sword\"")
                && line.endsWith("17=RED_DYE \"✕ Leave Queue\"")));
        // The first click on a kit queues the player and a second click on it leaves the queue.
        // Slot 17 leaves, or reports that the player is not queued.
        assertEquals(List.of("[Admin] Queued for sword. Click again to leave.", "[Admin] Left the duel queue.", "[Admin] Queued for sword. Click again to leave.",
                "[Admin] Left the duel queue.", "[Admin] You are not queued."), server.run("click Admin 0", "Admin: /duel", "click Admin 0", "Admin: /duel",
                "click Admin 0", "Admin: /duel", "click Admin 17", "Admin: /duel", "click Admin 17"));
        assertEquals(List.of("[Bob] Queued for sword. Click again to leave."), server.run("Bob: /duel", "click Bob 0"));
        // A second player queueing for the same kit triggers the match, with titles for both
        // players.
        assertTrue(server.run("Admin: /duel", "click Admin 0").containsAll(List.of("[Admin] title: MATCH FOUND | Opponent: Bob",
                "[Bob] title: MATCH FOUND | Opponent: Admin", "[Admin] Match found!")));
        // 100 ticks after the match is found, Admin stands at the arena spawn.
        assertTrue(server.run("tick 100", "show Admin").contains("[show] Admin: world 8.5 64.0 0.5, SURVIVAL, health 20.0, food 20, level 0"));
    }

    @Test
    void joiningAnotherKitsQueueMovesThePlayer() {
        TestServer server = new TestServer().duelArena();
        server.run("put Admin 0 GOLDEN_AXE", "Admin: /createkit axe");
        // The axe kit takes menu slot 1, so Admin queues for sword and then for axe. Two distinct
        // "Queued for" lines show the move.
        List<String> queued = server.run("Admin: /duel", "click Admin 0", "Admin: /duel", "click Admin 1");
        assertEquals(2, queued.stream().filter(line -> line.startsWith("[Admin] Queued for ")).distinct().count(), String.join("\n", queued));
        // Bob queueing for Admin's first kit gets only the queued line, which proves Admin was
        // taken out of that queue.
        assertEquals(List.of(queued.getFirst().replace("[Admin]", "[Bob]")), server.run("Bob: /duel", "click Bob 0"));
        assertTrue(server.run("Bob: /duel", "click Bob 1").contains("[Bob] Match found!"));
    }

    @Test
    void leavingQuittingOrWalkingOutOfTheRegionCancelsTheDuelForBoth() {
        // Each way of leaving runs on a fresh started duel, so one cancel cannot affect the next.
        for (String leave : List.of("Bob: /leave duel", "quit Bob", "tp Bob world 30.5 64 0.5")) {
            TestServer server = new TestServer().duelStarted();
            assertTrue(server.run(leave).contains(CANCELLED), leave);
            assertTrue(server.run("show Admin").contains("[show] Admin sidebar: none"), leave);
            assertEquals(List.of("[Admin] You are not in a duel."), server.run("Admin: /leave duel"), leave);
            // A quit player cannot be shown, so only the other two cases check Bob's emptied
            // inventory and sidebar.
            if (!leave.startsWith("quit"))
                assertTrue(server.run("show Bob").containsAll(List.of("[show] Bob inventory: empty", "[show] Bob sidebar: none")), leave);
        }
    }

    @Test
    void theRegionBoundsAreInclusiveOnEveryAxis() {
        TestServer server = new TestServer().duelStarted();
        // The region's corner blocks run from -5 to 15, 60 to 70 and -5 to 5 on x, y and z. Any
        // position inside the upper corner block still counts as inside: x 15.99 stays in the duel
        // while x 16.0 cancels it.
        List<String> edges = server.run("tp Bob world 15.99 70.99 5.99", "tp Bob world -5.0 60.0 -5.0", "tp Bob world 3.5 64 0.5", "show Bob");
        assertTrue(edges.contains("[show] Bob: world 3.5 64.0 0.5, SURVIVAL, health 20.0, food 20, level 0") && !edges.contains(CANCELLED), String.join("\n", edges));
        // Each position lies just past one face of the region, one axis at a time, and each runs
        // on its own fresh duel.
        for (String beyond : List.of("16.0 64 0.5", "-5.01 64 0.5", "3.5 71.0 0.5", "3.5 59.99 0.5", "3.5 64 6.0", "3.5 64 -5.01"))
            assertTrue(new TestServer().duelStarted().run("tp Bob world " + beyond).contains(CANCELLED), beyond);
    }

    @Test
    void worldGuardRegionsAndLuckPermsRanksFollowArenasAndResults() {
        TestServer server = new TestServer("WorldGuard", "LuckPerms");
        List<String> set = server.run(SET_ARENA);
        // With WorldGuard present, saving the arena adds a matching region and sends its flags as
        // console commands.
        assertTrue(set.containsAll(List.of("[WorldGuard] region added: a1 (-5, 60, -5) to (15, 70, 5)", "[console] /rg flag a1 pvp allow",
                "[console] /rg flag a1 mob-spawning deny", "[Admin] WorldGuard region created and flags applied: a1", "[Admin] Duel region saved: a1")));
        // Exactly 17 flag commands are sent for the region.
        assertEquals(17, set.stream().filter(line -> line.startsWith("[console] /rg flag a1 ")).count());
        // Deleting the arena also removes its WorldGuard region.
        assertEquals(List.of("[console] /rg remove a1", "[Admin] Duel arena deleted: a1"), server.run("Admin: /duel delete a1"));

        List<String> result = new TestServer("WorldGuard", "LuckPerms").duelStarted().run("kill Bob Admin");
        // Rank changes for the winner and the loser go through the console. Bob, the loser, has
        // bronze removed and is not given it again.
        assertTrue(result.containsAll(List.of("[console] /lp user Admin parent remove silver", "[console] /lp user Admin parent add bronze",
                "[console] /lp user Bob parent remove bronze")));
        assertFalse(result.contains("[console] /lp user Bob parent add bronze"));

        // Without WorldGuard the same setup still saves the selection, and nothing is sent to
        // WorldGuard or the console.
        List<String> without = new TestServer().run(SET_ARENA);
        assertTrue(without.containsAll(List.of("[Admin] WorldGuard was not found; the UDFFA arena selection was still saved.", "[Admin] Duel region saved: a1")));
        assertTrue(without.stream().noneMatch(line -> line.startsWith("[WorldGuard]") || line.startsWith("[console]")));
    }

    @Test
    void aStandardWinChangesEloByTheStandardAmountAndNoLoserDropsBelowZero() throws IOException {
        Path data = Files.createTempDirectory("udffa");
        Files.createDirectories(data.resolve("Elo System"));
        // A starting Elo of 1 lets a loss of 2 test the floor. Setting quick-win-seconds to -1
        // makes the kill worth 2 rather than the 3 seen in the first test.
        Files.writeString(data.resolve("Elo System/elo.yml"), "starting-elo: 1\nquick-win-seconds: -1\n");
        TestServer server = new TestServer(data).duelStarted();
        // Admin goes from 1 to 1 + 2 = 3, while Bob's 1 - 2 = -1 is held at 0.
        assertTrue(server.run("kill Bob Admin").containsAll(List.of("[Admin] +2 ᴇʟᴏ (3)", "[Bob] -2 ᴇʟᴏ (0)")));
        assertEquals(List.of("0/0", "3/1"), eloAndWins(server));
    }

    @Test
    void theWinnersRankMultipliesTheGainAndTiedPlayersShareAPosition() {
        TestServer server = new TestServer("PlaceholderAPI").duelArena();
        server.run("join Carl", "Admin: /elo give Bob 10", "Admin: /elo give Carl 10");
        // Bob and Carl at 1010 share position 1. Admin at 1000 is third, not second, so a tie
        // skips the position after it.
        assertEquals(List.of("[papi] 1", "[papi] 1", "[papi] 3"), server.run("papi Bob %udffa_position%", "papi Carl %udffa_position%", "papi Admin %udffa_position%"));
        // At 1500 Admin's win is worth 6, twice the 3 a start-of-fight win gave at 1000. Bob still
        // loses 3, from 1010 to 1007.
        List<String> result = server.run("Admin: /elo give Admin 500", "Admin: /duel Bob sword", "Bob: /duel accept", "tick 200", "kill Bob Admin");
        assertTrue(result.containsAll(List.of("[Admin] +6 ᴇʟᴏ (1506)", "[Bob] -3 ᴇʟᴏ (1007)")));
    }

    @Test
    void aSelectionOverArenaMaxBlocksIsRefused() throws IOException {
        Path data = Files.createTempDirectory("udffa");
        // The limit of 2420 is below the 2541 blocks of the standard selection.
        Files.writeString(data.resolve("config.yml"), "arena:\n  max-blocks: 2420\n");
        TestServer server = new TestServer(data);
        assertTrue(server.run(SET_ARENA).contains("[Admin] Arena is too large (maximum 2420 blocks). Use /duel clearselection, then select both arena corners again."));
        // When the arena is refused, no region corner is written.
        assertFalse(server.yaml("config.yml").contains("duels.a1.region-one"));
        // Moving the right corner to x 14 gives 20 by 11 by 11 = 2420 blocks. That equals the
        // limit and is accepted.
        assertTrue(server.run("hit Admin right 14 70 5", "Admin: /duel setarena a1").contains("[Admin] Duel region saved: a1"));
        assertEquals(14, server.yaml("config.yml").getInt("duels.a1.region-two.x"));
    }

    @Test
    void aKitsOwnArenaListKeepsItsArenasFromOtherKits() {
        TestServer server = new TestServer().duelArena();
        // Axe has no arena of its own. Once a1 is given to sword, neither a default arena nor a1
        // is available to it.
        assertEquals(List.of("[Admin] ᴋɪᴛ ᴄʀᴇᴀᴛᴇᴅ: axe", "[Admin] Kit sword is now assigned to arena a1.",
                "[Admin] Set up a default arena, or add an arena: /duel <player> <kit> <arena>", "[Admin] That kit/arena does not exist, or a player is already in a game."),
                server.run("put Admin 0 GOLDEN_AXE", "Admin: /createkit axe", "Admin: /kit set duel sword a1", "Admin: /duel Bob axe", "Admin: /duel Bob axe a1"));
        assertEquals(List.of("a1"), server.yaml("config.yml").getStringList("duel-kit-arenas.sword"));
        // The new arena a2 is free for axe but refused for sword, whose list still holds only a1.
        assertEquals(List.of("[Admin] Duel arena created: a2", "[Admin] That kit/arena does not exist, or a player is already in a game.", "[Admin] Duel request sent.",
                "[Bob] Admin wants to duel with axe! /duel accept", "[Admin] Duel request sent.", "[Bob] Admin wants to duel with sword! /duel accept"),
                server.run("Admin: /duel create a2", "Admin: /duel Bob sword a2", "Admin: /duel Bob axe", "Admin: /duel Bob sword", "Bob: /duel accept"));
    }

    /** Each stored player's Elo and wins as "elo/wins", sorted. */
    private static List<String> eloAndWins(TestServer server) {
        // Reads players.yml after a result to get each stored player's record.
        ConfigurationSection players = server.yaml("Elo System/players.yml").getConfigurationSection("players");
        // The keys are player ids. Only the values are kept, sorted to give a fixed order.
        return players.getKeys(false).stream().map(id -> players.getInt(id + ".elo") + "/" + players.getInt(id + ".wins")).sorted().toList();
    }
}
