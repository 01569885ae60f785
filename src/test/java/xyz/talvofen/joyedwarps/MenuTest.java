/*
 * Tests the menu that /warps opens. It checks the title, a size in whole rows of nine capped at
 * 54, one icon per warp in warps.yml order, and the name and lore built from each warp's fields.
 * It also checks that clicks and drags inside the menu are cancelled, that a click starts a warp
 * and closes the menu, and that another inventory is left alone.
 */
package xyz.talvofen.joyedwarps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class MenuTest extends ServerTestBase {
    static final String SPAWN = "spawn: {world: world, x: 10, y: 64, z: 10, wait: 3}";
    /**
     * vip sets every shown field but wait, and spawn sets only wait, so together they cover
     * default and given values of icon, cost, wait and lock.
     */
    static final String VIP = "vip: {world: world, x: 0, y: 64, z: 0, icon: DIAMOND, cost: 25.5, locked: true, description: For members}";

    Inventory menu() { return player.getOpenInventory().getTopInventory(); }

    @Test
    void menuShowsWarpsInFileOrder() throws Exception {
        // vip is listed first in the file, so it must take slot 0 although spawn comes first by
        // name.
        enableWith(VIP, SPAWN);
        chat("warps");
        assertEquals("\u00a7bAvailable Warps", player.getOpenInventory().getTitle());
        assertEquals(9, menu().getSize());
        ItemStack vip = menu().getItem(0), spawn = menu().getItem(1);
        assertEquals(Material.DIAMOND, vip.getType());
        assertEquals("\u00a7avip", vip.getItemMeta().getDisplayName());
        // The lore order is description, cost, wait, lock state, click hint; the 5s is the default
        // wait, and spawn, with no description or cost, gets neither line.
        assertEquals(List.of("\u00a77For members", "\u00a77Cost: \u00a7e25.5", "\u00a77Wait: \u00a7e5s", "\u00a7cLocked", "\u00a7eClick to warp"),
                vip.getItemMeta().getLore());
        assertEquals(Material.ENDER_PEARL, spawn.getType());
        assertEquals(List.of("\u00a77Wait: \u00a7e3s", "\u00a7aUnlocked", "\u00a7eClick to warp"), spawn.getItemMeta().getLore());
        assertNull(menu().getItem(2));
    }

    @Test
    void menuSizeIsWholeRowsUpTo54() throws Exception {
        // 60 warps exceed six rows, so the menu stops at 54 slots, with w53 in the last one.
        enableWith(IntStream.range(0, 60).mapToObj(i -> "w" + i + ": {world: world, x: 0, y: 64, z: 0}").toArray(String[]::new));
        chat("warps");
        assertEquals(54, menu().getSize());
        assertEquals("\u00a7aw53", menu().getItem(53).getItemMeta().getDisplayName());

        // Ten warps need two rows of nine, so the reloaded menu has 18 slots.
        writeWarps(IntStream.range(0, 10).mapToObj(i -> "w" + i + ": {world: world}").toArray(String[]::new));
        player.setOp(true);
        chat("warpsadmin reload");
        chat("warps");
        assertEquals(18, menu().getSize());
    }

    @Test
    void clicksStartWarpsAndEveryClickAndDragInTheMenuIsCancelled() throws Exception {
        enableWith(VIP, SPAWN);
        chat("warps");
        // Slot 5 is empty and slot 40 lies outside the 9-slot menu, yet both clicks and the drag
        // still report true, meaning cancelled.
        assertTrue(player.click(5) && player.click(40) && player.drag());
        assertTrue(player.click(0));
        // Clicking the locked vip closes the menu and sends the lock refusal, and no countdown
        // title starts.
        assertEquals("menu closed", last());
        assertTrue(player.getReceived().contains("message: [JoyedWarps] This warp is locked!"));
        assertTrue(received("title").isEmpty());

        chat("warps");
        assertTrue(player.click(1));
        // The countdown message arrives just before the menu closes, and afterwards no inventory
        // is open.
        assertEquals(List.of("message: [JoyedWarps] Warping to spawn in 3 seconds...", "menu closed"),
                player.getReceived().subList(player.getReceived().size() - 2, player.getReceived().size()));
        assertNull(player.getOpenInventory());

        // A plain chest that the plug-in did not open: clicks and drags there must not be
        // cancelled.
        player.openInventory(Bukkit.createInventory(null, 9, "Chest"));
        assertFalse(player.click(0) || player.drag());
    }
}
