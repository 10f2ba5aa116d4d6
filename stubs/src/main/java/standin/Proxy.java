// Stand-in for the Velocity proxy: it runs one plug-in, takes console lines ("join NAME" or a
// command) and prints each message received as "[NAME] text".
package standin;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.player.ServerConnectedEvent;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import javax.inject.Inject;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import org.slf4j.LoggerFactory;

public class Proxy implements ProxyServer, CommandManager {
    private final Map<String, SimpleCommand> commands = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final CommandSource console = message -> print("console", message);
    private final PrintStream out;
    private final Object listener;

    public Proxy(Class<?> pluginClass, PrintStream out) throws Exception {
        this.out = out;
        Constructor<?> constructor = Arrays.stream(pluginClass.getConstructors())
                .filter(c -> c.isAnnotationPresent(Inject.class)).findFirst().orElseThrow();
        // Its main instance listens to events, as on the real proxy.
        listener = constructor.newInstance(this, LoggerFactory.getLogger(pluginClass));
    }

    public static void main(String[] args) throws Exception {
        Proxy proxy = new Proxy(Class.forName(args[0]), System.out);
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            proxy.handle(in.nextLine());
        }
    }

    public void handle(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        if (words[0].equals("join") && words.length == 2) {
            Player player = players.computeIfAbsent(words[1], name -> new Player() {
                public UUID getUniqueId() {
                    return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
                }

                public String getUsername() {
                    return name;
                }

                public void sendMessage(Component message) {
                    print(name, message);
                }
            });
            // Every public @Subscribe method is called with a ServerConnectedEvent whatever its
            // parameter type, unlike Velocity, which passes an event only to handlers declared for
            // that event type.
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    method.invoke(listener, (ServerConnectedEvent) () -> player);
                }
            }
        } else if (!words[0].isEmpty()) {
            SimpleCommand command = commands.get(words[0]);
            if (command == null) {
                console.sendMessage(Component.text("Unknown command: " + words[0]));
            } else {
                command.execute(() -> console);
            }
        }
    }

    private void print(String name, Component message) {
        out.println("[" + name + "] " + ((TextComponent) message).content());
    }

    public CommandManager getCommandManager() {
        return this;
    }

    /**
     * Players are never removed here, so this holds everyone who has joined, unlike Velocity,
     * where it lists only the players currently connected.
     */
    public Collection<Player> getAllPlayers() {
        return players.values();
    }

    public void register(String alias, SimpleCommand command, String... otherAliases) {
        commands.put(alias, command);
        for (String other : otherAliases) {
            commands.put(other, command);
        }
    }
}
