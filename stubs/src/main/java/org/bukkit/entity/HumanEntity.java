// Stand-in for the Bukkit API's HumanEntity: what clicks in an inventory.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public abstract class HumanEntity implements CommandSender {
}
