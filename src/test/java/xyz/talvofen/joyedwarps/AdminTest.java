/*
 * Tests the /warpsadmin command as an operator, on a server loaded with one fully specified warp,
 * hub. The tests cover creating, renaming, deleting and editing warps, refusals and usage lines,
 * reloading after hand edits, and tab completion. Each change is checked by reading warps.yml back
 * with SnakeYAML, so every admin change is expected on disk at once. Op is set before each test,
 * and some tests switch it off to check refusals.
 */
package xyz.talvofen.joyedwarps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

class AdminTest extends ServerTestBase {
    /**
     * Every field a warp can have is set, with values that differ from the defaults seen in
     * createStoresLocationAndDefaults, so a rename or edit that drops or resets a field shows up.
     */
    static final String HUB = "hub: {world: world, x: 1, y: 2, z: 3, yaw: 4, pitch: 5, icon: STONE, wait: 6, cost: 7.5, locked: true, description: Main hub}";

    @BeforeEach
    void op() throws Exception {
        player.setOp(true);
        enableWith(HUB);
    }

    /** The warp's fields as warps.yml holds them now, or null. */
    Map<?, ?> saved(String name) throws Exception {
        // Walks the parsed root map to its warps map and then to the named entry; only the named
        // entry may be missing, because the warps key itself must exist for this chain to work.
        return (Map<?, ?>) ((Map<?, ?>) ((Map<?, ?>) new Yaml().load(Files.readString(data("warps.yml").toPath()))).get("warps")).get(name);
    }

    @Test
    void createStoresLocationAndDefaults() throws Exception {
        // Fractional coordinates in the non-default world check that the position is stored as
        // given, not rounded to a block; y 70 reads back as the double 70.0.
        player.move(new Location(server.getWorld("world_nether"), 10.5, 70, -3.25, 90, 15));
        chat("warpsadmin create spawn");
        assertSent("Warp spawn created.");
        // No description key is expected, so a new warp gets none, while icon, wait, cost and
        // locked take their default values.
        assertEquals(Map.of("world", "world_nether", "x", 10.5, "y", 70.0, "z", -3.25, "yaw", 90.0, "pitch", 15.0,
                "icon", "ENDER_PEARL", "wait", 5, "cost", 0.0, "locked", false), saved("spawn"));
        chat("warpsadmin create spawn");
        assertSent("Warp already exists.");
    }

    @Test
    void refusalsAndUsage() throws Exception {
        // Without op the refusal comes back even for an existing warp and a valid subcommand.
        player.setOp(false);
        chat("warpsadmin delete hub");
        assertSent("You don't have permission.");
        player.setOp(true);
        chat("warpsadmin");
        assertSent("Usage: /warpsadmin <create|delete|rename|lock|unlock|icon|wait|cost|reload>");
        // move is not a subcommand, so it gets the generic reply, while icon with too few
        // arguments gets its own usage line.
        chat("warpsadmin move hub");
        assertSent("Unknown subcommand.");
        chat("warpsadmin icon hub");
        assertSent("Usage: /warpsadmin icon <name> <MATERIAL>");
    }

    @Test
    void renameMovesEveryFieldAndDeleteRemoves() throws Exception {
        // A snapshot of hub's stored map; the rename must carry every field, description included,
        // to spawn unchanged.
        Map<?, ?> before = saved("hub");
        chat("warpsadmin rename hub spawn");
        assertEquals(before, saved("spawn"));
        assertEquals(null, saved("hub"));
        // A new hub takes the target name, so renaming spawn back to hub must be refused.
        chat("warpsadmin create hub");
        chat("warpsadmin rename spawn hub");
        assertSent("Target name already exists.");
        chat("warpsadmin delete spawn");
        assertEquals(null, saved("spawn"));
        chat("warpsadmin rename spawn other");
        assertSent("Warp does not exist.");
    }

    @Test
    void fieldChangesAreSavedAtOnce() throws Exception {
        chat("warpsadmin unlock hub");
        // Lower-case diamond is stored as DIAMOND, so material names are matched ignoring case.
        chat("warpsadmin icon hub diamond");
        chat("warpsadmin wait hub 0");
        chat("warpsadmin cost hub 2.25");
        Map<?, ?> hub = saved("hub");
        // The description is read back too, to check that editing the other fields leaves it
        // intact.
        assertEquals(List.of("DIAMOND", 0, 2.25, false, "Main hub"),
                List.of(hub.get("icon"), hub.get("wait"), hub.get("cost"), hub.get("locked"), hub.get("description")));
        chat("warpsadmin icon hub unobtainium");
        assertSent("Invalid material.");
        chat("warpsadmin cost hub free");
        assertSent("Invalid number.");
        chat("warpsadmin lock hub");
        // The lock is then checked through /warp with op switched off.
        player.setOp(false);
        chat("warp hub");
        assertSent("This warp is locked!");
    }

    @Test
    void reloadReadsHandEdits() throws Exception {
        // The menu is opened once before the edits, so opening it again must show the reloaded
        // data.
        chat("warps");
        writeData("warps.yml", Files.readString(data("warps.yml").toPath()).replace("Main hub", "Edited by hand"));
        // The message prefix in config.yml is replaced, so the reload reply must carry the new
        // prefix; last() is compared directly because assertSent expects the old prefix.
        writeData("config.yml", Files.readString(data("config.yml").toPath()).replace("&7[&bJoyedWarps&7] ", "<Warps> "));
        chat("warpsadmin reload");
        assertEquals("message: <Warps> Configuration and warps reloaded.", last());
        chat("warps");
        // The first lore line of slot 0 is the description in gray (§7), which is now the
        // hand-edited text.
        assertEquals("\u00a77Edited by hand", player.getOpenInventory().getTopInventory().getItem(0).getItemMeta().getLore().get(0));
    }

    @Test
    void completesSubcommandsThenWarpNames() throws Exception {
        chat("warpsadmin create spawn");
        // Subcommands starting with c come in the order of the usage line, create before cost.
        assertEquals(List.of("create", "cost"), server.tabComplete(player, "warpsadmin c"));
        // After a subcommand the next word completes warp names, and capital S still matches
        // spawn.
        assertEquals(List.of("spawn"), server.tabComplete(player, "warpsadmin lock S"));
    }
}
