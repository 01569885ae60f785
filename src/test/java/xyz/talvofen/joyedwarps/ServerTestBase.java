package xyz.talvofen.joyedwarps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** A stand-in server with the player Steve; the plug-in is loaded through its plugin.yml, as from its jar. */
abstract class ServerTestBase {
    /**
     * A fresh folder for each test, so no data file carries over.
     */
    @TempDir
    File root;
    Server server;
    Player player;

    @BeforeEach
    void startServer() {
        // The constructor makes this the server that Bukkit hands its calls to.
        server = new Server(root);
        player = server.addPlayer("Steve");
    }

    /**
     * The test class loader finds plugin.yml and the main class on the class path.
     */
    void enable() throws Exception { server.loadPlugin(getClass().getClassLoader()); }

    /** Enables the plug-in with these warps in warps.yml. */
    void enableWith(String... warps) throws Exception {
        // Written before enabling so the plug-in reads them while it enables.
        writeWarps(warps);
        enable();
    }

    /** Writes warps.yml with these warps, one "name: {fields}" each. */
    void writeWarps(String... warps) throws IOException {
        // Each warp is indented two spaces under warps:, in the order given.
        writeData("warps.yml", "warps:\n" + Arrays.stream(warps).map(w -> "  " + w + "\n").collect(Collectors.joining()));
    }

    File data(String name) { return new File(root, "plugins/JoyedWarps/" + name); }

    void writeData(String name, String text) throws IOException {
        // The data folder may not exist yet before the plug-in has enabled.
        data(name).getParentFile().mkdirs();
        Files.writeString(data(name).toPath(), text);
    }

    void chat(String line) { server.dispatchCommand(player, line); }

    void ticks(int count) { server.getScheduler().tick(count); }

    /**
     * Assumes the default prefix; a test that changes it checks last() directly.
     */
    void assertSent(String message) { assertEquals("message: [JoyedWarps] " + message, last()); }

    String last() { return player.getReceived().get(player.getReceived().size() - 1); }

    /** What the player received that starts with this, in order. */
    List<String> received(String start) {
        return player.getReceived().stream().filter(r -> r.startsWith(start)).toList();
    }
}
