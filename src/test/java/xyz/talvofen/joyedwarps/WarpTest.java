/*
 * Tests /warp from command to teleport. It covers the countdown titles, cancelling only on a move
 * to another block, a new warp replacing a pending one, instant zero-wait warps and quitting
 * dropping the warp. It also covers refusals, Vault costs checked at the start and withdrawn at
 * teleport, and name completion. Time is driven by ticks() at 20 a second, so a five-second wait
 * is expected to finish on tick 101.
 */
package xyz.talvofen.joyedwarps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

class WarpTest extends ServerTestBase {
    /**
     * With no wait or cost given, spawn uses the default five-second wait; world_nether and the
     * non-zero yaw and pitch show that the full location is used.
     */
    static final String SPAWN = "spawn: {world: world_nether, x: 10.5, y: 70, z: -3.5, yaw: 90, pitch: 10}";
    /**
     * The capital S lets the completion test check case-insensitive matching against the other
     * lower-case names.
     */
    static final String SHOP = "Shop: {world: world, x: 5, y: 64, z: 5, wait: 2, cost: 50}";
    /**
     * This economy is registered with Vault only in the cost tests, so the other tests run with
     * none.
     */
    Economy economy = new Economy();

    void moveTo(double x, double y, double z) { player.move(new Location(server.getWorld("world"), x, y, z, 0, 0)); }

    @Test
    void warpCountsDownThenTeleports() throws Exception {
        enableWith(SPAWN);
        chat("warp spawn");
        assertSent("Warping to spawn in 5 seconds...");
        // At tick 100 the wait has not yet ended, and the teleport lands on tick 101.
        ticks(100);
        assertTrue(received("teleported").isEmpty());
        ticks(1);
        // One title per second from 5 down to 0, then one on arrival, seven in all.
        assertEquals(List.of("title: Warping in 5...", "title: Warping in 4...", "title: Warping in 3...", "title: Warping in 2...",
                "title: Warping in 1...", "title: Warping in 0...", "title: Teleported!"), received("title"));
        assertEquals(List.of("teleported to world_nether 10.5 70.0 -3.5 yaw 90.0 pitch 10.0"), received("teleported"));
        assertEquals(List.of("sound: ENTITY_ENDERMAN_TELEPORT"), received("sound"));
        assertSent("Warped to spawn!");
    }

    @Test
    void onlyMovingToAnotherBlockCancels() throws Exception {
        enableWith(SPAWN);
        chat("warp spawn");
        // The player starts at 0.5, 64, 0.5, which is block 0,64,0; this move stays in that block
        // and must not cancel, while 1.0, 64, 0.5 is block 1,64,0 and does cancel.
        moveTo(0.9, 64.9, 0.1);
        ticks(50);
        moveTo(1.0, 64, 0.5);
        ticks(200);
        assertTrue(player.getReceived().contains("message: [JoyedWarps] Warp cancelled because you moved!"));
        assertTrue(received("teleported").isEmpty());
    }

    @Test
    void pendingWarpIsReplacedOrDroppedAndZeroWaitIsInstant() throws Exception {
        enableWith(SPAWN, "home: {world: world, x: 7, y: 64, z: 7, wait: 3}", "now: {world: world, x: 0, y: 64, z: 0, wait: 0}");
        chat("warp spawn");
        // Thirty ticks in, home replaces spawn, and only home's teleport follows.
        ticks(30);
        chat("warp home");
        ticks(200);
        assertEquals(List.of("teleported to world 7.0 64.0 7.0 yaw 0.0 pitch 0.0"), received("teleported"));

        chat("warp spawn");
        // The zero-wait warp teleports at once and drops the pending spawn without the move
        // message.
        chat("warp now");
        ticks(200);
        assertEquals(2, received("teleported").size());
        assertFalse(player.getReceived().contains("message: [JoyedWarps] Warp cancelled because you moved!"));
        chat("warp spawn");
        // Quitting with spawn pending means no teleport follows, so the count stays at 2.
        player.quit();
        ticks(200);
        assertEquals(2, received("teleported").size());
    }

    @Test
    void refusals() throws Exception {
        enableWith(SPAWN, "vip: {world: world, x: 0, y: 0, z: 0, locked: true}", "gone: {world: world_old, x: 0, y: 0, z: 0, wait: 0}");
        chat("warp");
        assertSent("Usage: /warp <name>");
        // Spawn with a capital S does not match spawn, so names are looked up case-sensitively.
        chat("warp Spawn");
        assertSent("Warp Spawn does not exist.");
        chat("warp vip");
        assertSent("This warp is locked!");
        // gone names world_old, which the server lacks, so it gets the world error.
        chat("warp gone");
        assertSent("Warp destination world not found.");
        // The console's reply goes to the server log with its colours stripped.
        server.dispatchCommand(server.getConsoleSender(), "warp spawn");
        assertEquals("[JoyedWarps] Only players can use this command.", server.getLog().get(server.getLog().size() - 1));
        assertTrue(received("teleported").isEmpty() && received("title").isEmpty());
    }

    @Test
    void costIsCheckedBeforeAndWithdrawnOnceOnTeleportUnlessFree() throws Exception {
        server.addVault(economy);
        economy.depositPlayer(player, 49);
        enableWith(SHOP);
        // A balance of 49 is below the cost of 50, so the warp is refused before any countdown
        // title.
        chat("warp Shop");
        assertSent("You don't have enough money to warp (cost: 50.0).");
        assertTrue(received("title").isEmpty());

        economy.depositPlayer(player, 51);
        chat("warp Shop");
        // Moving cancels this countdown, and the balance stays at 100, so nothing is charged up
        // front.
        moveTo(9, 64, 9);
        ticks(100);
        assertEquals(100, economy.getBalance(player));
        chat("warp Shop");
        ticks(100);
        // A completed warp takes exactly 50, once.
        assertEquals(50, economy.getBalance(player));
        // The free permission is per warp, named with the warp's own case, and it skips the charge
        // while still teleporting.
        player.addPermission("joyedwarps.free.Shop");
        chat("warp Shop");
        ticks(100);
        assertEquals(2, received("teleported").size());
        assertEquals(50, economy.getBalance(player));
    }

    @Test
    void failedWithdrawalLeavesPlayerInPlace() throws Exception {
        server.addVault(economy);
        economy.depositPlayer(player, 60);
        enableWith(SHOP);
        chat("warp Shop");
        // Spending 20 during the countdown leaves 40, below the cost, so the withdrawal at
        // teleport fails, the refusal repeats and nothing is taken.
        economy.withdrawPlayer(player, 20);
        ticks(100);
        assertTrue(received("teleported").isEmpty());
        assertSent("You don't have enough money to warp (cost: 50.0).");
        assertEquals(40, economy.getBalance(player));
    }

    @Test
    void warpCompletesNamesIgnoringCase() throws Exception {
        enableWith(SPAWN, SHOP, "nether: {world: world_nether, x: 0, y: 0, z: 0}");
        // s matches spawn and Shop ignoring case, in file order; nether does not start with s.
        assertEquals(List.of("spawn", "Shop"), server.tabComplete(player, "warp s"));
    }
}
