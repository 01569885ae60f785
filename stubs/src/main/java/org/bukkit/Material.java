// Stand-in for the Bukkit API's Material: a few item types to use as warp icons.
package org.bukkit;

import java.util.Locale;

public enum Material {
    ENDER_PEARL, COMPASS, DIAMOND, GRASS_BLOCK, NETHERRACK, OAK_SIGN, STONE;

    public static Material matchMaterial(String name) {
        try {
            // No prefix or space cleanup, unlike Bukkit.
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
