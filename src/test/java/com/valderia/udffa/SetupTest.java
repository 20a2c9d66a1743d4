/*
 * Covers admin setup through commands: lobby and menu icons, duel arenas with spawns and regions,
 * shared, personal and FFA kits, help, tab completion, and how names are sanitised. Each test runs
 * commands on the scripted test server and then reads the YAML or kit files it wrote. The slot
 * helper reads one stored kit slot, and the tab helper turns a tab-completion reply into a list.
 */
package com.valderia.udffa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class SetupTest {
    /** The item stored in a kit file's storage slot, "null" for an empty one. */
    private static String slot(TestServer server, String file, int slot) {
        // String.valueOf turns an empty slot's null into "null", which the tests compare against.
        return String.valueOf(server.yaml(file).getList("contents").get(slot));
    }

    /** What Admin's tab completion offers for the line. */
    private static List<String> tab(TestServer server, String line) {
        List<String> out = server.run("tab Admin " + line);
        // A completion reply is a single line; anything else fails here, with the output shown.
        assertEquals(1, out.size(), out::toString);
        String offered = out.getFirst().substring("[Admin] tab: ".length());
        // An empty offer becomes an empty list rather than a list holding one empty string.
        // Otherwise the entries are split on comma and space.
        return offered.isEmpty() ? List.of() : List.of(offered.split(", "));
    }

    @Test
    void udffaShowsHelpAndSetsTheLobbyAndMenuIcons() {
        TestServer server = new TestServer();
        server.run("join Admin op", "put Admin 0 DIAMOND_SWORD", "Admin: /createkit sword", "Admin: /ffa create f1");
        List<String> help = server.run("Admin: /udffa help");
        assertEquals("[Admin] UDFFA Setup", help.getFirst());
        assertTrue(help.contains("[Admin] /udffa setlobby - set return lobby"), help::toString);
        // /udffa with no arguments prints the same help.
        assertEquals(help, server.run("Admin: /udffa"));

        server.run("tp Admin world 3.5 65 -2.5");
        // The lobby is taken from Admin's position, 3.5 65 -2.5.
        assertEquals(List.of("[Admin] Saved setlobby at your location."), server.run("Admin: /udffa setlobby"));
        // Item names may be typed in lower case; they are stored as upper-case material names.
        assertEquals(List.of("[Admin] Icon for sword set to IRON_SWORD"), server.run("Admin: /udffa setitem duel sword iron_sword"));
        assertEquals(List.of("[Admin] Icon for f1 set to BOW"), server.run("Admin: /udffa setitem ffa f1 bow"));
        // An unknown material is refused.
        assertEquals(List.of("[Admin] That is not a valid Minecraft item."), server.run("Admin: /udffa setitem duel sword notanitem"));
        YamlConfiguration config = server.yaml("config.yml");
        assertEquals(3.5, config.getDouble("lobby.x"));
        assertEquals(-2.5, config.getDouble("lobby.z"));
        // Duel icons are kept under menus.duel.kits, and FFA icons under the mode's menu section.
        assertEquals("IRON_SWORD", config.getString("menus.duel.kits.sword.material"));
        assertEquals("BOW", config.getString("ffa.modes.f1.menu.material"));
    }

    @Test
    void aDuelArenaGetsSpawnsAndARegionThenLosesThem() {
        TestServer server = new TestServer();
        server.run("join Admin op");
        assertEquals(List.of("[Admin] Duel arena created: a1"), server.run("Admin: /duel create a1"));
        // The first setspawn takes Admin's current position, which is at 0.5 on x.
        assertEquals(List.of("[Admin] Duel spawn 1 set: a1"), server.run("Admin: /duel setspawn a1"));
        server.run("tp Admin world 8.5 64 0.5");
        // A second setspawn fills the second spawn.
        assertEquals(List.of("[Admin] Duel spawn 2 set: a1"), server.run("Admin: /duel setspawn a1"));
        server.run("Admin: /duelsaxe");
        // After /duelsaxe, a left click and a right click on blocks set the two region corners.
        assertEquals(List.of("[Admin] ᴅᴜᴇʟ ʀᴇɢɪᴏɴ ᴘᴏɪɴᴛ 1 ꜱᴇᴛ."), server.run("hit Admin left -5 60 -5"));
        assertEquals(List.of("[Admin] ᴅᴜᴇʟ ʀᴇɢɪᴏɴ ᴘᴏɪɴᴛ 2 ꜱᴇᴛ."), server.run("hit Admin right 15 70 5"));
        assertTrue(server.run("Admin: /duel setarena a1").contains("[Admin] Duel region saved: a1"));
        YamlConfiguration config = server.yaml("config.yml");
        assertEquals(0.5, config.getDouble("duels.a1.spawn-one.x"));
        assertEquals(8.5, config.getDouble("duels.a1.spawn-two.x"));
        assertEquals(-5.0, config.getDouble("duels.a1.region-one.x"));
        assertEquals(70.0, config.getDouble("duels.a1.region-two.y"));

        assertEquals(List.of("[Admin] Duel region selection cleared."), server.run("Admin: /duel clearselection"));
        // With the selection cleared, setarena has no points to save.
        assertEquals(List.of("[Admin] Select two points in the same world first."), server.run("Admin: /duel setarena a1"));
        // delspawn removes both spawns but keeps the saved region.
        assertEquals(List.of("[Admin] Duel spawns deleted: a1"), server.run("Admin: /duel delspawn a1"));
        config = server.yaml("config.yml");
        assertFalse(config.contains("duels.a1.spawn-one") || config.contains("duels.a1.spawn-two"));
        assertTrue(config.contains("duels.a1.region-one"));
        // Deleting the arena removes its whole section.
        assertEquals(List.of("[Admin] Duel arena deleted: a1"), server.run("Admin: /duel delete a1"));
        assertFalse(server.yaml("config.yml").contains("duels.a1"));
    }

    @Test
    void anArenaAMatchUsesIsNotDeleted() {
        TestServer server = new TestServer().duelStarted();
        // While a duel uses a1 the delete is refused, and its spawns stay.
        assertEquals(List.of("[Admin] That duel arena is currently in use. End the match first."), server.run("Admin: /duel delete a1"));
        assertTrue(server.yaml("config.yml").contains("duels.a1.spawn-one"));
    }

    @Test
    void sharedKitsAreCreatedEditedAssignedAndDeleted() {
        TestServer server = new TestServer();
        server.run("join Admin op", "Admin: /duel create a1", "put Admin 0 IRON_SWORD", "put Admin 1 BOW");
        // The kit is copied from Admin's inventory: IRON_SWORD in slot 0 and BOW in slot 1.
        assertEquals(List.of("[Admin] ᴋɪᴛ ᴄʀᴇᴀᴛᴇᴅ: archer"), server.run("Admin: /createkit archer"));
        assertEquals("archer", server.yaml("kits/archer.yml").getString("name"));
        assertEquals("IRON_SWORD", slot(server, "kits/archer.yml", 0));
        assertEquals("BOW", slot(server, "kits/archer.yml", 1));

        server.run("Admin: /editkit archer", "put Admin 2 ARROW");
        // Slot 45 of the edit view saves the changes, here the arrow in slot 2.
        assertTrue(server.run("click Admin 45").contains("[Admin] ᴋɪᴛ ꜱᴀᴠᴇᴅ: archer"));
        assertEquals("ARROW", slot(server, "kits/archer.yml", 2));

        server.run("Admin: /editkit archer", "put Admin 3 GOLDEN_APPLE");
        // Closing without saving drops the apple put in slot 3.
        assertEquals(List.of("[Admin] ᴋɪᴛ ᴄʜᴀɴɢᴇꜱ ᴅɪꜱᴄᴀʀᴅᴇᴅ."), server.run("close Admin"));
        assertEquals("null", slot(server, "kits/archer.yml", 3));

        assertEquals(List.of("[Admin] Kit archer is now assigned to arena a1."), server.run("Admin: /kit set duel archer a1"));
        // Assigning a kit to an arena adds the arena to that kit's arena list.
        assertEquals(List.of("a1"), server.yaml("config.yml").getStringList("duel-kit-arenas.archer"));
        assertEquals(List.of("[Admin] ᴋɪᴛ ᴅᴇʟᴇᴛᴇᴅ: archer"), server.run("Admin: /deletekit archer"));
        assertFalse(server.file("kits/archer.yml").exists());
    }

    @Test
    void aPlayersOwnKitIsSavedAndOnlyTheyGetIt() throws IOException {
        TestServer server = new TestServer().duelArena();
        // Bob edits his own copy: slot 0 is emptied and a bow goes in slot 2.
        server.run("Bob: /kiteditor sword", "put Bob 0 AIR", "put Bob 2 BOW");
        assertTrue(server.run("click Bob 45").contains("[Bob] ᴋɪᴛ ꜱᴀᴠᴇᴅ: sword"));
        List<Path> own;
        // Searches at most two levels below player-kits for the saved file.
        try (Stream<Path> files = Files.find(server.data.resolve("player-kits"), 2, (path, attributes) -> path.endsWith("sword.yml"))) {
            own = files.toList();
        }
        assertEquals(1, own.size(), own::toString);
        // This call throws unless the folder holding the kit is named by a UUID, which confirms
        // the per-player layout.
        UUID.fromString(own.getFirst().getParent().getFileName().toString());
        String file = server.data.relativize(own.getFirst()).toString();
        assertEquals("null", slot(server, file, 0));
        assertEquals("BOW", slot(server, file, 2));
        // The shared kit is unchanged and still holds the sword in slot 0.
        assertEquals("DIAMOND_SWORD", slot(server, "kits/sword.yml", 0));

        // Admin's stone in slot 0 shows that the duel replaces the inventory with a kit.
        server.run("put Admin 0 STONE", "Admin: /duel Bob sword", "Bob: /duel accept", "tick 100");
        // Bob gets his own layout, and Admin gets the shared one.
        assertTrue(server.run("show Bob").contains("[show] Bob inventory: 2=BOW"));
        assertTrue(server.run("show Admin").contains("[show] Admin inventory: 0=DIAMOND_SWORD"));
    }

    @Test
    void ffaModesAndKitsAreSetUpAndRemoved() {
        TestServer server = new TestServer();
        server.run("join Admin op", "put Admin 0 DIAMOND_SWORD", "Admin: /createkit sword");
        assertEquals(List.of("[Admin] FFA created: f1"), server.run("Admin: /ffa create f1"));
        server.run("tp Admin world 8.5 64 0.5");
        // Sets the mode's spawn at Admin's position, 8.5 on x.
        assertEquals(List.of("[Admin] FFA spawn set: f1"), server.run("Admin: /ffa setspawn f1"));
        assertEquals(8.5, server.yaml("config.yml").getDouble("ffa.modes.f1.spawn.x"));

        server.run("put Admin 0 BOW");
        // kitcreate saves the inventory as an FFA kit named after the mode and assigns it to that
        // mode.
        assertEquals(List.of("[Admin] FFA kit created and assigned: f1"), server.run("Admin: /ffa kitcreate f1"));
        assertEquals("BOW", slot(server, "ffa-kits/f1.yml", 0));
        assertEquals("f1", server.yaml("config.yml").getString("ffa.modes.f1.kit"));
        // kitcopy copies duel kit sword to FFA kit sw without assigning it; kitset does that next.
        assertEquals(List.of("[Admin] Copied duel kit sword to FFA kit sw. Use /ffa kitset f1 sw"), server.run("Admin: /ffa kitcopy sword sw f1"));
        assertEquals("DIAMOND_SWORD", slot(server, "ffa-kits/sw.yml", 0));
        assertEquals(List.of("[Admin] Assigned FFA kit sw to f1"), server.run("Admin: /ffa kitset f1 sw"));
        assertEquals("sw", server.yaml("config.yml").getString("ffa.modes.f1.kit"));

        server.run("Admin: /ffa editkit sw", "put Admin 1 ARROW");
        assertTrue(server.run("click Admin 45").contains("[Admin] ᴋɪᴛ ꜱᴀᴠᴇᴅ: sw"));
        assertEquals("ARROW", slot(server, "ffa-kits/sw.yml", 1));
        // delkit removes the kit file, and editing that kit then fails.
        assertEquals(List.of("[Admin] FFA kit deleted: f1"), server.run("Admin: /ffa delkit f1"));
        assertFalse(server.file("ffa-kits/f1.yml").exists());
        assertEquals(List.of("[Admin] FFA kit not found."), server.run("Admin: /ffa editkit f1"));

        assertEquals(List.of("[Admin] FFA spawn deleted: f1"), server.run("Admin: /ffa delspawn f1"));
        // delspawn removes the whole mode section, not just the spawn.
        assertFalse(server.yaml("config.yml").contains("ffa.modes.f1"));
        server.run("Admin: /ffa create f2");
        assertEquals(List.of("[Admin] FFA deleted: f2"), server.run("Admin: /ffa delete f2"));
        assertFalse(server.yaml("config.yml").contains("ffa.modes.f2"));
        // Deleting the same mode a second time reports that it is missing.
        assertEquals(List.of("[Admin] FFA not found."), server.run("Admin: /ffa delete f2"));
    }

    @Test
    void helpUdffaAnswersWithTheSupportLineAlone() {
        TestServer server = new TestServer();
        server.run("join Bob");
        assertEquals(List.of("[Bob] UDFFA Support | https://support.example"), server.run("Bob: /help udffa"));
        // Only the udffa topic is answered; plain /help stays unknown on this server.
        assertTrue(server.run("Bob: /help").stream().anyMatch(line -> line.contains("Unknown command")), "only /help udffa is taken");
    }

    @Test
    void tabCompletionOffersSubcommandsNamesAndItems() {
        TestServer server = new TestServer().duelArena();
        server.run("Admin: /ffa create f1", "Admin: /ffa kitcreate f1");
        // At each argument position the completer offers subcommands first, then the names of
        // arenas, kits or FFA modes.
        assertEquals(List.of("accept", "deny", "create", "setspawn", "setarena", "clearselection", "delspawn", "delete"), tab(server, "/duel "));
        assertEquals(List.of("a1"), tab(server, "/duel setspawn "));
        assertEquals(List.of("sword"), tab(server, "/duel Bob "));
        assertEquals(List.of("a1"), tab(server, "/duel Bob sword "));
        assertEquals(List.of("join", "leave", "create", "setspawn", "kitcreate", "kitset", "delkit", "editkit", "kitcopy", "delspawn", "delete"),
                tab(server, "/ffa "));
        assertEquals(List.of("f1"), tab(server, "/ffa join "));
        assertEquals(List.of("f1"), tab(server, "/ffa editkit "));
        assertEquals(List.of("sword"), tab(server, "/ffa kitcopy "));
        assertEquals(List.of("set"), tab(server, "/kit "));
        assertEquals(List.of("duel"), tab(server, "/kit set "));
        assertEquals(List.of("sword"), tab(server, "/kit set duel "));
        assertEquals(List.of("a1"), tab(server, "/kit set duel sword "));
        assertEquals(List.of("ffa", "duel"), tab(server, "/udffa setitem "));
        assertEquals(List.of("sword"), tab(server, "/udffa setitem duel "));
        assertEquals(List.of("f1"), tab(server, "/udffa setitem ffa "));
        List<String> diamond = tab(server, "/udffa setitem duel sword DIA");
        // The typed text is matched without regard to case, and the offers are lower-case names.
        assertTrue(diamond.contains("diamond_sword") && diamond.stream().allMatch(name -> name.startsWith("dia")), diamond::toString);
        List<String> a = tab(server, "/udffa setitem duel sword a");
        // "air" is left out even though it starts with "a".
        assertTrue(a.contains("arrow") && !a.contains("air") && a.stream().allMatch(name -> name.startsWith("a")), a::toString);
    }

    @Test
    void aNameWithPathCharactersIsKeptToItsSanitisedKey() {
        TestServer server = new TestServer();
        // The region is selected before the arena exists, from 0 60 0 to 3 62 3.
        server.run("join Admin op", "Admin: /duelsaxe", "hit Admin left 0 60 0", "hit Admin right 3 62 3");
        assertEquals(List.of("[Admin] Duel arena created: ../x"), server.run("Admin: /duel create ../x"));
        assertTrue(server.run("Admin: /duel setarena ../x").contains("[Admin] Duel region saved: ../x"));
        YamlConfiguration config = server.yaml("config.yml");
        // "../x" is stored as key x, while messages still show the name as typed.
        assertEquals(Set.of("x"), config.getConfigurationSection("duels").getKeys(false));
        assertTrue(config.getBoolean("duels.x.created", false));
        assertEquals(3.0, config.getDouble("duels.x.region-two.x"));

        server.run("put Admin 0 BOW");
        assertEquals(List.of("[Admin] ᴋɪᴛ ᴄʀᴇᴀᴛᴇᴅ: ../x"), server.run("Admin: /createkit ../x"));
        assertEquals("BOW", slot(server, "kits/x.yml", 0));
        // Taken as a path under kits, ../x would point at x.yml in the data folder itself, and
        // that file must not exist.
        assertFalse(server.file("x.yml").exists());
        server.run("Admin: /ffa create My-Arena!", "Admin: /ffa kitcreate My-Arena!");
        // "My-Arena!" becomes my-arena, lower case with the exclamation mark dropped, for both the
        // config key and the kit file.
        assertEquals(Set.of("my-arena"), server.yaml("config.yml").getConfigurationSection("ffa.modes").getKeys(false));
        assertTrue(server.file("ffa-kits/my-arena.yml").isFile());
    }
}
