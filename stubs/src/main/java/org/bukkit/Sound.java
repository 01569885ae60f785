// Stand-in for the Bukkit API's Sound: the one sound the plug-in plays.
package org.bukkit;

public enum Sound {
    ENTITY_ENDERMAN_TELEPORT
}
