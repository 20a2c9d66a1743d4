/*
 * Handles /duel for players: with no arguments it opens the duel menu, admin subcommands create
 * and configure arenas, and any other first word is read as an opponent's name for a challenge.
 * Arena setup and matchmaking go to the duel manager, while region selections are saved by the
 * arena restoration manager under the arena's key. Admin subcommands are matched before the
 * udffa.duel check, so configuring arenas needs only udffa.admin, whereas accept, deny and
 * challenges require udffa.duel.
 */
package com.valderia.udffa.command;

import com.valderia.udffa.UDFFAPlugin;
import com.valderia.udffa.game.DuelManager;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class DuelCommand implements CommandExecutor, TabCompleter {
    private final UDFFAPlugin plugin;
    private final DuelManager duels;

    public DuelCommand(UDFFAPlugin plugin, DuelManager duels) {
        this.plugin = plugin;
        this.duels = duels;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every branch below needs a Player, for menus, locations or duel requests.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Players only.");
            return true;
        }
        if (args.length == 0) {
            plugin.getMenuManager().openDuel(player);
            return true;
        }
        if (args[0].equalsIgnoreCase("create")) {
            // Missing admin permission and a wrong argument count both end in the usage message;
            // the other admin branches follow the same pattern.
            if (!player.hasPermission("udffa.admin") || args.length != 2) {
                player.sendMessage("§eUsage: /duel create <name>");
                return true;
            }
            if (duels.createDuel(args[1])) {
                player.sendMessage("§aDuel arena created: §f" + args[1]);
            } else {
                player.sendMessage("§cThat duel arena already exists.");
            }
            return true;
        }
        if (args[0].equalsIgnoreCase("setspawn")) {
            if (!player.hasPermission("udffa.admin") || args.length != 2) {
                player.sendMessage("§eUsage: /duel setspawn <name>");
                return true;
            }
            // setDuelSpawn returns the number of the spawn just stored, or 0 when the arena does
            // not exist, so one call both saves and reports which slot was filled.
            int spawn = duels.setDuelSpawn(args[1], player.getLocation());
            if (spawn == 0) {
                player.sendMessage("§cCreate that duel arena first.");
            } else {
                player.sendMessage("§aDuel spawn " + spawn + " set: §f" + args[1]);
            }
            return true;
        }
        if (args[0].equalsIgnoreCase("setarena")) {
            if (!player.hasPermission("udffa.admin") || args.length != 2) {
                player.sendMessage("§eUsage: /duel setarena <name>");
                return true;
            }
            // The arena must exist first, so a region is never saved under a key with no arena.
            if (!duels.hasDuelArena(args[1])) {
                player.sendMessage("§cCreate that duel arena first.");
                return true;
            }
            // The region is saved under the arena's sanitised key, the same key the other lookups
            // reduce the typed name to.
            String error = plugin.getRestorationManager().saveSelection(player, duels.key(args[1]));
            if (error == null) {
                player.sendMessage("§aDuel region saved: §f" + args[1]);
            } else {
                player.sendMessage("§c" + error);
            }
            return true;
        }
        if (args[0].equalsIgnoreCase("clearselection")) {
            if (!player.hasPermission("udffa.admin")) {
                player.sendMessage("§cNo permission.");
                return true;
            }
            // Takes no arena name, because the selection is kept per player.
            plugin.getRestorationManager().clearSelection(player);
            player.sendMessage("§aDuel region selection cleared.");
            return true;
        }
        if (args[0].equalsIgnoreCase("delspawn")) {
            if (!player.hasPermission("udffa.admin") || args.length != 2) {
                player.sendMessage("§eUsage: /duel delspawn <name>");
                return true;
            }
            if (duels.deleteDuelSpawns(args[1])) {
                player.sendMessage("§aDuel spawns deleted: §f" + args[1]);
            } else {
                player.sendMessage("§cDuel arena not found.");
            }
            return true;
        }
        if (args[0].equalsIgnoreCase("delete")) {
            if (!player.hasPermission("udffa.admin") || args.length != 2) {
                player.sendMessage("§eUsage: /duel delete <name>");
                return true;
            }
            // The in-use check runs before deleteDuelArena, so a busy arena gets its own message
            // and is left in place.
            if (duels.isDuelArenaInUse(args[1])) {
                player.sendMessage("§cThat duel arena is currently in use. End the match first.");
                return true;
            }
            if (duels.deleteDuelArena(args[1])) {
                player.sendMessage("§aDuel arena deleted: §f" + args[1]);
            } else {
                player.sendMessage("§cDuel arena not found.");
            }
            return true;
        }
        // Only player-facing actions remain past this point, so the duel permission is checked
        // once for accept, deny and challenges.
        if (!player.hasPermission("udffa.duel")) {
            player.sendMessage("§cNo permission.");
            return true;
        }

        if (args[0].equalsIgnoreCase("accept")) {
            // A null requester means no pending request; only otherwise is a failed accept
            // reported as missing arena setup.
            if (duels.getRequester(player) == null) {
                player.sendMessage("§cYou have no duel request.");
            } else if (!duels.accept(player)) {
                player.sendMessage("§cBoth duel spawns and a region must be set first.");
            }
            return true;
        }
        if (args[0].equalsIgnoreCase("deny")) {
            // deny is called and confirmed even when no request is pending.
            duels.deny(player);
            player.sendMessage("§7Duel request denied.");
            return true;
        }

        // Any unmatched first word is taken as an exact online player name; e.g. /duel Alex sword
        // picks kit sword and, with no third word, an arena from randomArenaForKit, where an empty
        // result means none fits.
        Player opponent = player.getServer().getPlayerExact(args[0]);
        String kitName = args.length >= 2 ? args[1] : "";
        String arenaName = args.length >= 3 ? args[2] : duels.randomArenaForKit(kitName);
        // Checks run in order: offline opponent, then missing kit, then no arena, so the first
        // failing one decides the message.
        if (opponent == null) {
            player.sendMessage("§cThat player is not online.");
        } else if (kitName.isEmpty()) {
            player.sendMessage("§eUsage: /duel <player> <kit> [arena]");
        } else if (arenaName.isEmpty()) {
            player.sendMessage("§cSet up a default arena, or add an arena: /duel <player> <kit> <arena>");
        } else if (duels.request(player, opponent, kitName, arenaName)) {
            player.sendMessage("§aDuel request sent.");
            opponent.sendMessage("§e" + player.getName() + " §7wants to duel with §f" + kitName + "§e! §a/duel accept");
        } else {
            player.sendMessage("§cThat kit/arena does not exist, or a player is already in a game.");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1) return List.of("accept", "deny", "create", "setspawn", "setarena", "clearselection", "delspawn", "delete");
        if (args.length == 2 && (args[0].equalsIgnoreCase("setspawn") || args[0].equalsIgnoreCase("setarena") || args[0].equalsIgnoreCase("delspawn") || args[0].equalsIgnoreCase("delete"))) return duels.getDuelArenas();
        // A second word after anything that is not a subcommand is a challenge's kit, so kit names
        // are offered; the typed word is lower-cased to match the list.
        if (args.length == 2 && !List.of("accept", "deny", "create", "setspawn", "setarena", "clearselection", "delspawn", "delete").contains(args[0].toLowerCase())) return plugin.getKitManager().getKitNames();
        // The third word of a challenge is its arena.
        if (args.length == 3) return duels.getDuelArenas();
        return List.of();
    }
}
