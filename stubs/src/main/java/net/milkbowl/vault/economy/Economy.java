// Stand-in for Vault's Economy API and an economy plug-in: in-memory balances; overdrawing fails and changes none.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public class Economy {
    private final Map<UUID, Double> balances = new HashMap<>();

    public double getBalance(Player player) { return balances.getOrDefault(player.getUniqueId(), 0.0); }

    public boolean has(Player player, double amount) { return getBalance(player) >= amount; }

    public EconomyResponse withdrawPlayer(Player player, double amount) {
        // Refuses any overdraft here; with real Vault that rule depends on the economy provider.
        if (!has(player, amount)) return new EconomyResponse(false);
        balances.put(player.getUniqueId(), getBalance(player) - amount);
        return new EconomyResponse(true);
    }

    public EconomyResponse depositPlayer(Player player, double amount) {
        balances.put(player.getUniqueId(), getBalance(player) + amount);
        return new EconomyResponse(true);
    }
}
