// The stand-in game server: worlds "world" and "world_nether", players, plug-ins loaded through their plugin.yml
// with data folder plugins/<name>, the commands plugin.yml declares, a tick scheduler, services, optional Vault.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File root;
    private final Map<String, World> worlds = Map.of("world", new World("world"), "world_nether", new World("world_nether"));
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<String> log = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { log(ChatColor.stripColor(message)); }
        public boolean hasPermission(String permission) { return true; }
    };

    public Server(File root) {
        this.root = root;
        Bukkit.setServer(this);
    }

    public World getWorld(String name) { return worlds.get(name); }
    public PluginManager getPluginManager() { return pluginManager; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public CommandSender getConsoleSender() { return console; }
    public Player getPlayer(String name) { return players.get(name); }

    public Player addPlayer(String name) {
        Player player = new Player(name, new Location(getWorld("world"), 0.5, 64, 0.5, 0, 0));
        players.put(name, player);
        return player;
    }

    /** Adds a "Vault" plug-in entry, with the economy as its provider when one is given. */
    public void addVault(Economy economy) {
        pluginManager.addPlugin("Vault", new JavaPlugin() {});
        if (economy != null) servicesManager.register(Economy.class, economy);
    }

    public JavaPlugin loadPlugin(File jar) throws Exception {
        return loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
    }

    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        // Only the command names are read; unlike Bukkit, aliases, permissions and usage in
        // plugin.yml are ignored.
        Map<String, PluginCommand> own = new HashMap<>();
        ((Map<?, ?>) description.getOrDefault("commands", Map.of())).keySet()
                .forEach(command -> own.put((String) command, new PluginCommand((String) command)));
        commands.putAll(own);
        plugin.init(this, name, new File(root, "plugins/" + name), own, loader);
        pluginManager.addPlugin(name, plugin);
        // onEnable runs straight after construction; Bukkit calls onLoad first, as a separate
        // step, and this stub never calls onLoad.
        plugin.onEnable();
        return plugin;
    }

    /** Runs a command line (without its slash) as the sender. */
    public void dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase());
        // The executor's boolean result is dropped, so unlike Bukkit no usage text from plugin.yml
        // is sent when it returns false.
        if (command == null) sender.sendMessage("Unknown command. Type \"/help\" for help.");
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions for the last word of a partial command line (without its slash). */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || words.length < 2) return List.of();
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void stop() { pluginManager.disablePlugins(); }

    public void log(String line) {
        log.add(line);
        System.out.println(line);
    }

    public List<String> getLog() { return log; }
}
