/*
 * Provides named warp points for a Bukkit server, stored in warps.yml and reached through three
 * commands and a chest-style menu. Both /warp and menu clicks check the lock flag and then start a
 * timed warp. A timed warp checks funds through a Vault economy when one is present, counts down
 * once per second while watching the player's block position, and finally charges the player and
 * teleports them. /warpsadmin edits warp entries, and each edit writes the whole file back at
 * once. All warp data lives in one in-memory YAML configuration, while maps keyed by player UUID
 * hold each player's pending countdown and start position so a newer warp or a move can cancel the
 * older one.
 */
package xyz.talvofen.joyedwarps;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.command.TabExecutor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Acts as the plugin, the listener for the menu and the executor and tab completer for all three
 * commands; onEnable registers it in each role.
 */
public class Joyedwarps extends JavaPlugin implements Listener, TabExecutor, TabCompleter {

    /**
     * The warps.yml file and its loaded contents; each warp is a section under warps.<name> with
     * world, x, y, z, yaw, pitch, icon, wait, cost, locked and an optional description.
     */
    private File warpsFile;
    private FileConfiguration warpsConfig;

    /**
     * Vault economy provider, or null when Vault or a provider is absent; each cost check tests
     * for null first, so with no provider warps cost nothing.
     */
    private Economy econ = null;

