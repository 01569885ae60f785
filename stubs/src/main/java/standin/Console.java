// The stand-in server's console (see README): starts the stand-in server with the player Steve, loads the plug-in
// jar named first, runs 20 ticks a second and, between ticks, the lines it reads.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;

public final class Console {
    private Console() {}

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        Player player = server.addPlayer("Steve");
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--vault")) server.addVault(null);
            if (args[i].equals("--balance")) {
                Economy economy = new Economy();
                economy.depositPlayer(player, Double.parseDouble(args[++i]));
                server.addVault(economy);
            }
        }
        server.loadPlugin(new File(args[0]));

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception e) {
                System.out.println("Input closed: " + e);
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        long nextTick = System.nanoTime();
        while (true) {
            for (; System.nanoTime() >= nextTick; nextTick += 50_000_000L) server.getScheduler().tick(1);
            String line = lines.poll(nextTick - System.nanoTime(), TimeUnit.NANOSECONDS);
            if (line == null || line.isBlank()) continue;
            if (line.trim().equals("stop")) break;
            try {
                run(server, player, line.stripLeading());
            } catch (RuntimeException e) {
                System.out.println("Could not run \"" + line.trim() + "\": " + e);
            }
        }
        server.stop();
    }

    private static void run(Server server, Player player, String line) {
        String[] words = line.split(" +");
        switch (words[0]) {
            case "op", "deop" -> {
                server.getPlayer(words[1]).setOp(words[0].equals("op"));
                System.out.println("Made " + words[1] + (words[0].equals("op") ? " a server operator." : " no longer a server operator."));
            }
            case "move" -> {
                Location at = player.getLocation();
                player.move(new Location(words.length > 4 ? server.getWorld(words[4]) : at.getWorld(), Double.parseDouble(words[1]),
                        Double.parseDouble(words[2]), Double.parseDouble(words[3]), at.getYaw(), at.getPitch()));
                System.out.println("Steve is at " + player.getLocation() + ".");
            }
            case "click", "drag" -> {
                if (player.getOpenInventory() == null) throw new IllegalStateException("Steve has no menu open");
                boolean cancelled = words[0].equals("click") ? player.click(Integer.parseInt(words[1])) : player.drag();
                System.out.println(words[0] + (cancelled ? " cancelled" : " not cancelled"));
            }
            case "tab" -> System.out.println(server.tabComplete(player, line.substring(4).replaceFirst("^/", "")));
            default -> server.dispatchCommand(line.startsWith("/") ? player : server.getConsoleSender(), line.replaceFirst("^/", ""));
        }
    }
}
