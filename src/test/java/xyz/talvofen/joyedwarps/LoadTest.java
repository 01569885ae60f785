/*
 * Tests the plug-in's start and stop. Enabling must write config.yml and warps.yml, register the
 * commands and leave an existing warps.yml exactly as written. Disabling must drop a pending warp
 * and write the warps out again. The parameterized test checks which of three Vault setups makes a
 * costly warp chargeable.
 */
package xyz.talvofen.joyedwarps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.milkbowl.vault.economy.Economy;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class LoadTest extends ServerTestBase {
    /**
     * wait 0 makes the warp instant, and cost 50 exceeds the player's zero balance, so with an
     * economy the warp is refused and without one it teleports at once.
     */
    static final String SHOP = "shop: {world: world, x: 5, y: 64, z: 5, wait: 0, cost: 50}";

    @Test
    void enableWritesFilesRegistersCommandsAndDisableCancelsAndSaves() throws Exception {
        enable();
        assertTrue(data("config.yml").isFile() && data("warps.yml").isFile());
        assertTrue(server.getLog().contains("[JoyedWarps] JoyedWarps enabled."));
        chat("warps");
        assertSent("No warps defined.");

        player.setOp(true);
        chat("warpsadmin create spawn");
        player.move(new org.bukkit.Location(server.getWorld("world"), 50, 64, 50, 0, 0));
        chat("warp spawn");
        // The file is deleted before the stop, so finding spawn in it afterwards shows that
        // disabling writes the warps out.
        assertTrue(data("warps.yml").delete());
        server.stop();
        // 200 ticks is well past the default five-second wait, so no teleport means the disable
        // dropped the countdown.
        ticks(200);
        assertTrue(received("teleported").isEmpty());
        assertTrue(Files.readString(data("warps.yml").toPath()).contains("spawn:"));
        assertTrue(server.getLog().contains("[JoyedWarps] JoyedWarps disabled."));
    }

    @Test
    void existingWarpsFileIsKept() throws Exception {
        writeData("warps.yml", "warps:\n  " + SHOP + "\n");
        enable();
        // The whole text is compared, so enabling must neither rewrite nor reformat an existing
        // warps.yml.
        assertEquals("warps:\n  " + SHOP + "\n", Files.readString(data("warps.yml").toPath()));
    }

    @ParameterizedTest
    @CsvSource({"none, Vault not found - economy features disabled., false",
            "vault, Vault present but no economy provider found., false",
            "economy, Vault connected - economy features enabled., true"})
    void vaultDecidesWhetherWarpsCost(String vault, String logged, boolean costs) throws Exception {
        // none adds no Vault, vault adds the Vault plug-in with no economy service, and economy
        // also registers an Economy with zero balances.
        if (!vault.equals("none")) server.addVault(vault.equals("economy") ? new Economy() : null);
        enableWith(SHOP);
        assertTrue(server.getLog().contains("[JoyedWarps] " + logged));
        chat("warp shop");
        // The 50 cost applies only with a working economy, and then the empty balance blocks the
        // teleport.
        assertEquals(costs, received("teleported").isEmpty());
    }
}
