package com.valderia.udffa.game;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A player's inventory and stats taken before a duel or FFA. The location and game mode are not
 * kept: the caller teleports to the lobby and sets the game mode itself.
 */
public record PlayerState(ItemStack[] contents, double health, int foodLevel, int level, float exp) {

    /** Copies every slot, so later changes to the live inventory do not reach the saved state. */
    public static PlayerState capture(Player player) {
        ItemStack[] contents = player.getInventory().getContents();
        for (int i = 0; i < contents.length; i++) if (contents[i] != null) contents[i] = contents[i].clone();
        return new PlayerState(contents, player.getHealth(), player.getFoodLevel(), player.getLevel(), player.getExp());
    }

    /** Gives back the pre-duel inventory and stats. */
    public void restore(Player player) {
        player.getInventory().setContents(contents);
        player.setHealth(health);
        player.setFoodLevel(foodLevel);
        player.setLevel(level);
        player.setExp(exp);
    }
}
