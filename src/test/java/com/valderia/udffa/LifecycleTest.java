/*
 * Checks what the plugin does at startup and shutdown. On enable it writes default files and
 * registers its commands, and it carries an old config's kits and single arena over to the current
 * layout. When the server stops, a player in a game gets their saved inventory back.
 */
package com.valderia.udffa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class LifecycleTest {
    @Test
    void enablingWritesTheDefaultFilesAndRegistersEveryCommand() {
        TestServer server = new TestServer();
        for (String file : List.of("config.yml", "scoreboard.yml", "Elo System/elo.yml", "Elo System/players.yml", "kits", "ffa-kits", "player-kits"))
            assertTrue(server.file(file).exists(), file);
        assertEquals("disabled", server.yaml("config.yml").getString("debug mode"));
        assertEquals(1000, server.yaml("Elo System/elo.yml").getInt("starting-elo"));
        server.run("join Admin op");
        for (String command : List.of("udffa", "settings", "maintenance", "duel", "duelsaxe", "elo", "ffa", "leave", "kit", "createkit",
                "kitcreate", "deletekit", "editkit", "kiteditor", "spawntestnpc"))
            assertTrue(server.run("Admin: /" + command + " x y z w v").stream().noneMatch(line -> line.contains("Unknown command")), command);
    }

    @Test
    void anOldConfigsKitsAndSingleArenaKeysAreCarriedOver() throws Exception {
        Path data = Files.createTempDirectory("udffa");
        Files.writeString(data.resolve("config.yml"), """
                kits:
                  archer:
                    contents:
                    - ==: org.bukkit.inventory.ItemStack
                      type: BOW
                arenas:
                  duel:
                    spawn-one: {world: world, x: 1.0, y: 64.0, z: 1.0, yaw: 0.0, pitch: 0.0}
                    spawn-two: {world: world, x: 9.0, y: 64.0, z: 1.0, yaw: 0.0, pitch: 0.0}
                """);
        TestServer server = new TestServer(data);
        assertTrue(server.file("kits/archer.yml").isFile());
        // The kit under the old kits key now lives in its own file under kits.
        assertEquals("[BOW]", server.yaml("kits/archer.yml").getList("contents").toString());
        // The spawns under the old arenas.duel key end up in the arena named default.
        assertEquals(9.0, server.yaml("config.yml").getDouble("duels.default.spawn-two.x"));
        assertTrue(server.yaml("config.yml").contains("menus.duel.title"), "bundled keys are added to an old config");
    }

    @Test
    void stoppingGivesAPlayerInAGameTheirSavedStateBack() {
        TestServer server = new TestServer().duelArena();
        // Slot 5 holds three golden apples before the duel. After 100 ticks the kit replaces the
        // inventory.
        server.run("put Bob 5 GOLDEN_APPLE 3", "Admin: /duel Bob sword", "Bob: /duel accept", "tick 100");
        assertTrue(server.run("show Bob").contains("[show] Bob inventory: 0=DIAMOND_SWORD"));
        server.stop();
        // Stopping gives back the apples in slot 5 in place of the kit.
        assertTrue(server.run("show Bob").contains("[show] Bob inventory: 5=GOLDEN_APPLE x3"));
    }
}
