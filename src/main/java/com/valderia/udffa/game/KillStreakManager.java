/*
 * Tracks each player's current kill streak in memory and their best streak both in memory and in
 * the plugin config, and handleDeath updates both. A death resets the victim's streak, credits the
 * killer with an Elo kill and one streak step, and may broadcast chat messages. Those messages
 * depend on the relevant player's killstreak-broadcasts setting.
 */
package com.valderia.udffa.game;

import com.valderia.udffa.UDFFAPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class KillStreakManager {

    private final UDFFAPlugin       plugin;
    /**
     * Current streaks keyed by player UUID; a missing entry counts as zero.
     */
    private final Map<UUID, Integer> streaks  = new HashMap<>();
    /**
     * Cache of best streaks; config key killstreak-highest.<uuid> is the fallback when a player
     * has no entry here.
     */
    private final Map<UUID, Integer> highest  = new HashMap<>();

    public KillStreakManager(UDFFAPlugin plugin) {
        this.plugin = plugin;
    }

    // kill tracking

    public void handleDeath(Player victim, Player killer) {
        // reset victims streak
        int lost = streaks.getOrDefault(victim.getUniqueId(), 0);
        streaks.remove(victim.getUniqueId());

        // A loss is announced only for streaks of 5 or more, and only when the victim has
        // broadcasts enabled.
        if (lost >= 5 && plugin.getSettingsManager().isEnabled(victim, "killstreak-broadcasts"))
            Bukkit.broadcastMessage("§c§lᴋɪʟʟꜱᴛʀᴇᴀᴋ ʟᴏꜱᴛ! §f"
                    + victim.getName() + " §7ʟᴏꜱᴛ ᴀ §e" + lost + " §7ᴋɪʟʟ ꜱᴛʀᴇᴀᴋ!");

        // The reset above runs first, so deaths with no killer and self-kills still end the streak
        // without crediting anyone.
        if (killer == null || killer.equals(victim)) return;

        // record elo
        plugin.getEloManager().recordKill(killer, victim);

        // apply streak
        int newStreak = streaks.merge(killer.getUniqueId(), 1, Integer::sum);

        // update highest
        int top = highest.getOrDefault(killer.getUniqueId(),
                plugin.getConfig().getInt("killstreak-highest." + killer.getUniqueId(), 0));
        // A new best is cached and written to config at once, so each new record costs one config
        // save.
        if (newStreak > top) {
            highest.put(killer.getUniqueId(), newStreak);
            plugin.getConfig().set("killstreak-highest." + killer.getUniqueId(), newStreak);
            plugin.saveConfig();
        }

        // Announces every fifth kill from 5 through 1000: 5, 10 and 15 are announced, but 7 and
        // 1005 are not.
        if (newStreak >= 5 && newStreak <= 1000 && newStreak % 5 == 0
                && plugin.getSettingsManager().isEnabled(killer, "killstreak-broadcasts"))
            Bukkit.broadcastMessage("§6§lᴋɪʟʟꜱᴛʀᴇᴀᴋ! §f" + killer.getName()
                    + " §7ɪꜱ ᴏɴ ᴀ §e" + newStreak + " §7ᴋɪʟʟ ꜱᴛʀᴇᴀᴋ!");
    }

    /**
     * Drops the current streak without a broadcast; the best streak is kept.
     */
    public void clear(Player player) {
        streaks.remove(player.getUniqueId());
    }

    // getters

    public int getStreak(Player player) {
        return streaks.getOrDefault(player.getUniqueId(), 0);
    }

    public int getHighest(Player player) {
        return highest.getOrDefault(player.getUniqueId(),
                plugin.getConfig().getInt("killstreak-highest." + player.getUniqueId(), 0));
    }
}
