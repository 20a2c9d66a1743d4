/*
 * Covers free-for-all play, Elo commands, kill streaks, per-player settings, maintenance logins,
 * placeholders and the debug test NPC, each through the scripted test server. The kills helper
 * builds repeated kill-and-respawn steps. The stored helper pulls values out of a written YAML
 * file by a path pattern, so tests can check both chat output and what was saved.
 */
package com.valderia.udffa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class PlayTest {
    /**
     * Death broadcast for each scripted kill of Bob by Admin.
     */
    private static final String SLAIN = "[broadcast] Bob was slain by Admin";

    @Test
    void ffaIsJoinedFromTheMenuOrByNameAndLeftByDeathLeaveOrABareLobby() {
        TestServer server = new TestServer();
        // Admin's slots 0 and 1 become the contents of FFA kit f1.
        server.run("join Admin op", "join Bob", "Admin: /ffa create f1", "put Admin 0 IRON_SWORD", "put Admin 1 GOLDEN_APPLE 2");
        assertEquals(List.of("[Admin] FFA kit created and assigned: f1"), server.run("Admin: /ffa kitcreate f1"));
        // The slots are emptied afterwards, so what players receive comes from the kit, not from
        // Admin's inventory.
        server.run("put Admin 0 AIR", "put Admin 1 AIR", "Admin: /ffa");
        assertEquals(List.of("[Admin] You joined FFA: f1"), server.run("click Admin 0"));
        assertTrue(server.run("Bob: /ffa join f1", "show Bob").containsAll(List.of("[Bob] You joined FFA: f1", "[show] Bob inventory: 0=IRON_SWORD, 1=GOLDEN_APPLE x2")));
        // With slot 1 emptied, Admin still holds only the sword right after the kill.
        assertTrue(server.run("put Admin 1 AIR", "kill Bob Admin", "show Admin").contains("[show] Admin inventory: 0=IRON_SWORD"));
        // One tick after the kill Admin gets the kit again, the sword plus two apples. Bob is
        // already out of FFA.
        assertTrue(server.run("tick", "show Admin", "Bob: /ffa leave").containsAll(List.of("[show] Admin inventory: 0=IRON_SWORD, 1=GOLDEN_APPLE x2", "[Bob] You are not in FFA.")));
        assertEquals(List.of("[Bob] You joined FFA: f1", "[Bob] You left FFA."), server.run("Bob: /ffa join f1", "Bob: /ffa leave"));
        assertEquals(List.of("[Bob] You joined FFA: f1", "[Bob] You left FFA."), server.run("Bob: /ffa join f1", "Bob: /leave ffa"));
        // /lobby is reported as unknown, yet Bob is no longer in FFA afterwards.
        assertEquals(List.of("[Bob] You joined FFA: f1", "[Bob] Unknown command. Type \"/help\" for help.", "[Bob] You are not in FFA."),
                server.run("Bob: /ffa join f1", "Bob: /lobby", "Bob: /ffa leave"));
        assertTrue(server.run("show Bob").contains("[show] Bob inventory: empty"));
    }

    @Test
    void eloGiveTellsBothTheNewTotalAndStoresItButRefusesZeroAndFractions() {
        TestServer server = new TestServer();
        assertEquals(List.of("[Admin] ɢᴀᴠᴇ Bob 50 ᴇʟᴏ. (1050)", "[Bob] +50 ᴇʟᴏ (1050)"), server.run("join Admin op", "join Bob", "Admin: /elo give Bob 50"));
        // The stored Elo is found by matching the path under players, since the player's id is not
        // known here.
        assertEquals(List.of(1050), stored(server, "Elo System/players.yml", "players\\.[^.]+\\.elo"));
        // Zero and 2.5 are refused, and the stored 1050 stays unchanged.
        assertEquals(List.of("[Admin] Amount must be greater than zero.", "[Admin] Amount must be a whole number."),
                server.run("Admin: /elo give Bob 0", "Admin: /elo give Bob 2.5"));
        assertEquals(List.of(1050), stored(server, "Elo System/players.yml", "players\\.[^.]+\\.elo"));
    }

    @Test
    void aStreakOfFiveIsBroadcastSoIsItsLossAndTheBestIsKept() {
        TestServer server = new TestServer("PlaceholderAPI");
        server.run("join Admin op", "join Bob");
        // Four kills give only death messages.
        assertEquals(Collections.nCopies(4, SLAIN), server.run(kills(4)));
        // The fifth kill announces a 5-kill streak before the death line.
        assertEquals(List.of("[broadcast] ᴋɪʟʟꜱᴛʀᴇᴀᴋ! Admin ɪꜱ ᴏɴ ᴀ 5 ᴋɪʟʟ ꜱᴛʀᴇᴀᴋ!", SLAIN), server.run(kills(1)));
        // Admin's death ends the streak with its own broadcast.
        assertEquals(List.of("[broadcast] ᴋɪʟʟꜱᴛʀᴇᴀᴋ ʟᴏꜱᴛ! Admin ʟᴏꜱᴛ ᴀ 5 ᴋɪʟʟ ꜱᴛʀᴇᴀᴋ!", "[broadcast] Admin was slain by Bob"),
                server.run("kill Admin Bob", "respawn Admin"));
        // After the death the current streak is 0, while the highest stays at 5.
        assertEquals(List.of("[papi] 0 5"), server.run("papi Admin %udffa_killstreak% %udffa_highest_killstreak%"));
        assertTrue(stored(server, "config.yml", "killstreak-highest\\..+").contains(5));
    }

    @Test
    void noStreakBroadcastWhenTheKillerTurnedKillstreakBroadcastsOff() {
        TestServer server = new TestServer();
        // Slot 15 of the settings menu turns off killstreak broadcasts for Admin, who is the
        // killer.
        server.run("join Admin op", "join Bob", "Admin: /settings", "click Admin 15");
        // Five kills would normally announce a streak, but here they give only death messages.
        assertEquals(Collections.nCopies(5, SLAIN), server.run(kills(5)));
    }

    @Test
    void settingsClicksToggleAndStoreAndDuelRequestsOffRefusesAChallenge() {
        TestServer server = new TestServer().duelArena();
        // Slots 11, 13 and 15 toggle duel requests, duel sounds and killstreak broadcasts.
        assertEquals(List.of("[Bob] duel-requests disabled.", "[Bob] duel-sounds disabled.", "[Bob] killstreak-broadcasts disabled."),
                server.run("Bob: /settings", "click Bob 11", "Bob: /settings", "click Bob 13", "Bob: /settings", "click Bob 15"));
        // The values come back in the file's key order, which matches the order they were set.
        assertEquals(List.of(false, false, false), stored(server, "settings.yml", "players\\.[^.]+\\..+"));
        // A challenge to a player who has duel requests off gets the general refusal.
        assertEquals(List.of("[Admin] That kit/arena does not exist, or a player is already in a game."), server.run("Admin: /duel Bob sword"));
        assertEquals(List.of("[Bob] duel-requests enabled."), server.run("Bob: /settings", "click Bob 11"));
        assertEquals(List.of(true, false, false), stored(server, "settings.yml", "players\\.[^.]+\\..+"));
        assertTrue(server.run("Admin: /duel Bob sword").contains("[Admin] Duel request sent."));
    }

    @Test
    void maintenanceRefusesLoginsBarTheWhitelistWhichIgnoresCase() {
        TestServer server = new TestServer();
        String kicked = "[Carl] kicked: UDFFA is currently in maintenance mode. Please try again later.";
        assertEquals(List.of("[Admin] Maintenance mode enabled.", kicked), server.run("join Admin op", "Admin: /maintenance on", "join Carl"));
        // Whitelisting stores the name in lower case, and Carl then joins with no output.
        assertEquals(List.of("[Admin] Whitelisted: carl"), server.run("Admin: /maintenance whitelist carl", "join Carl", "quit Carl"));
        assertEquals(List.of("carl"), server.yaml("maintenance.yml").getStringList("whitelist"));
        // Removal ignores case, so CARL removes carl, and Carl is kicked again.
        assertEquals(List.of("[Admin] Removed from whitelist: CARL", kicked), server.run("Admin: /maintenance unwhitelist CARL", "join Carl"));
        assertEquals(List.of(), server.yaml("maintenance.yml").getStringList("whitelist"));
        assertEquals(List.of("[Admin] Maintenance mode disabled."), server.run("Admin: /maintenance off", "join Carl"));
        // Maintenance off must be stored as false. The default of true makes the check fail if the
        // key is missing.
        assertFalse(server.yaml("maintenance.yml").getBoolean("enabled", true));
    }

    @Test
    void placeholdersShowEloStreakAndDuelOpponentAndLeaveUnknownOnesAsTyped() {
        TestServer server = new TestServer("PlaceholderAPI").duelStarted();
        String text = "papi Admin %udffa_elo%|%udffa_killstreak%|%udffa_opponent%|%udffa_nope%";
        // While the duel runs: Elo 1000, no streak and opponent Bob. The unknown placeholder comes
        // back as typed.
        assertEquals(List.of("[papi] 1000|0|Bob|%udffa_nope%"), server.run(text));
        server.run("kill Bob Admin");
        // After the duel kill the opponent is empty, Admin has 1003 Elo and his streak is 1.
        assertEquals(List.of("[papi] 1003|1||%udffa_nope%"), server.run(text));
    }

    @Test
    void theTestNpcNeedsDebugModeThenSpawnsInTheKitsArenaAndDropsNothing() throws Exception {
        TestServer server = new TestServer().duelArena();
        assertEquals(List.of("[Admin] Debug mode is disabled in config.yml."), server.run("Admin: /spawntestnpc Zed sword"));
        // The config is edited after stopping, and a new server is started on the same data folder
        // with debug mode enabled.
        server.stop();
        YamlConfiguration config = server.yaml("config.yml");
        config.set("debug mode", "enabled");
        config.save(server.file("config.yml"));
        server = new TestServer(server.data);
        assertEquals(List.of("[Admin] Spawned test NPC Zed with kit sword"), server.run("join Admin op", "Admin: /spawntestnpc Zed sword"));
        // The NPC appears at 0.5 64 3.5, tagged and equipped with the sword kit.
        assertEquals(List.of("[show] Zed: world 0.5 64.0 3.5, health 20.0, tags [udffa_test_npc], equipment: 0=DIAMOND_SWORD"), server.run("show Zed"));
        // Its death leaves no item on its block.
        assertEquals(List.of("[block] world 0 64 3: AIR"), server.run("kill Zed", "block world 0 64 3"));
    }

    private static String[] kills(int count) {
        // Repeats the kill and respawn pair, so a count of 2 gives four steps.
        return Collections.nCopies(count, List.of("kill Bob Admin", "respawn Bob")).stream().flatMap(List::stream).toArray(String[]::new);
    }

    private static List<Object> stored(TestServer server, String file, String pathPattern) {
        YamlConfiguration yaml = server.yaml(file);
        // Every nested key is matched against the whole pattern, and its value is returned in key
        // order.
        return yaml.getKeys(true).stream().filter(path -> path.matches(pathPattern)).map(yaml::get).toList();
    }
}
