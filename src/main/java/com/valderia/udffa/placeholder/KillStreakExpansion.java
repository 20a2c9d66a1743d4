/*
 * Registers the "udffa" placeholder namespace with PlaceholderAPI. It answers each request by
 * matching the placeholder name, case-insensitively and with several aliases, to a value from the
 * kill-streak, Elo or duel manager. Numbers are returned as decimal strings. Because persist
 * returns true, the expansion stays registered when PlaceholderAPI reloads its expansions.
 */
package com.valderia.udffa.placeholder;

import com.valderia.udffa.UDFFAPlugin;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

public final class KillStreakExpansion extends PlaceholderExpansion {

    private final UDFFAPlugin plugin;

    public KillStreakExpansion(UDFFAPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "udffa";
    }

    @Override
    public String getAuthor() {
        return "Northwind Labs";
    }

    @Override
    public String getVersion() {
        // The reported version is read from the plugin's own metadata rather than fixed here.
        return plugin.getPluginMeta().getVersion();
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onPlaceholderRequest(Player player, String identifier) {
        // Requests without an online player get null instead of a value.
        if (player == null) {
            return null;
        }
        if (identifier.equalsIgnoreCase("killstreak")) {
            return String.valueOf(plugin.getKillStreakManager().getStreak(player));
        }
        if (identifier.equalsIgnoreCase("highest_killstreak")) {
            return String.valueOf(plugin.getKillStreakManager().getHighest(player));
        }
        if (identifier.equalsIgnoreCase("elo")) {
            return String.valueOf(plugin.getEloManager().getElo(player));
        }
        // "position" and "leaderboard_position" are aliases for the same lookup; the other pairs
        // and triples below work the same way.
        if (identifier.equalsIgnoreCase("position") || identifier.equalsIgnoreCase("leaderboard_position")) {
            return String.valueOf(plugin.getEloManager().getPosition(player));
        }
        if (identifier.equalsIgnoreCase("kills")) {
            return String.valueOf(plugin.getEloManager().getKills(player));
        }
        if (identifier.equalsIgnoreCase("deaths")) {
            return String.valueOf(plugin.getEloManager().getDeaths(player));
        }
        if (identifier.equalsIgnoreCase("wins") || identifier.equalsIgnoreCase("total_wins")) {
            return String.valueOf(plugin.getEloManager().getWins(player));
        }
        if (identifier.equalsIgnoreCase("player")) {
            return player.getName();
        }
        if (identifier.equalsIgnoreCase("opponent")) {
            Player opponent = plugin.getDuelManager().getOpponent(player);
            // With no current opponent this yields an empty string instead of null, so the
            // placeholder renders as blank text.
            return opponent == null ? "" : opponent.getName();
        }
        if (identifier.equalsIgnoreCase("kit") || identifier.equalsIgnoreCase("duel_kit")) {
            // The kit and arena values are passed through exactly as the duel manager returns
            // them.
            return plugin.getDuelManager().getDuelKit(player);
        }
        if (identifier.equalsIgnoreCase("arena") || identifier.equalsIgnoreCase("duel_arena")) {
            return plugin.getDuelManager().getDuelArena(player);
        }
        if (identifier.equalsIgnoreCase("queueing") || identifier.equalsIgnoreCase("queued") || identifier.equalsIgnoreCase("duel_queueing")) {
            return String.valueOf(plugin.getDuelManager().getTotalQueueing());
        }
        if (identifier.equalsIgnoreCase("fighting") || identifier.equalsIgnoreCase("playing") || identifier.equalsIgnoreCase("duel_fighting")) {
            return String.valueOf(plugin.getDuelManager().getTotalFighting());
        }
        // Any name not matched above returns null.
        return null;
    }
}
