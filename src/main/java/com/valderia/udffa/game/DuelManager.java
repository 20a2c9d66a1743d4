/*
 * Runs one-on-one duels and free-for-all (FFA) modes on top of the plugin's config. Arenas, FFA
 * modes and kit-to-arena assignments are stored under the "duels", "ffa.modes" and
 * "duel-kit-arenas" config paths, with names normalised by key(). A duel starts from an accepted
 * request or from a match in the per-kit queue. start() saves and clears both players, waits 100
 * ticks, teleports them and runs a countdown. handleDefeat() or cancelDuelOnQuit() then clear the
 * shared maps. After a defeat, scheduleMatchReturn() restores both players from their saved
 * PlayerState and rebuilds the arena through the restoration manager. The in-memory maps, all
 * keyed by player UUID except the queue, are the only record of who is requesting, queued,
 * fighting or in FFA.
 */
package com.valderia.udffa.game;

import com.valderia.udffa.UDFFAPlugin;

import io.papermc.paper.scoreboard.numbers.NumberFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.util.Vector;

/**
 * A player counts as duelling while they have an entry in opponents, and as busy while duelling or
 * in FFA. Every path that ends a duel must remove both players from opponents, duelPlayers,
 * duelKits, startingPlayers and arenaPlayers together, or checks such as isBusy and
 * isDuelArenaInUse keep seeing them.
 */
public final class DuelManager {

    private final UDFFAPlugin plugin;
    /**
     * Pending duel requests keyed by the target's UUID, so each target holds at most one request
     * and a newer request replaces the older one.
     */
    private final Map<UUID, DuelRequest> requests = new HashMap<>();
    /**
     * Stores each duel pair in both directions, so either player's UUID finds the other and
     * membership here is what isDueling tests.
     */
    private final Map<UUID, UUID> opponents = new HashMap<>();
    /**
     * Arena key for each duelling player; isDuelArenaInUse and the player counts scan these
     * values.
     */
    private final Map<UUID, String> duelPlayers = new HashMap<>();
    private final Map<UUID, String> duelKits = new HashMap<>();
    /**
     * Matchmaking queue keyed by normalised kit name, holding at most one waiting player per kit;
     * a second player on the same kit is matched instead of being stored.
     */
    private final Map<String, UUID> queuedPlayers = new HashMap<>();
    /**
     * Repeating action-bar tasks for queued players; stopQueueStatus cancels and removes them so
     * that no timer outlives its queue entry.
     */
    private final Map<UUID, BukkitTask> queueStatusTasks = new HashMap<>();
    /**
     * Time in milliseconds when each player's current queue wait began, used for the elapsed
     * seconds in the action bar.
     */
    private final Map<UUID, Long> queueStarted = new HashMap<>();
    /**
     * Players in the countdown between teleport and "BEGIN!", exposed through isStarting.
     */
    private final Set<UUID> startingPlayers = new HashSet<>();
    /**
     * Duel losers whose post-respawn handling is still owed; restoreAfterRespawn consumes the
     * entry once.
     */
    private final Set<UUID> pendingRespawnRestores = new HashSet<>();
    private final Map<UUID, Long> duelStartTimes = new HashMap<>();
    /**
     * State captured before a duel or FFA, removed by whichever restore path runs first, so a
     * player is restored from it at most once.
     */
    private final Map<UUID, PlayerState> savedStates = new HashMap<>();
    private final Map<UUID, String> ffaPlayers = new HashMap<>();
    /**
     * Where each loser died, used to hold them as a spectator there until the match return runs.
     */
    private final Map<UUID, Location> resultSpectatorLocations = new HashMap<>();
    /**
     * Players just returned from a duel; the entry is cleared 600 ticks after their state is
     * restored, or by remove().
     */
    private final Set<UUID> postDuelWorldCleanup = new HashSet<>();
    /**
     * Duellists who have actually been teleported into the arena; boundary enforcement only
     * applies to these, not during the 100-tick wait before teleport.
     */
    private final Set<UUID> arenaPlayers = new HashSet<>();
    /**
     * The scoreboard each player had before the duel sidebar replaced it, so clearDuelScoreboard
     * can put it back.
     */
    private final Map<UUID, Scoreboard> duelScoreboards = new HashMap<>();
    private final YamlConfiguration scoreboardConfig;

    /**
     * Copies the bundled scoreboard.yml into the data folder only when it is absent, so edits to
     * it are kept, then loads it. The legacy-layout migration runs on every construction.
     */
    public DuelManager(UDFFAPlugin plugin) {
        this.plugin = plugin;
        File file = new File(plugin.getDataFolder(), "scoreboard.yml");
        if (!file.exists()) plugin.saveResource("scoreboard.yml", false);
        this.scoreboardConfig = YamlConfiguration.loadConfiguration(file);
        migrateLegacyArenas();
    }

    /**
     * Validation runs before anything is stored, so a rejected request leaves no trace. The target
     * must have the "duel-requests" setting enabled, the arena must exist and be permitted for the
     * kit, and the kit must exist. Kit and arena are stored normalised, so later lookups compare
     * keys only.
     */
    public boolean request(Player challenger, Player target, String kit, String arena) {
        if (!plugin.getMaintenanceManager().isAllowed(challenger)
                || !plugin.getMaintenanceManager().isAllowed(target)
                || challenger.equals(target)
                || isBusy(challenger)
                || isBusy(target)
                || !plugin.getSettingsManager().isEnabled(target, "duel-requests")
                || !hasDuelArena(arena)
                || !isArenaAllowedForKit(kit, arena)
                || !plugin.getKitManager().exists(kit)) return false;
        requests.put(target.getUniqueId(), new DuelRequest(challenger.getUniqueId(), key(kit), key(arena)));
        return true;
    }

    /**
     * Returns null both when no request is pending and when the challenger is offline.
     */
    public Player getRequester(Player player) {
        DuelRequest request = requests.get(player.getUniqueId());
        return request == null ? null : plugin.getServer().getPlayer(request.challenger());
    }

    public String getRequestArena(Player player) {
        DuelRequest request = requests.get(player.getUniqueId());
        return request == null ? null : request.arena();
    }

    /**
     * The request is removed before the checks, so a failed accept also discards it and the player
     * cannot retry the same request. Both players are re-checked because either may have become
     * busy or been barred since the request was sent.
     */
    public boolean accept(Player player) {
        DuelRequest request = requests.remove(player.getUniqueId());
        if (request == null) return false;
        Player challenger = plugin.getServer().getPlayer(request.challenger());
        if (challenger == null
                || !challenger.isOnline()
                || !plugin.getMaintenanceManager().isAllowed(challenger)
                || !plugin.getMaintenanceManager().isAllowed(player)
                || isBusy(challenger)
                || isBusy(player)) return false;
        return start(challenger, player, request.kit(), request.arena());
    }

