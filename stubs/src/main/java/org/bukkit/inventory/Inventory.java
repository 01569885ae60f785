// Stand-in for the Bukkit API's Inventory: a chest menu of slots with its title.
package org.bukkit.inventory;

public class Inventory {
    private final ItemStack[] items;
    private final String title;

    public Inventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return items.length; }
    public String getTitle() { return title; }
    public ItemStack getItem(int slot) { return items[slot]; }

    /** Puts each item into the first empty slot; items that find none are left out. */
    public void addItem(ItemStack... add) {
        // Bukkit returns leftovers and merges stacks; this stub does neither.
        for (ItemStack item : add) {
            for (int slot = 0; slot < items.length; slot++) {
                if (items[slot] == null) {
                    items[slot] = item;
                    break;
                }
            }
        }
    }
}
