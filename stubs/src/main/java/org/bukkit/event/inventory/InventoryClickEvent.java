// Stand-in for the Bukkit API's InventoryClickEvent: a click on one slot of the open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int slot;

    public InventoryClickEvent(InventoryView view, HumanEntity who, int slot) {
        super(view, who);
        this.slot = slot;
    }

    /** The item in the clicked slot; slots past the menu are the player's own inventory, empty here. */
    public ItemStack getCurrentItem() {
        // Bukkit returns the player's own item past the menu; here null.
        return slot < getView().getTopInventory().getSize() ? getView().getTopInventory().getItem(slot) : null;
    }
}