    /**
     * Calling this again with the kit the player is already queued for acts as a toggle and
     * returns LEFT_QUEUE. Queuing for a different kit first drops the player from their old kit's
     * queue.
     */
    public QueueResult queue(Player player, String kit) {
        if (!plugin.getMaintenanceManager().isAllowed(player)) return QueueResult.UNAVAILABLE;
        if (isBusy(player)) return QueueResult.UNAVAILABLE;
        if (!plugin.getKitManager().exists(kit)) return QueueResult.UNAVAILABLE;
        String queueKey = key(kit);
        // Finds the kit whose queue slot holds this player, if any, by scanning values, since the
        // map is keyed by kit and not by player.
        String currentQueue = queuedPlayers.entrySet()
                .stream()
                .filter(entry -> entry.getValue().equals(player.getUniqueId()))
                .map(Map.Entry::getKey)
                .findFirst()
                .orElse(null);
        if (currentQueue != null && currentQueue.equals(queueKey)) {
            queuedPlayers.remove(queueKey);
            stopQueueStatus(player);
            return QueueResult.LEFT_QUEUE;
        }
        // A player waits in at most one kit queue, so any other slot they hold is cleared before
        // joining or matching.
        queuedPlayers.values().removeIf(uuid -> uuid.equals(player.getUniqueId()));
        UUID waiting = queuedPlayers.get(queueKey);
        if (waiting == null) {
            queuedPlayers.put(queueKey, player.getUniqueId());
            startQueueStatus(player, queueKey);
            return QueueResult.QUEUED;
        }
        Player waitingPlayer = plugin.getServer().getPlayer(waiting);
        // The waiting player is taken off the slot before the checks. If they have gone offline or
        // become busy, the newcomer is not queued either and the call reports UNAVAILABLE.
        queuedPlayers.remove(queueKey);
        if (waitingPlayer == null
                || !waitingPlayer.isOnline()
                || !plugin.getMaintenanceManager().isAllowed(waitingPlayer)
                || isBusy(waitingPlayer)) {
            stopQueueStatus(player);
            return QueueResult.UNAVAILABLE;
        }
        stopQueueStatus(waitingPlayer);
        stopQueueStatus(player);
        showTitle(waitingPlayer, "§6§lMATCH FOUND", "§eOpponent: §f" + player.getName());
        showTitle(player, "§6§lMATCH FOUND", "§eOpponent: §f" + waitingPlayer.getName());
        playSound(waitingPlayer, "duel-sounds.match-found", Sound.BLOCK_NOTE_BLOCK_HAT);
        playSound(player, "duel-sounds.match-found", Sound.BLOCK_NOTE_BLOCK_HAT);
        // Arenas are tried in random order and the first one that starts wins. Each failure, such
        // as missing spawns or a failed capture, simply moves on to the next arena.
        List<String> shuffledArenas = new ArrayList<>(getArenasForKit(queueKey));
        Collections.shuffle(shuffledArenas);
        for (String arena : shuffledArenas) {
            if (start(waitingPlayer, player, queueKey, arena)) return QueueResult.MATCHED;
        }
        // When no arena could start, only the original waiting player gets the slot back with a
        // fresh timer, and the newcomer is left unqueued. The result is ALL_ARENAS_FULL when every
        // usable arena is occupied, otherwise UNAVAILABLE.
        queuedPlayers.put(queueKey, waitingPlayer.getUniqueId());
        startQueueStatus(waitingPlayer, queueKey);
        return hasAvailableDuelArenaForKit(queueKey) ? QueueResult.UNAVAILABLE : QueueResult.ALL_ARENAS_FULL;
    }

