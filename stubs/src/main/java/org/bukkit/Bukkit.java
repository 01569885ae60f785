// Stand-in for the Bukkit API's static entry point: it hands each call on to the one running stand-in Server.
package org.bukkit;

import org.bukkit.inventory.Inventory;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    static void setServer(Server running) { server = running; }

    public static Server getServer() { return server; }

    public static World getWorld(String name) { return server.getWorld(name); }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    /**
     * Holder ignored here; Bukkit keeps it.
     */
    public static Inventory createInventory(Object holder, int size, String title) { return new Inventory(size, title); }
}
