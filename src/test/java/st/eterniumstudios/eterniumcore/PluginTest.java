package st.eterniumstudios.eterniumcore;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** The stand-in server on a temporary folder with Alice and Bob online, and a helper that runs command lines. */
public abstract class PluginTest {

    /**
     * The prefix in front of messages sent to players.
     */
    protected static final String P = "[EC] » ";

    @TempDir
    protected Path dir;
    protected Server server;
    protected CommandSender console;
    protected Player alice;
    protected Player bob;

    /** Starts the server; Alice and Bob join. */
    @BeforeEach
    protected void start() throws Exception {
        // A new server for each test on a fresh temporary folder, so the plugin files start from
        // their defaults.
        server = Server.start(dir.toFile());
        console = server.getConsoleSender();
        alice = server.join("Alice");
        bob = server.join("Bob");
    }

    @AfterEach
    protected void stop() throws Exception {
        server.stop();
    }

    /** Clears what the online players and the console received, runs the line as the sender and gives what it received. */
    protected List<String> run(CommandSender sender, String line) {
        // Everyone is cleared first, so each receiver holds only this line's output. Other
        // players' lists can be checked afterwards.
        server.getOnlinePlayers().forEach(Player::clearReceived);
        server.getConsoleSender().clearReceived();
        server.dispatch(sender, line);
        return sender.getReceived();
    }
}
