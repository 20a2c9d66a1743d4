package com.valderia.udffa;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;

import standin.StandInServer;

/**
 * The plugin as the stand-in server loads it, on a fresh data folder: run() feeds console lines and
 * hands back what they printed, failing on any error the server caught.
 */
final class TestServer {
    final Path data;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final StandInServer server;

    TestServer(String... hostPlugins) { this(fresh(), hostPlugins); }

    /** A server on an existing data folder, as after a restart. */
    TestServer(Path data, String... hostPlugins) {
        this.data = data;
        server = new StandInServer(data.toFile(), List.of(hostPlugins), new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            server.start();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
        output();
    }

    List<String> run(String... lines) {
        for (String line : lines) server.handle(line);
        return output();
    }

    List<String> stop() {
        server.stop();
        return output();
    }

    YamlConfiguration yaml(String file) { return YamlConfiguration.loadConfiguration(data.resolve(file).toFile()); }

    File file(String path) { return data.resolve(path).toFile(); }

    /** Admin (op) and Bob online; arena a1 with both spawns and its region; kit "sword" of a diamond sword. */
    TestServer duelArena() {
        run("join Admin op", "join Bob", "Admin: /duel create a1", "Admin: /duel setspawn a1", "tp Admin world 8.5 64 0.5",
                "Admin: /duel setspawn a1", "Admin: /duelsaxe", "hit Admin left -5 60 -5", "hit Admin right 15 70 5",
                "Admin: /duel setarena a1", "put Admin 0 DIAMOND_SWORD", "Admin: /createkit sword", "tp Admin world 0.5 64 0.5");
        return this;
    }

    /** duelArena, then Admin challenges Bob with "sword", Bob accepts and the 200 ticks of start and countdown pass. */
    TestServer duelStarted() {
        duelArena().run("Admin: /duel Bob sword", "Bob: /duel accept", "tick 200");
        return this;
    }

    private List<String> output() {
        String text = buffer.toString(StandardCharsets.UTF_8);
        buffer.reset();
        List<String> lines = text.isEmpty() ? List.of() : Arrays.asList(text.split("\\R"));
        assertFalse(lines.stream().anyMatch(line -> line.startsWith("[server] error")), () -> String.join("\n", lines));
        return lines;
    }

    private static Path fresh() {
        try {
            return Files.createTempDirectory("udffa");
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
