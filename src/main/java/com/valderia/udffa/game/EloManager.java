/*
 * Stores per-player elo, kills, deaths and wins in players.yml, and tunable settings in elo.yml,
 * both inside an Elo System folder of the plugin data folder. The constructor loads both files and
 * fills missing settings with defaults. Kill and match results update the in-memory players config
 * and save it to disk at once. Elo changes then sync LuckPerms groups by console command using the
 * ranks section, which also supplies the win multiplier. Leaderboard position comes from a score
 * that combines elo with weighted kills and deaths.
 */
package com.valderia.udffa.game;

import com.valderia.udffa.UDFFAPlugin;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public final class EloManager {
    private final UDFFAPlugin plugin;
    private final File playersFile, settingsFile;
    private final YamlConfiguration players, settings;

    public EloManager(UDFFAPlugin plugin) {
        this.plugin = plugin;
        File folder = new File(plugin.getDataFolder(), "Elo System");
        if (!folder.exists()) folder.mkdirs();
        playersFile = new File(folder, "players.yml");
        settingsFile = new File(folder, "elo.yml");
        players = YamlConfiguration.loadConfiguration(playersFile);
        settings = YamlConfiguration.loadConfiguration(settingsFile);
        createFiles();
    }

    public int getElo(Player player) {
        // A player with no stored elo reads as starting-elo, so new players need no entry.
        return players.getInt("players." + player.getUniqueId() + ".elo", settings.getInt("starting-elo", 1000));
    }

    public int getKills(Player player) { return players.getInt("players." + player.getUniqueId() + ".kills", 0); }
    public int getDeaths(Player player) { return players.getInt("players." + player.getUniqueId() + ".deaths", 0); }
    public int getWins(Player player) { return players.getInt("players." + player.getUniqueId() + ".wins", 0); }
    /**
     * The killer gains a kill and the victim a death, and both are saved in one write.
     */
    public void recordKill(Player killer, Player victim) {
        String killPath = "players." + killer.getUniqueId(), deathPath = "players." + victim.getUniqueId();
        players.set(killPath + ".kills", players.getInt(killPath + ".kills", 0) + 1);
        players.set(deathPath + ".deaths", players.getInt(deathPath + ".deaths", 0) + 1);
        savePlayers();
    }
    /**
     * Position is 1 plus the number of other stored players with a strictly higher score, so tied
     * players share a position.
     */
    public int getPosition(Player player) {
        double score = positionScore(player.getUniqueId()); int position = 1;
        ConfigurationSection section = players.getConfigurationSection("players"); if (section == null) return position;
        for (String key : section.getKeys(false)) if (!key.equals(player.getUniqueId().toString()) && positionScore(UUID.fromString(key)) > score) position++;
        return position;
    }

    /**
     * amount may be negative; unlike recordMatch, the result is not floored at zero.
     */
    public int addElo(Player player, int amount) {
        int newElo = getElo(player) + amount;
        players.set("players." + player.getUniqueId() + ".elo", newElo); savePlayers(); syncRank(player, newElo); return newElo;
    }

    /**
     * If seconds is at or below quick-win-seconds, the base is quick-win-change; otherwise it is
     * standard-change. The winner gains base times their rank multiplier, rounded, but never less
     * than base. The loser loses base, floored at 0. With defaults, a 1600-elo winner (silver,
     * 2.0) after 45 seconds gains round(3*2.0)=6; a loser at 2 drops to 0 yet is told -3.
     */
    public void recordMatch(Player winner, Player loser, long seconds) {
        int base = seconds <= settings.getInt("quick-win-seconds", 60) ? settings.getInt("quick-win-change", 3) : settings.getInt("standard-change", 2);
        int gain = Math.max(base, (int) Math.round(base * getMultiplier(getElo(winner))));
        int winnerElo = getElo(winner) + gain, loserElo = Math.max(0, getElo(loser) - base);
        String winnerPath = "players." + winner.getUniqueId();
        players.set(winnerPath + ".wins", getWins(winner) + 1);
        players.set(winnerPath + ".elo", winnerElo);
        players.set("players." + loser.getUniqueId() + ".elo", loserElo);
        savePlayers(); syncRank(winner, winnerElo); syncRank(loser, loserElo);
        winner.sendMessage("§a+" + gain + " ᴇʟᴏ §7(§f" + winnerElo + "§7)");
        loser.sendMessage("§c-" + base + " ᴇʟᴏ §7(§f" + loserElo + "§7)");
    }

    /**
     * Does nothing unless LuckPerms is loaded and a ranks section exists. It picks the rank with
     * the highest minimum at or below elo, removes every configured group from the player, then
     * adds the chosen one. With defaults, elo 1200 gives bronze, and elo 900 leaves the player in
     * none of them.
     */
    private void syncRank(Player player, int elo) {
        if (plugin.getServer().getPluginManager().getPlugin("LuckPerms") == null) return;
        ConfigurationSection ranks = settings.getConfigurationSection("ranks"); if (ranks == null) return;
        // Ranks without a minimum default to Integer.MAX_VALUE, so they match only at exactly that
        // elo.
        String rank = ranks.getKeys(false).stream().filter(key -> elo >= ranks.getInt(key + ".minimum", Integer.MAX_VALUE))
                .max(Comparator.comparingInt(key -> ranks.getInt(key + ".minimum"))).orElse(null);
        for (String key : ranks.getKeys(false)) {
            String group = ranks.getString(key + ".luckperms-group", "");
            if (!group.isBlank()) plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), "lp user " + player.getName() + " parent remove " + group);
        }
        if (rank != null) {
            String group = ranks.getString(rank + ".luckperms-group", "");
            if (!group.isBlank()) plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), "lp user " + player.getName() + " parent add " + group);
        }
    }

    /**
     * Uses the same rank choice as syncRank, and multipliers below 1.0 are raised to 1.0. For
     * example, elo 2100 with defaults picks gold and returns 3.0.
     */
    private double getMultiplier(int elo) {
        ConfigurationSection ranks = settings.getConfigurationSection("ranks");
        if (ranks == null) return 1.0;
        String rank = ranks.getKeys(false).stream().filter(key -> elo >= ranks.getInt(key + ".minimum", Integer.MAX_VALUE))
                .max(Comparator.comparingInt(key -> ranks.getInt(key + ".minimum"))).orElse(null);
        return rank == null ? 1.0 : Math.max(1.0, ranks.getDouble(rank + ".multiplier", 1.0));
    }

    private void createFiles() {
        // Every default is applied; the file is rewritten if any was missing.
        boolean changed = false;
        changed |= defaultValue("starting-elo", 1000); changed |= defaultValue("quick-win-seconds", 60);
        changed |= defaultValue("quick-win-change", 3);
        changed |= defaultValue("standard-change", 2);
        changed |= defaultValue("position-kill-weight", 2.0);
        changed |= defaultValue("position-death-weight", 2.0);
        changed |= defaultValue("ranks.bronze.minimum", 1000); changed |= defaultValue("ranks.bronze.luckperms-group", "bronze"); changed |= defaultValue("ranks.bronze.multiplier", 1.0);
        changed |= defaultValue("ranks.silver.minimum", 1500); changed |= defaultValue("ranks.silver.luckperms-group", "silver"); changed |= defaultValue("ranks.silver.multiplier", 2.0);
        changed |= defaultValue("ranks.gold.minimum", 2000); changed |= defaultValue("ranks.gold.luckperms-group", "gold"); changed |= defaultValue("ranks.gold.multiplier", 3.0);
        // The settings file is also written when it does not exist yet, even if no default was
        // missing.
        if (changed || !settingsFile.exists()) try { settings.save(settingsFile); } catch (IOException exception) { plugin.getLogger().warning("Could not create ELO settings: " + exception.getMessage()); }
        if (!playersFile.exists()) try { players.save(playersFile); } catch (IOException exception) { plugin.getLogger().warning("Could not create ELO player data: " + exception.getMessage()); }
    }

    /**
     * Returns true only when the path was absent and has now been set; an existing value of any
     * type is left untouched.
     */
    private boolean defaultValue(String path, Object value) {
        if (settings.contains(path)) return false;
        settings.set(path, value);
        return true;
    }

    /**
     * The score is elo plus kills times position-kill-weight, minus deaths times
     * position-death-weight. For example, elo 1000 with 5 kills and 3 deaths at weights 2.0 gives
     * 1004.
     */
    private double positionScore(UUID id) {
        String path = "players." + id;
        return players.getInt(path + ".elo", settings.getInt("starting-elo", 1000))
                + players.getInt(path + ".kills", 0) * settings.getDouble("position-kill-weight", 2.0)
                - players.getInt(path + ".deaths", 0) * settings.getDouble("position-death-weight", 2.0);
    }

    /**
     * Failed writes are logged, not thrown, so the in-memory values stay changed while the file
     * may lag behind.
     */
    private void savePlayers() { try { players.save(playersFile); } catch (IOException exception) { plugin.getLogger().warning("Could not save ELO: " + exception.getMessage()); } }
}
