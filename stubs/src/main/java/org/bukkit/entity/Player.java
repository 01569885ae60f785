// Stand-in for a player: place, op (every permission) or granted permissions; records and prints what it is sent.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class Player extends HumanEntity {
    private final String name;
    private final UUID uniqueId = UUID.randomUUID();
    private final Set<String> permissions = new HashSet<>();
    private final List<String> received = new ArrayList<>();
    private Location location;
    private boolean op;
    private boolean online = true;
    private InventoryView openView;

    public Player(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public UUID getUniqueId() { return uniqueId; }
    public Location getLocation() { return location; }
    public boolean isOnline() { return online; }
    public void setOp(boolean op) { this.op = op; }
    public void addPermission(String permission) { permissions.add(permission); }
    public InventoryView getOpenInventory() { return openView; }
    /** What the player was sent, colour codes stripped. */
    public List<String> getReceived() { return received; }

    /**
     * Op passes every check here; in Bukkit an op lacks a permission set false for it or
     * registered with default false.
     */
    @Override
    public boolean hasPermission(String permission) { return op || permissions.contains(permission); }

    /** The player walks to a place. */
    public void move(Location to) { location = to; }

    /** The player logs off. */
    public void quit() { online = false; }

    /** The player clicks a slot of the open menu; true when the click was cancelled. */
    public boolean click(int slot) { return fire(new InventoryClickEvent(openView, this, slot)); }

    /** The player drags an item over the open menu; true when the drag was cancelled. */
    public boolean drag() { return fire(new InventoryDragEvent(openView, this)); }

    private boolean fire(InventoryInteractEvent event) {
        return Bukkit.getServer().getPluginManager().callEvent(event).isCancelled();
    }

    /**
     * No teleport event is fired; in Bukkit a plug-in can cancel it, and this then returns false.
     */
    public boolean teleport(Location to) {
        location = to;
        receive("teleported to " + to);
        return true;
    }

    @Override
    public void sendMessage(String message) { receive("message: " + message); }

    /**
     * Subtitle and fade times are ignored here.
     */
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) { receive("title: " + title); }

    public void resetTitle() { receive("title reset"); }

    /**
     * Place, volume and pitch are ignored.
     */
    public void playSound(Location at, Sound sound, float volume, float pitch) { receive("sound: " + sound); }

    public InventoryView openInventory(Inventory inventory) {
        openView = new InventoryView(inventory);
        StringBuilder menu = new StringBuilder("menu \"" + inventory.getTitle() + "\" (" + inventory.getSize() + " slots)");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            menu.append("\n  slot ").append(slot).append(": ").append(item.getType()).append(' ').append(item.getItemMeta().getDisplayName());
            item.getItemMeta().getLore().forEach(line -> menu.append(" | ").append(line));
        }
        receive(menu.toString());
        return openView;
    }

    /**
     * No close event fires here, unlike Bukkit.
     */
    public void closeInventory() {
        openView = null;
        receive("menu closed");
    }

    private void receive(String what) {
        String plain = ChatColor.stripColor(what);
        received.add(plain);
        System.out.println("[" + name + "] " + plain);
    }
}