    /**
     * Order matters here. Both spawns must exist and the arena must be captured for later
     * restoration before any player state is touched, so a false return leaves both players
     * unchanged. From the moment the maps are filled, both players count as busy, even though the
     * teleport comes 100 ticks later.
     */
    private boolean start(Player first, Player second, String kit, String arena) {
        if (!isArenaAllowedForKit(kit, arena)) return false;
        Location one = LocationStore.load(plugin.getConfig(), "duels." + arena + ".spawn-one");
        Location two = LocationStore.load(plugin.getConfig(), "duels." + arena + ".spawn-two");
        if (one == null || two == null || !plugin.getRestorationManager().capture(arena)) return false;
        plugin.getRestorationManager().clearDroppedItems(arena);
        // Each player's state is captured and their inventory cleared immediately, not at teleport
        // time. A quit during the wait is then handled by cancelDuelOnQuit restoring them.
        saveAndPrepare(first);
        saveAndPrepare(second);
        opponents.put(first.getUniqueId(), second.getUniqueId());
        opponents.put(second.getUniqueId(), first.getUniqueId());
        duelPlayers.put(first.getUniqueId(), arena);
        duelPlayers.put(second.getUniqueId(), arena);
        duelKits.put(first.getUniqueId(), kit);
        duelKits.put(second.getUniqueId(), kit);
        duelStartTimes.put(first.getUniqueId(), System.currentTimeMillis());
        duelStartTimes.put(second.getUniqueId(), System.currentTimeMillis());
        queuedPlayers.values().removeIf(uuid -> uuid.equals(first.getUniqueId()) || uuid.equals(second.getUniqueId()));
        // Runs 100 ticks later. If either player left the duel in the meantime, for example by
        // quitting, the whole setup is skipped because the cancel path has already restored them.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (!isDueling(first) || !isDueling(second)) return;
            // face() turns each player toward the other spawn. For spawns at (0,64,0) and
            // (10,64,0), the first player looks along +X and the second along −X.
            first.teleport(face(one, two));
            second.teleport(face(two, one));
            arenaPlayers.add(first.getUniqueId());
            arenaPlayers.add(second.getUniqueId());
            showDuelScoreboard(first, second, kit, arena);
            showDuelScoreboard(second, first, kit, arena);
            // If either kit fails to apply, both players leave the duel, get their saved state back
            // and the arena is rebuilt instead of starting the countdown.
            if (!plugin.getKitManager().apply(first, kit) || !plugin.getKitManager().apply(second, kit)) {
                opponents.remove(first.getUniqueId()); opponents.remove(second.getUniqueId());
                duelPlayers.remove(first.getUniqueId()); duelPlayers.remove(second.getUniqueId());
                duelKits.remove(first.getUniqueId()); duelKits.remove(second.getUniqueId());
                duelStartTimes.remove(first.getUniqueId()); duelStartTimes.remove(second.getUniqueId());
                arenaPlayers.remove(first.getUniqueId()); arenaPlayers.remove(second.getUniqueId());
                restore(first);
                restore(second);
                plugin.getRestorationManager().restore(arena);
                return;
            }
            // Clears any burning carried over from before the duel so the countdown starts without
            // damage ticking.
            first.setFireTicks(0);
            second.setFireTicks(0);
            startingPlayers.add(first.getUniqueId());
            startingPlayers.add(second.getUniqueId());
            first.updateInventory();
            second.updateInventory();
            startCountdown(first, second, arena);
        }, 100L);
        return true;
    }

    /**
     * Five title steps run at delays of (5 − i) × 20 ticks: count 5 at 0, 4 at 20, and so on down
     * to 1 at 80. "BEGIN!" follows at 100, so the whole countdown takes 100 ticks. Each task
     * re-checks isDueling so a cancelled duel shows no further titles.
     */
    private void startCountdown(Player first, Player second, String arena) {
        for (int i = 5; i >= 1; i--) {
            final int count = i;
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                if (!isDueling(first) || !isDueling(second)) return;
                // Alternates colour by parity, so 4 and 2 get one code and 5, 3 and 1 the other.
                String color = count % 2 == 0 ? "§6" : "§e";
                showTitle(first, color + "§l" + count, "§7ᴅᴜᴇʟ ꜱᴛᴀʀᴛɪɴɢ...");
                showTitle(second, color + "§l" + count, "§7ᴅᴜᴇʟ ꜱᴛᴀʀᴛɪɴɢ...");
                playSound(first, "duel-sounds.countdown", Sound.BLOCK_NOTE_BLOCK_HAT);
                playSound(second, "duel-sounds.countdown", Sound.BLOCK_NOTE_BLOCK_HAT);
            }, (5L - i) * 20L);
        }
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (!isDueling(first) || !isDueling(second)) return;
            // Removing the players from startingPlayers is what ends the countdown phase that
            // isStarting reports.
            startingPlayers.remove(first.getUniqueId());
            startingPlayers.remove(second.getUniqueId());
            showTitle(first, "§a§lBEGIN!", "§fꜰɪɢʜᴛ!");
            showTitle(second, "§a§lBEGIN!", "§fꜰɪɢʜᴛ!");
            playSound(first, "duel-sounds.begin", Sound.ITEM_GOAT_HORN_SOUND_0);
            playSound(second, "duel-sounds.begin", Sound.ITEM_GOAT_HORN_SOUND_0);
            first.sendMessage("§a§lBEGIN!");
            second.sendMessage("§a§lBEGIN!");
        }, 100L);
    }

    /**
     * Fade-in 0, stay 18 and fade-out 2 ticks add up to 20, matching the one-step-per-20-ticks
     * countdown so titles do not overlap.
     */
    private void showTitle(Player player, String title, String subtitle) {
        player.sendTitle(title, subtitle, 0, 18, 2);
    }

    /**
     * Only paths under "duel-sounds" respect the player's "duel-sounds" setting. The sound name
     * comes from "<path>.sound" and is uppercased before lookup, so "entity_player_levelup"
     * resolves too. An unknown name falls back to the given sound, and volume and pitch default to
     * 1.0.
     */
    private void playSound(Player player, String path, Sound fallback) {
        if (path.startsWith("duel-sounds") && !plugin.getSettingsManager().isEnabled(player, "duel-sounds")) return;
        String sound = plugin.getConfig().getString(path + ".sound", fallback.name());
        Sound resolved;
        try {
            resolved = Sound.valueOf(sound.toUpperCase());
        } catch (IllegalArgumentException exception) {
            resolved = fallback;
        }
        player.playSound(player.getLocation(), resolved,
                (float) plugin.getConfig().getDouble(path + ".volume", 1.0),
                (float) plugin.getConfig().getDouble(path + ".pitch", 1.0));
    }

    /**
     * Any earlier timer for this player is stopped first, so switching kit never leaves two
     * action-bar timers running. The timer fires immediately and then every 20 ticks. It stops
     * itself once the player is offline or no longer holds any queue slot.
     */
    private void startQueueStatus(Player player, String kit) {
        stopQueueStatus(player);
        UUID id = player.getUniqueId();
        queueStarted.put(id, System.currentTimeMillis());
        queueStatusTasks.put(id, plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            if (!player.isOnline() || !queuedPlayers.containsValue(id)) {
                stopQueueStatus(player);
                return;
            }
            // Elapsed whole seconds since queue start; "%02d" pads small values, so 7 seconds
            // shows as "07" and 125 as "125".
            long seconds = (System.currentTimeMillis() - queueStarted.getOrDefault(id, System.currentTimeMillis())) / 1000;
            player.sendActionBar("§e⚔ Searching for match §7| Kit: §d" + kit + " §7| §f" + String.format("%02d", seconds));
        }, 0L, 20L));
    }

    /**
     * Safe to call with null, and with a player who has no timer; it then only clears the start
     * time.
     */
    private void stopQueueStatus(Player player) {
        if (player == null) return;
        BukkitTask task = queueStatusTasks.remove(player.getUniqueId());
        if (task != null) task.cancel();
        queueStarted.remove(player.getUniqueId());
    }

    /**
     * The Y component is zeroed so the result only turns horizontally, giving a level pitch. When
     * both spawns share X and Z the vector is zero and the source direction is kept, because
     * setDirection cannot use a zero vector.
     */
    private Location face(Location source, Location target) {
        Location loc = source.clone();
        Vector vector = target.toVector().subtract(source.toVector());
        vector.setY(0);
        if (vector.lengthSquared() > 0) loc.setDirection(vector);
        return loc;
    }

    /**
     * Writes a "created" marker so the arena section exists and appears in getDuelArenas before
     * any spawn is set.
     */
    public boolean createDuel(String name) {
        if (hasDuelArena(name)) return false;
        plugin.getConfig().set("duels." + key(name) + ".created", true);
        plugin.saveConfig();
        return true;
    }

    /**
     * Returns 0 when the arena does not exist. Otherwise the first call fills spawn-one and
     * returns 1, and every later call writes spawn-two and returns 2, replacing any earlier second
     * spawn. Clearing both with deleteDuelSpawns starts the cycle again.
     */
    public int setDuelSpawn(String name, Location location) {
        if (!hasDuelArena(name)) return 0;
        String base = "duels." + key(name);
        int slot = LocationStore.load(plugin.getConfig(), base + ".spawn-one") == null ? 1 : 2;
        LocationStore.save(plugin.getConfig(), base + (slot == 1 ? ".spawn-one" : ".spawn-two"), location);
        plugin.saveConfig();
        return slot;
    }

    public boolean deleteDuelSpawns(String name) {
        if (!hasDuelArena(name)) return false;
        String base = "duels." + key(name);
        plugin.getConfig().set(base + ".spawn-one", null);
        plugin.getConfig().set(base + ".spawn-two", null);
        plugin.saveConfig();
        return true;
    }

    /**
     * The arena is normalised once, up front, so the in-use check, request cleanup and config
     * removal all use the same key. An arena with fighters in it cannot be deleted. When
     * WorldGuard is loaded, a region with the same name as the arena key is removed through a
     * console command.
     */
    public boolean deleteDuelArena(String name) {
        String arena = key(name);
        if (!hasDuelArena(arena) || isDuelArenaInUse(arena)) return false;
        // Drops pending requests that target this arena, so accepting one cannot start a duel in a
        // deleted arena.
        requests.entrySet().removeIf(entry -> entry.getValue().arena().equals(arena));
        plugin.getConfig().set("duels." + arena, null);
        plugin.saveConfig();
        if (plugin.getServer().getPluginManager().getPlugin("WorldGuard") != null) {
            plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), "rg remove " + arena);
        }
        return true;
    }

    /**
     * Refuses an existing mode name; use setFfaSpawn to move an existing mode's spawn.
     */
    public boolean createFfa(String name, Location location) {
        if (getFfaModes().contains(key(name))) return false;
        LocationStore.save(plugin.getConfig(), "ffa.modes." + key(name) + ".spawn", location);
        plugin.saveConfig();
        return true;
    }

    public boolean setFfaSpawn(String name, Location location) {
        if (!getFfaModes().contains(key(name))) return false;
        LocationStore.save(plugin.getConfig(), "ffa.modes." + key(name) + ".spawn", location);
        plugin.saveConfig();
        return true;
    }

    /**
     * Both the mode and an FFA kit must exist; the kit is stored normalised.
     */
    public boolean setFfaKit(String name, String kit) {
        String mode = key(name);
        if (!getFfaModes().contains(mode) || !plugin.getKitManager().existsFfa(kit)) return false;
        plugin.getConfig().set("ffa.modes." + mode + ".kit", key(kit));
        plugin.saveConfig();
        return true;
    }

    /**
     * When no kit is configured for the mode, the mode's own normalised name is used as the kit
     * name.
     */
    public String getFfaKit(String name) {
        String mode = key(name);
        return plugin.getConfig().getString("ffa.modes." + mode + ".kit", mode);
    }

    public boolean hasFfaKit(String name) {
        return plugin.getKitManager().existsFfa(getFfaKit(name));
    }

    /**
     * Removes the mode's whole config section, not just the spawn, and leaves current players in
     * the mode's player map.
     */
    public boolean deleteFfaSpawn(String name) {
        if (!getFfaModes().contains(key(name))) return false;
        plugin.getConfig().set("ffa.modes." + key(name), null);
        plugin.saveConfig();
        return true;
    }

    /**
     * Online players in the mode are taken out through leaveFfa so their saved state is restored,
     * while offline entries are just dropped. The list of UUIDs is built with toList() before the
     * loop because leaveFfa removes entries from ffaPlayers.
     */
    public boolean deleteFfa(String name) {
        String mode = key(name);
        if (!getFfaModes().contains(mode)) return false;
        for (UUID id : ffaPlayers.entrySet().stream().filter(entry -> entry.getValue().equals(mode)).map(Map.Entry::getKey).toList()) {
            Player player = plugin.getServer().getPlayer(id);
            if (player != null) leaveFfa(player);
            else ffaPlayers.remove(id);
        }
        plugin.getConfig().set("ffa.modes." + mode, null);
        plugin.saveConfig();
        return true;
    }

    public List<String> getFfaModes() {
        return keys("ffa.modes");
    }

    public List<String> getDuelArenas() {
        return keys("duels");
    }

    /**
     * Arena names are compared after key(), so "Arena One!" matches the stored key "arenaone".
     */
    public boolean hasDuelArena(String name) {
        return getDuelArenas().contains(key(name));
    }

    public boolean isDuelArenaInUse(String name) {
        return duelPlayers.values().stream().anyMatch(value -> value.equals(key(name)));
    }

    /**
     * An arena counts as available only when it has no fighters and both spawns are set.
     */
    public boolean hasAvailableDuelArena() {
        return getDuelArenas().stream().anyMatch(name -> !isDuelArenaInUse(name)
                && LocationStore.load(plugin.getConfig(), "duels." + name + ".spawn-one") != null
                && LocationStore.load(plugin.getConfig(), "duels." + name + ".spawn-two") != null);
    }

    public boolean hasAvailableDuelArenaForKit(String kit) {
        return getArenasForKit(kit).stream().anyMatch(name -> !isDuelArenaInUse(name)
                && LocationStore.load(plugin.getConfig(), "duels." + name + ".spawn-one") != null
                && LocationStore.load(plugin.getConfig(), "duels." + name + ".spawn-two") != null);
    }

    public List<String> getKitArenas(String kit) {
        return new ArrayList<>(plugin.getConfig().getStringList("duel-kit-arenas." + key(kit)));
    }

    /**
     * A kit with a configured arena list may use only the listed arenas that still exist. A kit
     * without one may use every arena that no kit claims, so assigning an arena to one kit removes
     * it from all unassigned kits.
     */
    private List<String> getArenasForKit(String kit) {
        List<String> configured = getKitArenas(kit);
        if (!configured.isEmpty()) return new ArrayList<>(configured.stream().filter(this::hasDuelArena).toList());
        return new ArrayList<>(getDuelArenas().stream().filter(name -> !isAssignedToAnyKit(name)).toList());
    }

    /**
     * Applies the same rule as getArenasForKit but does not check that the arena exists; callers
     * that need that check hasDuelArena separately.
     */
    public boolean isArenaAllowedForKit(String kit, String arena) {
        List<String> configured = getKitArenas(kit);
        return configured.isEmpty() ? !isAssignedToAnyKit(arena) : configured.contains(key(arena));
    }

    /**
     * Scans every kit's list and normalises each entry, so an assignment written by hand with
     * other casing still counts.
     */
    private boolean isAssignedToAnyKit(String arena) {
        if (plugin.getConfig().getConfigurationSection("duel-kit-arenas") == null) return false;
        String normalized = key(arena);
        for (String kit : plugin.getConfig().getConfigurationSection("duel-kit-arenas").getKeys(false)) {
            if (plugin.getConfig().getStringList("duel-kit-arenas." + kit).stream().map(this::key).anyMatch(normalized::equals)) return true;
        }
        return false;
    }

    /**
     * Returns an empty string rather than null when the kit has no usable arena.
     */
    public String randomArenaForKit(String kit) {
        List<String> arenas = getArenasForKit(kit);
        if (arenas.isEmpty()) return "";
        Collections.shuffle(arenas);
        return arenas.getFirst();
    }

    /**
     * Adding an arena already in the list is a no-op apart from rewriting the config, so the list
     * never holds duplicates.
     */
    public boolean setKitArena(String kit, String arena) {
        if (!plugin.getKitManager().exists(kit) || !hasDuelArena(arena)) return false;
        List<String> arenas = getKitArenas(kit);
        if (!arenas.contains(key(arena))) arenas.add(key(arena));
        plugin.getConfig().set("duel-kit-arenas." + key(kit), arenas);
        plugin.saveConfig();
        return true;
    }

    public int getFfaPlaying(String mode) {
        return (int) ffaPlayers.values().stream().filter(value -> value.equals(key(mode))).count();
    }

    public int getDuelPlaying(String arena) {
        return (int) duelPlayers.values().stream().filter(value -> value.equals(key(arena))).count();
    }

    public int getDuelPlayingKit(String kit) {
        return (int) duelKits.values().stream().filter(value -> value.equals(key(kit))).count();
    }

    public int getFfaQueued(String mode) {
        return 0;
    }

    /**
     * Counts pending requests for the kit plus one if a player is waiting in its queue slot, which
     * holds at most one player.
     */
    public int getDuelQueued(String kit) {
        return (int) requests.values().stream().filter(request -> request.kit().equals(key(kit))).count() + (queuedPlayers.containsKey(key(kit)) ? 1 : 0);
    }

    /**
     * Sums the players holding a queue slot and the pending requests.
     */
    public int getTotalQueueing() { return queuedPlayers.size() + requests.size(); }

    public int getTotalFighting() { return duelPlayers.size(); }

    public boolean leaveQueue(Player player) {
        boolean removed = queuedPlayers.values().removeIf(uuid -> uuid.equals(player.getUniqueId()));
        stopQueueStatus(player);
        return removed;
    }

    public void deny(Player player) {
        requests.remove(player.getUniqueId());
    }

    public boolean isDueling(Player player) { return opponents.containsKey(player.getUniqueId()); }

    /**
     * Boundary enforcement needs the player to be teleported into the arena and both region
     * corners to be configured. Without a region, nothing is enforced.
     */
    public boolean shouldEnforceArenaBoundary(Player player) {
        return arenaPlayers.contains(player.getUniqueId())
                && LocationStore.load(plugin.getConfig(), "duels." + duelPlayers.getOrDefault(player.getUniqueId(), "") + ".region-one") != null
                && LocationStore.load(plugin.getConfig(), "duels." + duelPlayers.getOrDefault(player.getUniqueId(), "") + ".region-two") != null;
    }

    /**
     * Counts as inside when the player is not duelling, the region is unset or the location is in
     * another world, so those cases never trigger an escape. Block bounds are inclusive on every
     * axis.
     */
    public boolean isInsideArena(Player player, Location loc) {
        String arena = duelPlayers.get(player.getUniqueId());
        if (arena == null) return true;
        Location one = LocationStore.load(plugin.getConfig(), "duels." + arena + ".region-one");
        Location two = LocationStore.load(plugin.getConfig(), "duels." + arena + ".region-two");
        if (one == null || two == null || !loc.getWorld().equals(one.getWorld())) return true;
        return loc.getBlockX() >= Math.min(one.getBlockX(), two.getBlockX())
                && loc.getBlockX() <= Math.max(one.getBlockX(), two.getBlockX())
                && loc.getBlockY() >= Math.min(one.getBlockY(), two.getBlockY())
                && loc.getBlockY() <= Math.max(one.getBlockY(), two.getBlockY())
                && loc.getBlockZ() >= Math.min(one.getBlockZ(), two.getBlockZ())
                && loc.getBlockZ() <= Math.max(one.getBlockZ(), two.getBlockZ());
    }

    /**
     * Leaving the arena region is handled exactly like quitting: the duel is cancelled for both
     * players.
     */
    public void cancelForArenaEscape(Player player) {
        if (isDueling(player)) cancelDuelOnQuit(player);
    }

    public Player getOpponent(Player player) {
        UUID opponentId = opponents.get(player.getUniqueId());
        return opponentId == null ? null : plugin.getServer().getPlayer(opponentId);
    }

    public String getDuelKit(Player player) { return duelKits.getOrDefault(player.getUniqueId(), ""); }

    public String getDuelArena(Player player) { return duelPlayers.getOrDefault(player.getUniqueId(), ""); }

    public boolean isStarting(Player player) { return startingPlayers.contains(player.getUniqueId()); }

    public boolean isInFfa(Player player) { return ffaPlayers.containsKey(player.getUniqueId()); }

    public boolean isBusy(Player player) { return isDueling(player) || isInFfa(player); }

    /**
     * A location counts as active if it lies inside the inclusive block region of any arena in
     * use, or within 64 blocks of any duelling player in the same world. The distance test
     * compares squared distance with 4096 to avoid a square root. Arenas are deduplicated so each
     * region is loaded once even though two players share it.
     */
    public boolean isActiveDuelLocation(Location location) {
        if (location == null || location.getWorld() == null) return false;
        for (String arena : new HashSet<>(duelPlayers.values())) {
            Location one = LocationStore.load(plugin.getConfig(), "duels." + arena + ".region-one");
            Location two = LocationStore.load(plugin.getConfig(), "duels." + arena + ".region-two");
            if (one != null && two != null && location.getWorld().equals(one.getWorld())) {
                if (location.getBlockX() >= Math.min(one.getBlockX(), two.getBlockX()) && location.getBlockX() <= Math.max(one.getBlockX(), two.getBlockX())
                        && location.getBlockY() >= Math.min(one.getBlockY(), two.getBlockY()) && location.getBlockY() <= Math.max(one.getBlockY(), two.getBlockY())
                        && location.getBlockZ() >= Math.min(one.getBlockZ(), two.getBlockZ()) && location.getBlockZ() <= Math.max(one.getBlockZ(), two.getBlockZ())) return true;
            }
        }
        for (UUID id : duelPlayers.keySet()) {
            Player player = plugin.getServer().getPlayer(id);
            if (player != null && player.getWorld().equals(location.getWorld()) && player.getLocation().distanceSquared(location) <= 64 * 64) return true;
        }
        return false;
    }

    public boolean leaveDuel(Player player) {
        if (!isDueling(player)) return false;
        cancelDuelOnQuit(player);
        return true;
    }

    /**
     * The mode's spawn and kit are resolved before the checks, so a mode with no spawn or no valid
     * FFA kit is refused without touching the player. State is saved before teleporting so leaving
     * can return them.
     */
    public boolean joinFfa(Player player, String mode) {
        Location spawn = LocationStore.load(plugin.getConfig(), "ffa.modes." + key(mode) + ".spawn");
        String kit = getFfaKit(mode);
        if (!plugin.getMaintenanceManager().isAllowed(player)
                || spawn == null
                || isBusy(player)
                || !plugin.getKitManager().existsFfa(kit)) return false;
        saveAndPrepare(player);
        ffaPlayers.put(player.getUniqueId(), key(mode));
        player.teleport(spawn);
        plugin.getKitManager().applyFfa(player, kit);
        return true;
    }

    /**
     * Returns false, changing nothing, when the player is not in FFA.
     */
    public boolean leaveFfa(Player player) {
        if (ffaPlayers.remove(player.getUniqueId()) == null) return false;
        restore(player);
        clearDuelInventory(player);
        return true;
    }

    /**
     * Returns without effect when the loser is not in a duel, so a repeated call for the same
     * death does nothing. The duration is taken from the loser's start time before that entry is
     * removed. For example, a start at 10 000 ms and an end at 75 500 ms records 65 seconds for
     * the match. Elo is recorded only while the winner is online.
     */
    public void handleDefeat(Player loser) {
        UUID winnerId = opponents.remove(loser.getUniqueId());
        if (winnerId == null) return;
        // The death spot is stored before cleanup so the respawned loser can be held there as a
        // spectator.
        resultSpectatorLocations.put(loser.getUniqueId(), loser.getLocation().clone());
        opponents.remove(winnerId);
        String arena = duelPlayers.remove(loser.getUniqueId()); duelPlayers.remove(winnerId);
        duelKits.remove(loser.getUniqueId()); duelKits.remove(winnerId);
        long duelStarted = duelStartTimes.getOrDefault(loser.getUniqueId(), System.currentTimeMillis());
        duelStartTimes.remove(loser.getUniqueId()); duelStartTimes.remove(winnerId);
        startingPlayers.remove(loser.getUniqueId()); startingPlayers.remove(winnerId);
        arenaPlayers.remove(loser.getUniqueId()); arenaPlayers.remove(winnerId);
        Player winner = plugin.getServer().getPlayer(winnerId);
        if (winner != null) plugin.getEloManager().recordMatch(winner, loser, (System.currentTimeMillis() - duelStarted)/1000);
        if (winner != null) { winner.sendTitle("§6§l🏆 You Won 🏆", "§eGreat fight!", 5, 50, 15); playSound(winner, "duel-sounds.win", Sound.ENTITY_PLAYER_LEVELUP); }
        loser.sendTitle("§c§lYou Lost", "§7Better luck next time!", 5, 50, 15);
        // The winner's saved state stays in savedStates here. restoreWinner only clears the
        // inventory, and the full restore happens in scheduleMatchReturn.
        if (winner != null) { winner.sendMessage("§6ʏᴏᴜ ᴡᴏɴ ᴛʜᴇ ᴅᴜᴇʟ!"); restoreWinner(winner); }
        loser.sendMessage("§cʏᴏᴜ ʟᴏꜱᴛ ᴛʜᴇ ᴅᴜᴇʟ.");
        // Marks the loser so the next respawn runs the spectator hold in restoreAfterRespawn.
        pendingRespawnRestores.add(loser.getUniqueId());
        scheduleMatchReturn(winner, loser, arena);
    }

    /**
     * Acts once per defeat because the flag is removed as it is read. The work runs on the next
     * tick, after the respawn itself has completed.
     */
    public void restoreAfterRespawn(Player player) {
        if (!pendingRespawnRestores.remove(player.getUniqueId())) return;
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            clearDuelInventory(player);
            enforceResultSpectator(player);
            player.sendTitle("§c§lYou Lost", "§7Better luck next time!", 5, 90, 5);
        });
    }

    public Location getResultSpectatorLocation(Player player) {
        Location location = resultSpectatorLocations.get(player.getUniqueId());
        return location == null ? null : location.clone();
    }

    public boolean needsPostDuelWorldCleanup(Player player) {
        return postDuelWorldCleanup.contains(player.getUniqueId());
    }

    /**
     * Deferred to the next tick, after the death event. The dead player's mode is re-checked
     * there, because they may have left in between. A killer in the same mode gets their FFA kit
     * re-applied, full health and 20 food.
     */
    public void handleFfaDeath(Player player) {
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            String mode = ffaPlayers.get(player.getUniqueId());
            if (mode == null || !isInFfa(player)) return;
            Player killer = player.getKiller();
            ffaPlayers.remove(player.getUniqueId());
            restore(player);
            clearDuelInventory(player);
            if (killer != null && isInFfa(killer) && mode.equals(ffaPlayers.get(killer.getUniqueId()))) {
                clearDuelInventory(killer);
                plugin.getKitManager().applyFfa(killer, getFfaKit(mode));
                killer.setHealth(killer.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
                killer.setFoodLevel(20);
            }
        });
    }

    public Location getFfaRespawn(Player player) {
        String mode = ffaPlayers.get(player.getUniqueId());
        return mode == null ? null : LocationStore.load(plugin.getConfig(), "ffa.modes." + mode + ".spawn");
    }

    /**
     * Meant for a player who is going away. State is restored only when the player has something
     * to undo. Every request they sent or received and their queue slot are dropped. An ongoing
     * duel or FFA session is then ended as well, so the opponent is restored too.
     */
    public void remove(Player player) {
        if (isDueling(player) || isInFfa(player) || savedStates.containsKey(player.getUniqueId())
                || pendingRespawnRestores.contains(player.getUniqueId()) || postDuelWorldCleanup.contains(player.getUniqueId())) {
            clearDuelInventory(player);
            restore(player);
            pendingRespawnRestores.remove(player.getUniqueId());
            resultSpectatorLocations.remove(player.getUniqueId());
            postDuelWorldCleanup.remove(player.getUniqueId());
        }
        stopQueueStatus(player);
        requests.remove(player.getUniqueId()); requests.values().removeIf(request -> request.challenger().equals(player.getUniqueId()));
        queuedPlayers.values().removeIf(uuid -> uuid.equals(player.getUniqueId()));
        if (isDueling(player)) cancelDuelOnQuit(player);
        if (isInFfa(player)) leaveFfa(player);
    }

    /**
     * Ends a duel without a winner. Both players are restored from their saved state and the arena
     * is rebuilt. The cancellation is broadcast to the whole server. Returns without effect when
     * the player has no opponent, so a second call for the same pair does nothing.
     */
    private void cancelDuelOnQuit(Player quitter) {
        UUID opponentId = opponents.remove(quitter.getUniqueId());
        if (opponentId == null) return;
        opponents.remove(opponentId);
        String arena = duelPlayers.remove(quitter.getUniqueId()); duelPlayers.remove(opponentId);
        duelKits.remove(quitter.getUniqueId()); duelKits.remove(opponentId);
        startingPlayers.remove(quitter.getUniqueId()); startingPlayers.remove(opponentId);
        arenaPlayers.remove(quitter.getUniqueId()); arenaPlayers.remove(opponentId);
        pendingRespawnRestores.remove(quitter.getUniqueId()); resultSpectatorLocations.remove(quitter.getUniqueId());
        Player opponent = plugin.getServer().getPlayer(opponentId);
        restore(quitter);
        if (opponent != null) restore(opponent);
        if (arena != null) plugin.getRestorationManager().restore(arena);
        plugin.getServer().broadcastMessage("§c" + quitter.getName() + " ʟᴇꜰᴛ ᴛʜᴇ ɢᴀᴍᴇ. ᴛʜᴇ ᴅᴜᴇʟ ʜᴀꜱ ʙᴇᴇɴ ᴄᴀɴᴄᴇʟᴇᴅ.");
    }

    private record DuelRequest(UUID challenger, String kit, String arena) {}

    public enum QueueResult { QUEUED, LEFT_QUEUE, MATCHED, NO_KIT, ALL_ARENAS_FULL, UNAVAILABLE }

    /**
     * Iterates over a copy because restore() removes each entry from savedStates while the loop
     * runs. Offline players keep their saved state.
     */
    public void endAll() {
        for (UUID id : List.copyOf(savedStates.keySet())) {
            Player player = plugin.getServer().getPlayer(id);
            if (player != null) restore(player);
        }
    }

    /**
     * Copies the flat "ffa.spawn" and "arenas.duel" spawn entries into a mode or arena named
     * "default". This happens only when no FFA modes or duel arenas exist yet, so configured data
     * is never overwritten. The config is saved on every call.
     */
    private void migrateLegacyArenas() {
        if (LocationStore.load(plugin.getConfig(), "ffa.spawn") != null && getFfaModes().isEmpty())
            LocationStore.save(plugin.getConfig(), "ffa.modes.default.spawn", LocationStore.load(plugin.getConfig(), "ffa.spawn"));
        if (LocationStore.load(plugin.getConfig(), "arenas.duel.spawn-one") != null && getDuelArenas().isEmpty()) {
            plugin.getConfig().set("duels.default.created", true);
            LocationStore.save(plugin.getConfig(), "duels.default.spawn-one", LocationStore.load(plugin.getConfig(), "arenas.duel.spawn-one"));
            Location two = LocationStore.load(plugin.getConfig(), "arenas.duel.spawn-two");
            if (two != null) LocationStore.save(plugin.getConfig(), "duels.default.spawn-two", two);
        }
        plugin.saveConfig();
    }

    /**
     * Lists only direct child keys and returns an empty mutable list when the section is absent.
     */
    private List<String> keys(String path) {
        ConfigurationSection section = plugin.getConfig().getConfigurationSection(path);
        return section == null ? new ArrayList<>() : new ArrayList<>(section.getKeys(false));
    }

    /**
     * Lower-cases the value and then drops every character outside a–z, 0–9, "_" and "-". For
     * example, "Arena One!" becomes "arenaone", so differently written names map to the same
     * config key.
     */
    public String key(String value) { return value.toLowerCase().replaceAll("[^a-z0-9_-]", ""); }

    /**
     * The state must be captured before the inventory is cleared, otherwise the saved copy would
     * hold the cleared inventory.
     */
    private void saveAndPrepare(Player player) {
        savedStates.put(player.getUniqueId(), PlayerState.capture(player));
        player.getInventory().clear();
        player.getInventory().setArmorContents(new ItemStack[4]);
        player.getInventory().setItemInOffHand(null);
        player.setHealth(player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
        player.setFoodLevel(20);
    }

    /**
     * The duel scoreboard is reset even when no saved state exists, so calling this twice is
     * harmless.
     */
    private void restore(Player player) {
        clearDuelScoreboard(player);
        PlayerState state = savedStates.remove(player.getUniqueId());
        if (state == null) return;
        restoreState(player, state);
    }

    private void restoreWinner(Player player) {
        if (!savedStates.containsKey(player.getUniqueId())) return;
        clearDuelInventory(player);
        player.sendTitle("§6§l🏆 You Won 🏆", "§eGreat fight!", 5, 90, 5);
    }

    /**
     * Builds a fresh scoreboard per player. Scores count down from the number of lines, so the
     * first configured line sits at the top. For 13 lines the scores run from 13 down to 1.
     * Without a "duel.lines" list, a built-in 13-line layout is used. The player's previous
     * scoreboard is stored so clearDuelScoreboard can bring it back.
     */
    private void showDuelScoreboard(Player player, Player opponent, String kit, String arena) {
        if (!scoreboardConfig.getBoolean("duel.enabled", true)) return;
        Scoreboard board = Bukkit.getScoreboardManager().getNewScoreboard();
        Objective objective = board.registerNewObjective("udffa_duel", "dummy", colour(scoreboardConfig.getString("duel.title", "&#ffaa00UDFFA")));
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        List<String> lines = scoreboardConfig.getStringList("duel.lines");
        if (lines.isEmpty()) {
            lines = List.of("&#55ffff━━ MATCH","&#ffffff  ◦ Found: &#55ff55%fighting%/1","&#ffffff  ◦ Time: &#ffffff%time%","","&#55ff55━━ YOU","&#ffffff  ◦ %player%","&#ffffff  ◦ Ping: &#55ff55%ping%ms","&#ffffff  ◦ Wins: &#55ff55%wins%","","&#ff5555━━ ENEMY","&#ffffff  ◦ %opponent%","&#ffffff  ◦ Ping: &#ff5555%opponent_ping%ms","&#ffffff  ◦ Wins: &#ff5555%opponent_wins%");
        }
        int score = lines.size(); int i = 0;
        for (String raw : lines) {
            // The elapsed time is computed from this player's duel start time. For 125 seconds,
            // %time% renders as "02:05". "%fighting%" is always replaced with "1".
            long elapsed = Math.max(0, (System.currentTimeMillis() - duelStartTimes.getOrDefault(player.getUniqueId(), System.currentTimeMillis()))/1000);
            String line = colour(raw.replace("%player%", player.getName()).replace("%opponent%", opponent.getName()).replace("%kit%", kit).replace("%arena%", arena)
                    .replace("%time%", String.format("%02d:%02d", elapsed/60, elapsed%60)).replace("%ping%", String.valueOf(player.getPing()))
                    .replace("%opponent_ping%", String.valueOf(opponent.getPing())).replace("%wins%", String.valueOf(plugin.getEloManager().getWins(player)))
                    .replace("%opponent_wins%", String.valueOf(plugin.getEloManager().getWins(opponent))).replace("%fighting%", "1"));
            // Blank lines need distinct entries, so pad with a growing number of spaces
            if (line.isEmpty()) line = " ".repeat(Math.min(16, i+1));
            // Each line gets its own team name, "line" plus its index, because a scoreboard cannot
            // register two teams with the same name.
            board.registerNewTeam("line"+i).addEntry(line);
            objective.getScore(line).setScore(score--);
            // Hides the score numbers on the right of the sidebar, so only the line text shows.
            objective.getScore(line).numberFormat(NumberFormat.blank());
            i++;
        }
        duelScoreboards.put(player.getUniqueId(), player.getScoreboard());
        player.setScoreboard(board);
    }

    /**
     * Falls back to the server's main scoreboard when nothing was stored for the player.
     */
    private void clearDuelScoreboard(Player player) {
        Scoreboard previous = duelScoreboards.remove(player.getUniqueId());
        player.setScoreboard(previous == null ? Bukkit.getScoreboardManager().getMainScoreboard() : previous);
    }

    /**
     * First turns each "&#rrggbb" into a hex colour code, for example "&#ffaa00" into the colour
     * ffaa00. Then it translates the remaining "&" codes. quoteReplacement keeps the section signs
     * and other characters in the colour string from being read as regex group references. A null
     * message becomes an empty string.
     */
    private String colour(String message) {
        if (message == null) return "";
        Matcher matcher = Pattern.compile("&#([A-Fa-f0-9]{6})").matcher(message);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) matcher.appendReplacement(buffer, Matcher.quoteReplacement(ChatColor.of("#" + matcher.group(1)).toString()));
        matcher.appendTail(buffer);
        return org.bukkit.ChatColor.translateAlternateColorCodes('&', buffer.toString());
    }

    /**
     * After 100 ticks, both players are returned and only the loser is switched back to survival.
     * The arena rebuild is scheduled one tick after the players are moved out.
     */
    private void scheduleMatchReturn(Player winner, Player loser, String arena) {
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            restoreDuelResult(winner, false);
            restoreDuelResult(loser, true);
            if (arena != null) plugin.getServer().getScheduler().runTask(plugin, () -> plugin.getRestorationManager().restore(arena));
        }, 100L);
    }

    /**
     * Does nothing for offline players. The duel scoreboard and spectator spot are cleared before
     * the saved-state check, so they are reset even when no state remains.
     */
    private void restoreDuelResult(Player player, boolean resetGameMode) {
        if (player == null || !player.isOnline()) return;
        clearDuelScoreboard(player);
        resultSpectatorLocations.remove(player.getUniqueId());
        // The cleanup flag is set first and, on the path with a saved state, removed 600 ticks
        // later.
        postDuelWorldCleanup.add(player.getUniqueId());
        PlayerState state = savedStates.remove(player.getUniqueId());
        if (state == null) return;
        restoreState(player, state);
        // After the saved state is applied and the player is moved to the lobby, the inventory and
        // effects are cleared, and scheduleInventoryCleanup clears them again later.
        clearDuelInventory(player);
        scheduleInventoryCleanup(player);
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> postDuelWorldCleanup.remove(player.getUniqueId()), 600L);
        if (resetGameMode) player.setGameMode(GameMode.SURVIVAL);
    }

    /**
     * Clears again at 1, 5 and 20 ticks. Each pass is skipped if the player has meanwhile joined
     * another duel or FFA, so a new kit is not wiped.
     */
    private void scheduleInventoryCleanup(Player player) {
        for (long delay : List.of(1L, 5L, 20L)) {
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                if (player.isOnline() && !isDueling(player) && !isInFfa(player)) clearDuelInventory(player);
            }, delay);
        }
    }

    /**
     * Runs every tick and stops on the first tick that finds no stored spot or the player offline,
     * or once 100 ticks have run. On each tick it forces spectator mode and puts out fire. It
     * teleports the player back when they are in another world or more than 4 blocks away, which
     * is the squared distance 16.
     */
    private void enforceResultSpectator(Player player) {
        UUID id = player.getUniqueId();
        new BukkitRunnable() {
            private int ticks;
            @Override public void run() {
                Location location = resultSpectatorLocations.get(id);
                if (location == null || !player.isOnline() || ticks++ >= 100) {
                    cancel();
                    return;
                }
                player.setGameMode(GameMode.SPECTATOR);
                player.setFireTicks(0);
                Location current = player.getLocation();
                if (!current.getWorld().equals(location.getWorld()) || current.distanceSquared(location) > 16) {
                    player.teleport(location);
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Clears the 36 storage slots, armour, both hands and every active potion effect, and puts out
     * fire. updateInventory then pushes the change to the client.
     */
    private void clearDuelInventory(Player player) {
        player.getInventory().setStorageContents(new ItemStack[36]);
        player.getInventory().setArmorContents(new ItemStack[4]);
        player.getInventory().setItemInOffHand(null);
        player.getInventory().setItemInMainHand(null);
        player.getActivePotionEffects().forEach(effect -> player.removePotionEffect(effect.getType()));
        player.setFireTicks(0);
        player.updateInventory();
    }

    /**
     * Existing items are cleared before the saved state is applied. The player is then sent to the
     * "lobby" location if one is configured, otherwise they stay where they are.
     */
    private void restoreState(Player player, PlayerState state) {
        clearDuelInventory(player);
        state.restore(player);
        player.updateInventory();
        Location lobby = LocationStore.load(plugin.getConfig(), "lobby");
        if (lobby != null) player.teleport(lobby);
    }
}
