/*
 * Announces each player's first arrival on the proxy to everyone online, once per UUID, even
 * across restarts. At construction it reads the welcome message from a config file and the
 * already-seen UUIDs from a text file, creating either file if it is absent, then registers a
 * reload command. On every server connection event the in-memory set is checked. An unseen UUID
 * triggers a broadcast with %username% substituted, then that UUID is added to the set and
 * appended to the file. The reload command re-reads only the message, not the UUID file.
 */
package caltario.lushwelcom;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.player.ServerConnectedEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import net.kyori.adventure.text.Component;

import org.slf4j.Logger;

@Plugin(
        id = "lushwelcome",
        name = "LushWelcome",
        version = "1.0",
        description = "Un plugin de bienvenue pour Velocity",
        authors = {"PluginAuthor"}
)
public class Lushwelcom {

    private final ProxyServer server;
    private final Logger logger;
    // Filled from the data file at startup and grown by onPlayerJoin, which is synchronized so its
    // check-then-add on this HashSet runs one event at a time.
    private final Set<UUID> playersWhoJoined = new HashSet<>();
    // Relative paths resolve against the process working directory.
    private final Path dataFilePath = Paths.get("plugins/LushWelcome/UUID.txt");
    private final Path configFilePath = Paths.get("plugins/LushWelcome/config.yml");
    // Used when the config has no welcome_message entry or fails to load, since loadConfig only
    // overwrites it on success.
    private String welcomeMessage = "Bienvenue %username% sur notre serveur !";

    @Inject
    public Lushwelcom(ProxyServer server, Logger logger) {
        this.server = server;
        this.logger = logger;

        // Charger la configuration au démarrage
        loadConfig();
        loadPlayerUUIDs();

        // "lr" is an alias for the same command.
        server.getCommandManager().register("lushreload", new ReloadCommand(), "lr");

    }

    /**
     * Charge la configuration depuis le fichier config.yml
     */
    private boolean loadConfig() {
        try {
            // A default file is written only when none exists, so an edited config is never
            // overwritten.
            if (Files.notExists(configFilePath)) {
                Files.createDirectories(configFilePath.getParent());
                try (FileWriter writer = new FileWriter(configFilePath.toFile())) {
                    writer.write("welcome_message: \"Bienvenue %username% sur notre serveur !\"\n");
                }
            }

            Properties config = new Properties();
            try (BufferedReader reader = Files.newBufferedReader(configFilePath)) {
                // Parsed as Java properties, not YAML: "key: value" lines work, and one pair of
                // surrounding quotes is dropped below.
                config.load(reader);
            }
            String value = config.getProperty("welcome_message");
            if (value != null) {
                // Given welcome_message: "Hi %username%", the stored value is Hi %username%
                // without quotes. A value with only one quote is kept as is, and (?s) lets the
                // match span continued lines.
                welcomeMessage = value.replaceAll("(?s)^\"(.*)\"$", "$1");
            }
            logger.info("Configuration rechargée avec succès.");
            return true;
        } catch (IOException e) {
            logger.error("Erreur lors du chargement du fichier de configuration : ", e);
            // The previous welcomeMessage stays in effect, and false lets the reload command
            // report the failure.
            return false;
        }
    }

    /**
     * Charge les UUID des joueurs depuis UUID.txt
     */
    private void loadPlayerUUIDs() {
        try {
            if (Files.exists(dataFilePath)) {
                try (Stream<String> lines = Files.lines(dataFilePath)) {
                    // Expects one UUID string per line. Repeated lines collapse into a single set
                    // entry.
                    playersWhoJoined.addAll(lines.map(UUID::fromString).collect(Collectors.toSet()));
                }
            } else {
                Files.createDirectories(dataFilePath.getParent());
                // An empty file reads as no players having joined.
                Files.createFile(dataFilePath);
            }
        } catch (IOException e) {
            logger.error("Erreur lors du chargement des UUID depuis le fichier : ", e);
        }
    }

    /**
     * Sauvegarde l'UUID d'un joueur dans le fichier.
     * @param playerUUID UUID du joueur
     */
    private void savePlayerUUID(UUID playerUUID) {
        // Opened in append mode, so each call adds one line and keeps the earlier entries.
        try (FileWriter writer = new FileWriter(dataFilePath.toFile(), true)) {
            writer.write(playerUUID.toString() + System.lineSeparator());
        } catch (IOException e) {
            logger.error("Erreur lors de la sauvegarde de l'UUID dans le fichier : ", e);
        }
    }

    @Subscribe
    public synchronized void onPlayerJoin(ServerConnectedEvent event) {
        Player player = event.getPlayer();
        UUID playerUUID = player.getUniqueId();

        // Only the first connection of each UUID is announced. Later connections and server
        // switches are ignored.
        if (!playersWhoJoined.contains(playerUUID)) {
            // Every occurrence is replaced literally: for player Alex, the default gives
            // "Bienvenue Alex sur notre serveur !".
            String personalizedMessage = welcomeMessage.replace("%username%", player.getUsername());

            // Envoie le message de bienvenue à tous les joueurs en ligne
            server.getAllPlayers().forEach(onlinePlayer ->
                    onlinePlayer.sendMessage(Component.text(personalizedMessage))
            );

            // Ajoute l'UUID à la liste et au fichier
            playersWhoJoined.add(playerUUID);
            // The set is updated before the write, so if the write fails the player is still not
            // greeted again until the next restart.
            savePlayerUUID(playerUUID);
        }
    }

    private class ReloadCommand implements SimpleCommand {

        @Override
        public void execute(Invocation invocation) {
            CommandSource source = invocation.source();

            // Reports to the sender whether loadConfig succeeded. playersWhoJoined is left
            // untouched.
            source.sendMessage(Component.text(loadConfig() ? "La configuration a été rechargée avec succès."
                    : "Erreur lors du rechargement de la configuration."));

        }
    }
}
