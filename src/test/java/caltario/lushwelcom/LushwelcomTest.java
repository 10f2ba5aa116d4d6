/*
 * Tests the Lushwelcom plug-in end to end through the standin Proxy. Each test starts a proxy,
 * feeds it console lines through run and compares the captured text with the expected messages.
 * The config and UUID files are deleted before every test, so each first start writes fresh
 * defaults. The out buffer is shared across all proxies in a test, and run resets it so each
 * assertion sees only the output of that call's lines.
 */
package caltario.lushwelcom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Proxy;

// Runs in target/.
class LushwelcomTest {
    private static final String RELOADED = "[console] La configuration a été rechargée avec succès.\n";
    private final Path config = Path.of("plugins/LushWelcome/config.yml");
    private final Path uuids = Path.of("plugins/LushWelcome/UUID.txt");
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeEach
    void clean() throws Exception {
        Files.deleteIfExists(config);
        Files.deleteIfExists(uuids);
    }

    private Proxy start() throws Exception {
        return new Proxy(Lushwelcom.class, new PrintStream(out, true));
    }

    private String run(Proxy proxy, String... lines) throws Exception {
        out.reset();
        for (String line : lines) {
            proxy.handle(line);
        }
        return out.toString();
    }

    private static String welcome(String to, String name) {
        return "[" + to + "] Bienvenue " + name + " sur notre serveur !\n";
    }

    @Test
    void startWritesDefaultsAndRegistersReloadUnderBothAliases() throws Exception {
        Proxy proxy = start();
        assertEquals("welcome_message: \"Bienvenue %username% sur notre serveur !\"\n", Files.readString(config));
        assertEquals("", Files.readString(uuids));
        assertEquals(RELOADED + RELOADED, run(proxy, "lushreload", "lr"));
    }

    @Test
    void welcomesEachNewcomerOnceToEveryOnlinePlayer() throws Exception {
        Proxy proxy = start();
        // Each join greets every online player, the newcomer included, in join order, so Bob's
        // join reaches Alice first and then Bob.
        assertEquals(welcome("Alice", "Alice") + welcome("Alice", "Bob") + welcome("Bob", "Bob"),
                run(proxy, "join Alice", "join Bob"));
        // A player whose UUID is already recorded gets no welcome on a later join.
        assertEquals("", run(proxy, "join Alice"));
        // A fresh proxy sees the UUIDs saved in the file by the earlier one, so neither player
        // counts as new after a restart.
        assertEquals("", run(start(), "join Alice", "join Bob"));
        assertEquals(2, Files.readAllLines(uuids).size());
    }

    @Test
    void reloadReadsEditedMessageKeepsItWithoutKeyAndRecreatesDeletedConfig() throws Exception {
        Proxy proxy = start();
        Files.writeString(config, "welcome_message: Salut %username%, %username% !");
        assertEquals(RELOADED + "[Carol] Salut Carol, Carol !\n", run(proxy, "lr", "join Carol"));
        Files.writeString(config, "other: x");
        // A config without welcome_message keeps the previously loaded text, and Carol, still
        // online, also receives Dave's welcome.
        assertEquals(RELOADED + "[Carol] Salut Dave, Dave !\n[Dave] Salut Dave, Dave !\n", run(proxy, "lr", "join Dave"));
        Files.delete(config);
        // A deleted config is written again with the default message on reload.
        assertEquals(RELOADED + welcome("Carol", "Eve") + welcome("Dave", "Eve") + welcome("Eve", "Eve"),
                run(proxy, "lr", "join Eve"));
    }
}