    // Pending warp tasks (warp wait)
    private final Map<UUID, BukkitTask> pendingTeleportTasks = new ConcurrentHashMap<>();
    /**
     * Countdown timers per player UUID; cancelPendingWarp cancels and removes the entry, and it
     * runs before any new countdown is stored.
     */
    private final Map<UUID, BukkitTask> pendingCountdownTasks = new ConcurrentHashMap<>();
    /**
     * Block position each player stood at when the countdown began, read by the countdown to
     * detect movement.
     */
    private final Map<UUID, Location> teleportStartLocation = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        // Copies the bundled config.yml only when none exists, so edits on the server survive
        // restarts.
        saveDefaultConfig();

        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }

        // Same for warps.yml: the bundled copy is written once, and after that the file on disk is
        // what gets loaded.
        this.warpsFile = new File(getDataFolder(), "warps.yml");
        if (!warpsFile.exists()) {
            saveResource("warps.yml", false);
        }
        this.warpsConfig = YamlConfiguration.loadConfiguration(warpsFile);

        // setup vault (optional)
        setupVault();

        // register commands & events
        Objects.requireNonNull(getCommand("warp")).setExecutor(this);
        // getCommand returns null when a command is missing from plugin.yml; requireNonNull turns
        // that into an immediate failure during enable instead of a later null dereference.
        Objects.requireNonNull(getCommand("warp")).setTabCompleter(this);
        Objects.requireNonNull(getCommand("warps")).setExecutor(this);
        Objects.requireNonNull(getCommand("warps")).setTabCompleter(this);
        Objects.requireNonNull(getCommand("warpsadmin")).setExecutor(this);
        Objects.requireNonNull(getCommand("warpsadmin")).setTabCompleter(this);
        // Registers the menu click and drag handlers below.
        getServer().getPluginManager().registerEvents(this, this);

        getLogger().info("JoyedWarps enabled.");
    }

    @Override
    public void onDisable() {
        // cancel pending tasks
        pendingTeleportTasks.values().forEach(BukkitTask::cancel);
        // Timers are stopped so no countdown fires after the plugin is gone, then warps are
        // written once more; a failed save here is only printed.
        pendingCountdownTasks.values().forEach(BukkitTask::cancel);
        try { warpsConfig.save(warpsFile); } catch (IOException e) { e.printStackTrace(); }
        getLogger().info("JoyedWarps disabled.");
    }

    /* -------------------------
       Vault setup
       ------------------------- */

    private void setupVault() {
        // Vault is optional: without the plugin, or without a registered Economy service, econ
        // stays null and costs are skipped.
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            econ = null;
            getLogger().info("Vault not found - economy features disabled.");
            return;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp != null) {
            econ = rsp.getProvider();
            getLogger().info("Vault connected - economy features enabled.");
        } else {
            econ = null;
            getLogger().info("Vault present but no economy provider found.");
        }
    }

    /* -------------------------
       Warps config helpers
       ------------------------- */

    private boolean warpExists(String name) {
        // A warp exists when a key sits under warps.<name>; the lookup is case-sensitive, so
        // "Spawn" and "spawn" are separate warps.
        return warpsConfig.contains("warps." + name);
    }

    private Set<String> getAllWarpNames() {
        // Without a warps section, getConfigurationSection would yield null, hence the early empty
        // set; the LinkedHashSet keeps the file's key order, which sets the menu order.
        if (!warpsConfig.contains("warps")) return new LinkedHashSet<>();
        return new LinkedHashSet<>(warpsConfig.getConfigurationSection("warps").getKeys(false));
    }

    private Location getWarpLocation(String name) {
        // Returns null when the warp, its world name or the world itself is missing, such as an
        // unloaded world; completeWarp reports that as a missing destination.
        if (!warpExists(name)) return null;
        String base = "warps." + name + ".";
        String world = warpsConfig.getString(base + "world", null);
        if (world == null) return null;
        if (Bukkit.getWorld(world) == null) return null;
        double x = warpsConfig.getDouble(base + "x");
        double y = warpsConfig.getDouble(base + "y");
        double z = warpsConfig.getDouble(base + "z");
        // Yaw and pitch are read as doubles and narrowed to float because Location stores them as
        // floats.
        float yaw = (float) warpsConfig.getDouble(base + "yaw");
        float pitch = (float) warpsConfig.getDouble(base + "pitch");
        return new Location(Bukkit.getWorld(world), x, y, z, yaw, pitch);
    }

    private Material getWarpIcon(String name) {
        String mat = warpsConfig.getString("warps." + name + ".icon", "ENDER_PEARL");
        // An unknown or misspelled material name falls back to ENDER_PEARL instead of failing the
        // menu.
        Material m = Material.matchMaterial(mat);
        return (m != null) ? m : Material.ENDER_PEARL;
    }

    private int getWarpWait(String name) {
        // The warp's own wait wins, else default-wait from config.yml, else 5; a wait of 0 or less
        // makes startWarpWithWait teleport at once.
        return warpsConfig.getInt("warps." + name + ".wait", getConfig().getInt("default-wait", 5));
    }

    private double getWarpCost(String name) {
        // Defaults to 0.0 when unset; only values above zero are charged, so a negative cost acts
        // as free.
        return warpsConfig.getDouble("warps." + name + ".cost", 0.0);
    }

    private boolean isWarpLocked(String name) {
        return warpsConfig.getBoolean("warps." + name + ".locked", false);
    }

    private String getWarpDescription(String name) {
        return warpsConfig.getString("warps." + name + ".description", "");
    }

    /**
     * Writes the position and fills icon, wait, cost and locked only where absent, so existing
     * settings are kept; the default wait is copied in here, so later changes to default-wait do
     * not affect this warp.
     */
    private void setWarp(String name, Location loc) {
        String base = "warps." + name + ".";
        warpsConfig.set(base + "world", loc.getWorld().getName());
        warpsConfig.set(base + "x", loc.getX());
        warpsConfig.set(base + "y", loc.getY());
        warpsConfig.set(base + "z", loc.getZ());
        warpsConfig.set(base + "yaw", loc.getYaw());
        warpsConfig.set(base + "pitch", loc.getPitch());
        if (!warpsConfig.contains("warps." + name + ".icon")) warpsConfig.set(base + "icon", "ENDER_PEARL");
        if (!warpsConfig.contains("warps." + name + ".wait")) warpsConfig.set(base + "wait", getConfig().getInt("default-wait", 5));
        if (!warpsConfig.contains("warps." + name + ".cost")) warpsConfig.set(base + "cost", 0.0);
        if (!warpsConfig.contains("warps." + name + ".locked")) warpsConfig.set(base + "locked", false);
        saveWarps();
    }

    private void deleteWarp(String name) {
        // Setting the path to null removes the whole section with all its settings.
        warpsConfig.set("warps." + name, null);
        saveWarps();
    }

    private void renameWarp(String oldName, String newName) {
        if (!warpExists(oldName)) return;
        // Copies the old section under the new key before clearing the old one; onCommand has
        // already checked that the new name is free.
        warpsConfig.set("warps." + newName, warpsConfig.getConfigurationSection("warps." + oldName));
        warpsConfig.set("warps." + oldName, null);
        saveWarps();
    }

    private void setWarpIcon(String name, String materialName) {
        warpsConfig.set("warps." + name + ".icon", materialName);
        saveWarps();
    }

    private void setWarpWait(String name, int seconds) {
        warpsConfig.set("warps." + name + ".wait", seconds);
        saveWarps();
    }

    private void setWarpCost(String name, double cost) {
        warpsConfig.set("warps." + name + ".cost", cost);
        saveWarps();
    }

    private void setWarpLock(String name, boolean locked) {
        warpsConfig.set("warps." + name + ".locked", locked);
        saveWarps();
    }

    private void setWarpDescription(String name, String desc) {
        warpsConfig.set("warps." + name + ".description", desc);
        saveWarps();
    }

    /**
     * Each setter calls this, so every admin change reaches disk at once; a failed write is only
     * logged and the in-memory change stays.
     */
    private void saveWarps() {
        try { warpsConfig.save(warpsFile); } catch (IOException e) { getLogger().warning("Could not save warps.yml: " + e.getMessage()); }
    }

    /* -------------------------
       Warp teleport / wait
       ------------------------- */

    private void startWarpWithWait(Player player, String warpName) {
        // Funds are only checked here with has(); the real withdrawal waits for completeWarp,
        // which refuses a player whose money ran short during the countdown. Holders of
        // joyedwarps.free.<warp> skip both steps.
        if (!warpExists(warpName)) { player.sendMessage(prefixMsg("&cWarp does not exist.")); return; }
        double cost = getWarpCost(warpName);
        boolean hasFree = player.hasPermission("joyedwarps.free." + warpName);
        if (cost > 0 && econ != null && !hasFree) {
            if (!econ.has(player, cost)) {
                player.sendMessage(prefixMsg("&cYou don't have enough money to warp (cost: " + cost + ")."));
                return;
            }
        }

        // A new warp cancels any earlier pending one for this player, so only one countdown is
        // tracked per player.
        cancelPendingWarp(player.getUniqueId());

        int wait = getWarpWait(warpName);
        if (wait <= 0) {
            completeWarp(player, warpName, cost, hasFree);
            return;
        }

        // Cloned so that later moves of the player cannot change the stored start point.
        teleportStartLocation.put(player.getUniqueId(), player.getLocation().clone());
        final UUID uid = player.getUniqueId();

        // countdown task
        BukkitTask countdown = Bukkit.getScheduler().runTaskTimer(this, new Runnable() {
            // Per-task counter running from wait down to 0 inclusive; at 20 ticks a period, the
            // warp completes wait seconds after the start.
            int remaining = wait;
            @Override
            public void run() {
                // A player who logs out loses the pending warp; cancelling from inside the task
                // also stops this timer.
                if (!player.isOnline()) { cancelPendingWarp(uid); return; }
                Location start = teleportStartLocation.get(uid);
                // Checked before the title, so a move cancels the warp before the next number
                // appears.
                if (start != null && hasPlayerMoved(player, start)) {
                    player.sendMessage(prefixMsg("&cWarp cancelled because you moved!"));
                    player.resetTitle();
                    cancelPendingWarp(uid);
                    return;
                }
                // The title stays for 20 ticks with no fade, exactly one timer period, so each
                // number replaces the previous one without flicker. With wait = 5 the titles read
                // 5, 4, 3, 2, 1, 0, and the warp completes in the run that shows 0.
                player.sendTitle(ChatColor.YELLOW + "Warping in " + remaining + "...", "", 0, 20, 0);
                remaining--;
                if (remaining < 0) {
                    // finish
                    cancelPendingWarp(uid);
                    completeWarp(player, warpName, cost, hasFree);
                }
            }
        }, 0L, 20L);

        // Stored right after scheduling; with a delay of zero the first run still comes on a later
        // tick, so cancelPendingWarp inside the task finds this entry.
        pendingCountdownTasks.put(player.getUniqueId(), countdown);

        // Empty placeholder task, tracked so it is cancelled together with the countdown
        BukkitTask placeholder = Bukkit.getScheduler().runTaskLater(this, () -> {}, wait * 20L);
        pendingTeleportTasks.put(player.getUniqueId(), placeholder);

        // notify
        player.sendMessage(prefixMsg(getConfig().getString("messages.warp-wait","&eWarping to %warp% in %time% seconds...")
                .replace("%warp%", warpName).replace("%time%", String.valueOf(wait))));
    }

    private void completeWarp(Player player, String warpName, double cost, boolean hasFree) {
        // The location is read at completion, so an admin edit or a world unload during the
        // countdown changes the outcome.
        Location loc = getWarpLocation(warpName);
        if (loc == null) { player.sendMessage(prefixMsg("&cWarp destination world not found.")); return; }
        // charge player if needed
        if (cost > 0 && econ != null && !hasFree) {
            // withdrawPlayer does the real charge; a failed transaction stops before the teleport,
            // so a paying player is not moved unless the withdrawal succeeds.
            if (!econ.withdrawPlayer(player, cost).transactionSuccess()) {
                player.sendMessage(prefixMsg("&cYou don't have enough money to warp (cost: " + cost + ")."));
                return;
            }
        }

        player.teleport(loc);
        // The sound plays at the destination because the location is read after the teleport.
        player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1f);
        player.sendTitle(ChatColor.GREEN + "Teleported!", "", 5, 40, 5);
        player.sendMessage(prefixMsg(getConfig().getString("messages.warp-success","&aWarped to %warp%!").replace("%warp%", warpName)));
    }

    private void cancelPendingWarp(UUID uid) {
        // Works when nothing is pending: each map is checked before cancelling, and the start
        // point is removed either way.
        if (pendingTeleportTasks.containsKey(uid)) {
            pendingTeleportTasks.get(uid).cancel();
            pendingTeleportTasks.remove(uid);
        }
        if (pendingCountdownTasks.containsKey(uid)) {
            pendingCountdownTasks.get(uid).cancel();
            pendingCountdownTasks.remove(uid);
        }
        teleportStartLocation.remove(uid);
    }

    private boolean hasPlayerMoved(Player p, Location start) {
        Location now = p.getLocation();
        // Compares block coordinates only, so turning or shifting within a block is allowed: x
        // 10.2 to 10.9 stays in block 10 and keeps the warp, while 10.2 to 11.0 cancels it.
        return now.getBlockX() != start.getBlockX() || now.getBlockY() != start.getBlockY() || now.getBlockZ() != start.getBlockZ();
    }

    /* -------------------------
       Commands
       ------------------------- */

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Console and command blocks are refused for all three commands, since each needs a
        // player's location or inventory.
        if (!(sender instanceof Player p)) {
            sender.sendMessage(prefixMsg("&cOnly players can use this command."));
            return true;
        }

        // /warp <name>
        if (cmd.getName().equalsIgnoreCase("warp")) {
            if (args.length < 1) { p.sendMessage(prefixMsg("&cUsage: /warp <name>")); return true; }
            String warpName = args[0];
            if (!warpExists(warpName)) {
                p.sendMessage(prefixMsg(getConfig().getString("messages.warp-not-found","&cWarp %warp% does not exist.").replace("%warp%", warpName)));
                return true;
            }
            // Locked warps stay usable for holders of joyedwarps.admin; the menu click handler
            // repeats the same rule.
            if (isWarpLocked(warpName) && !p.hasPermission("joyedwarps.admin")) {
                p.sendMessage(prefixMsg(getConfig().getString("messages.warp-locked","&cThis warp is locked!")));
                return true;
            }
            // start wait/cost checks and warp
            startWarpWithWait(p, warpName);
            return true;
        }

        // /warps -> open GUI
        if (cmd.getName().equalsIgnoreCase("warps")) {
            openWarpsGUI(p);
            return true;
        }

        // /warpsadmin
        if (cmd.getName().equalsIgnoreCase("warpsadmin")) {
            if (!p.hasPermission("joyedwarps.admin")) {
                p.sendMessage(prefixMsg(getConfig().getString("messages.admin-no-perm","&cYou don't have permission.")));
                return true;
            }
            if (args.length < 1) { p.sendMessage(prefixMsg("&cUsage: /warpsadmin <create|delete|rename|lock|unlock|icon|wait|cost|reload>")); return true; }
            // Subcommands match regardless of case, but warp names in later arguments are used
            // exactly as typed.
            String sub = args[0].toLowerCase(Locale.ROOT);
            switch (sub) {
                case "create" -> {
                    if (args.length < 2) { p.sendMessage(prefixMsg("&cUsage: /warpsadmin create <name>")); return true; }
                    String name = args[1];
                    // Existing names are refused, so create never moves a warp that is already
                    // set.
                    if (warpExists(name)) { p.sendMessage(prefixMsg("&cWarp already exists.")); return true; }
                    // The new warp takes the admin's current position and facing.
                    setWarp(name, p.getLocation());
                    p.sendMessage(prefixMsg("&aWarp &e" + name + "&a created."));
                }
                case "delete" -> {
                    if (args.length < 2) { p.sendMessage(prefixMsg("&cUsage: /warpsadmin delete <name>")); return true; }
                    String name = args[1];
                    if (!warpExists(name)) { p.sendMessage(prefixMsg("&cWarp does not exist.")); return true; }
                    deleteWarp(name);
                    p.sendMessage(prefixMsg("&cWarp &e" + name + "&c deleted."));
                }
                case "rename" -> {
                    if (args.length < 3) { p.sendMessage(prefixMsg("&cUsage: /warpsadmin rename <old> <new>")); return true; }
                    String oldName = args[1], newName = args[2];
                    if (!warpExists(oldName)) { p.sendMessage(prefixMsg("&cWarp does not exist.")); return true; }
                    if (warpExists(newName)) { p.sendMessage(prefixMsg("&cTarget name already exists.")); return true; }
                    renameWarp(oldName, newName);
                    p.sendMessage(prefixMsg("&aRenamed &e" + oldName + " &ato &e" + newName));
                }
                case "lock" -> {
                    if (args.length < 2) { p.sendMessage(prefixMsg("&cUsage: /warpsadmin lock <name>")); return true; }
                    String name = args[1];
                    if (!warpExists(name)) { p.sendMessage(prefixMsg("&cWarp does not exist.")); return true; }
                    setWarpLock(name, true);
                    p.sendMessage(prefixMsg("&cWarp &e" + name + " &clocked."));
                }
                case "unlock" -> {
                    if (args.length < 2) { p.sendMessage(prefixMsg("&cUsage: /warpsadmin unlock <name>")); return true; }
                    String name = args[1];
                    if (!warpExists(name)) { p.sendMessage(prefixMsg("&cWarp does not exist.")); return true; }
                    setWarpLock(name, false);
                    p.sendMessage(prefixMsg("&aWarp &e" + name + " &aunlocked."));
                }
                case "icon" -> {
                    if (args.length < 3) { p.sendMessage(prefixMsg("&cUsage: /warpsadmin icon <name> <MATERIAL>")); return true; }
                    // The material is upper-cased and matched, and its enum name is stored, so
                    // "diamond" is saved as DIAMOND.
                    String name = args[1], mat = args[2].toUpperCase(Locale.ROOT);
                    if (!warpExists(name)) { p.sendMessage(prefixMsg("&cWarp does not exist.")); return true; }
                    Material m = Material.matchMaterial(mat);
                    if (m == null) { p.sendMessage(prefixMsg("&cInvalid material.")); return true; }
                    setWarpIcon(name, m.name());
                    p.sendMessage(prefixMsg("&aIcon set for &e" + name + "&a to &e" + m.name()));
                }
                case "wait" -> {
                    if (args.length < 3) { p.sendMessage(prefixMsg("&cUsage: /warpsadmin wait <name> <seconds>")); return true; }
                    String name = args[1];
                    if (!warpExists(name)) { p.sendMessage(prefixMsg("&cWarp does not exist.")); return true; }
                    try {
                        // Any integer is accepted; 0 or a negative value later means an instant
                        // warp.
                        int secs = Integer.parseInt(args[2]);
                        setWarpWait(name, secs);
                        p.sendMessage(prefixMsg("&aWait set for &e" + name + " &ato &e" + secs + "s"));
                    } catch (NumberFormatException ex) { p.sendMessage(prefixMsg("&cInvalid number.")); }
                }
                case "cost" -> {
                    if (args.length < 3) { p.sendMessage(prefixMsg("&cUsage: /warpsadmin cost <name> <amount>")); return true; }
                    String name = args[1];
                    if (!warpExists(name)) { p.sendMessage(prefixMsg("&cWarp does not exist.")); return true; }
                    try {
                        // Any parsed double is accepted; only values above zero are charged when
                        // warping.
                        double amt = Double.parseDouble(args[2]);
                        setWarpCost(name, amt);
                        p.sendMessage(prefixMsg("&aCost for &e" + name + " &aset to &e" + amt));
                    } catch (NumberFormatException ex) { p.sendMessage(prefixMsg("&cInvalid number.")); }
                }
                case "reload" -> {
                    // Re-reads both files from disk; since each setter already saved, warp changes
                    // made through commands remain, and hand edits to warps.yml take effect.
                    reloadConfig();
                    this.warpsFile = new File(getDataFolder(), "warps.yml");
                    this.warpsConfig = YamlConfiguration.loadConfiguration(warpsFile);
                    p.sendMessage(prefixMsg("&aConfiguration and warps reloaded."));
                }
                default -> p.sendMessage(prefixMsg("&cUnknown subcommand."));
            }
            return true;
        }

        // Returning false lets Bukkit show the plugin.yml usage for any other command routed here.
        return false;
    }

    /* -------------------------
       GUI (shows warps only)
       ------------------------- */

    private void openWarpsGUI(Player p) {
        if (!warpsConfig.contains("warps")) {
            p.sendMessage(prefixMsg("&cNo warps defined."));
            return;
        }
        Set<String> names = getAllWarpNames();
        // Rounds the warp count up to whole rows of nine, capped at six rows: 10 warps give
        // (10+8)/9 = 2 rows, 18 slots, while 60 warps give 63, capped at 54.
        int size = Math.min(54, ((names.size() + 8) / 9) * 9);
        // An empty warps section yields 0, which becomes one row so the menu still opens.
        if (size == 0) size = 9;
        // The holder is null, so the click and drag handlers recognise this menu only by its
        // title.
        Inventory inv = Bukkit.createInventory(null, size, format(getConfig().getString("gui-settings.warps-title", "&bAvailable Warps")));
        for (String name : names) {
            Material mat = getWarpIcon(name);
            ItemStack item = new ItemStack(mat);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                // The display name carries the warp name, which the click handler strips of colour
                // to find the warp again.
                meta.setDisplayName(format("&a" + name));
                List<String> lore = new ArrayList<>();
                String desc = getWarpDescription(name);
                if (desc != null && !desc.isEmpty()) lore.add(format("&7" + desc));
                double cost = getWarpCost(name);
                if (cost > 0) lore.add(format("&7Cost: &e" + cost));
                lore.add(format("&7Wait: &e" + getWarpWait(name) + "s"));
                lore.add(isWarpLocked(name) ? format("&cLocked") : format("&aUnlocked"));
                lore.add(format("&eClick to warp"));
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            // addItem takes the next free slot, so items follow the order from getAllWarpNames.
            inv.addItem(item);
        }
        p.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player)) return;
        String title = e.getView().getTitle();
        String expectedTitle = format(getConfig().getString("gui-settings.warps-title", "&bAvailable Warps"));
        // Any view whose title equals the configured menu title counts as the menu, and each click
        // in it is cancelled so items cannot be taken.
        if (!title.equals(expectedTitle)) return;
        e.setCancelled(true);
        ItemStack current = e.getCurrentItem();
        if (current == null || !current.hasItemMeta()) return;
        String display = current.getItemMeta().getDisplayName();
        if (display == null || display.isEmpty()) return;
        // Stripping the colour code that openWarpsGUI added recovers the plain warp name; empty
        // slots already returned above for lack of an item or meta.
        String warpName = ChatColor.stripColor(display);
        if (!warpExists(warpName)) { player.sendMessage(prefixMsg("&cWarp not found.")); return; }
        if (isWarpLocked(warpName) && !player.hasPermission("joyedwarps.admin")) {
            player.sendMessage(prefixMsg(getConfig().getString("messages.warp-locked","&cThis warp is locked!")));
            player.closeInventory();
            return;
        }
        // The menu closes after the warp starts; the countdown does not need the menu to stay
        // open.
        startWarpWithWait(player, warpName);
        player.closeInventory();
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        String title = e.getView().getTitle();
        String expectedTitle = format(getConfig().getString("gui-settings.warps-title", "&bAvailable Warps"));
        // Drags are cancelled too, since a drag across menu slots places items without a click
        // event.
        if (title.equals(expectedTitle)) e.setCancelled(true);
    }

    /* -------------------------
       Tab completion
       ------------------------- */

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument of /warp completes, offering warp names whose start matches
        // regardless of case.
        if (command.getName().equalsIgnoreCase("warp") && args.length == 1) {
            if (!warpsConfig.contains("warps")) return Collections.emptyList();
            String part = args[0].toLowerCase(Locale.ROOT);
            return getAllWarpNames().stream().filter(s -> s.toLowerCase(Locale.ROOT).startsWith(part)).collect(Collectors.toList());
        }
        if (command.getName().equalsIgnoreCase("warpsadmin")) {
            if (args.length == 1) {
                // The first argument offers subcommands by prefix; the second offers warp names,
                // whichever subcommand was typed.
                return Arrays.asList("create","delete","rename","lock","unlock","icon","wait","cost","reload").stream()
                        .filter(s -> s.startsWith(args[0].toLowerCase(Locale.ROOT))).collect(Collectors.toList());
            } else if (args.length == 2 && warpsConfig.contains("warps")) {
                String part = args[1].toLowerCase(Locale.ROOT);
                return getAllWarpNames().stream().filter(s -> s.toLowerCase(Locale.ROOT).startsWith(part)).collect(Collectors.toList());
            }
        }
        return Collections.emptyList();
    }

    /* -------------------------
       Utility
       ------------------------- */

    private String prefixMsg(String raw) {
        // The configured prefix is joined before colour translation, so & codes work in both the
        // prefix and the message.
        String prefix = getConfig().getString("prefix","&7[&bJoyedWarps&7] ");
        return format(prefix + raw);
    }

    private String prefixPlain(String raw) {
        String prefix = getConfig().getString("prefix","&7[&bJoyedWarps&7] ");
        return ChatColor.stripColor(format(prefix + raw));
    }

    private String format(String text) {
        // Null input yields an empty string instead of an exception; otherwise & colour codes
        // become Minecraft section codes.
        if (text == null) return "";
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
