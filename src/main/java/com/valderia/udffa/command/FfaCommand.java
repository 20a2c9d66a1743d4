/*
 * Handles /ffa: with no arguments it opens the FFA menu, join and leave move the player into or
 * out of a free-for-all through the duel manager, and admin subcommands create FFAs, set spawns
 * and manage FFA kits through the kit manager. FFAs and FFA kits are separate named records linked
 * by setFfaKit, so a kit is made first and then assigned to an FFA by name.
 */
package com.valderia.udffa.command;

import com.valderia.udffa.UDFFAPlugin;
import com.valderia.udffa.game.DuelManager;

import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class FfaCommand implements CommandExecutor, TabCompleter {
    private final UDFFAPlugin plugin;
    private final DuelManager games;

    public FfaCommand(UDFFAPlugin plugin, DuelManager games) {
        this.plugin = plugin;
        this.games = games;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Players only.");
            return true;
        }
        if (args.length == 0) {
            plugin.getMenuManager().openFfa(player);
            return true;
        }
        // Root-locale lower case makes /ffa JOIN match without depending on the server's locale.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "join" -> {
                if (!player.hasPermission("udffa.ffa")) { player.sendMessage("§cNo permission."); return true; }
                // Without a name, join falls back to the only FFA when exactly one exists; e.g.
                // modes [arena] joins arena, while zero or two modes leave the name empty and
                // print the usage.
                String name = args.length >= 2 ? args[1] : games.getFfaModes().size() == 1 ? games.getFfaModes().getFirst() : "";
                if (name.isEmpty()) player.sendMessage("§eUsage: /ffa join <name>");
                else if (games.joinFfa(player, name)) player.sendMessage("§aYou joined FFA: §f" + name);
                else player.sendMessage("§cThat FFA has no kit/spawn, or you are already in a game.");
            }
            // Unlike join, leave has no permission check.
            case "leave" -> { if (games.leaveFfa(player)) player.sendMessage("§aYou left FFA."); else player.sendMessage("§cYou are not in FFA."); }
            case "create" -> { if (!admin(player, args, 2, "/ffa create <name>")) return true; if (games.createFfa(args[1], player.getLocation())) player.sendMessage("§aFFA created: §f" + args[1]); else player.sendMessage("§cAn FFA with that name already exists."); }
            case "setspawn" -> { if (!admin(player, args, 2, "/ffa setspawn <name>")) return true; if (games.setFfaSpawn(args[1], player.getLocation())) player.sendMessage("§aFFA spawn set: §f" + args[1]); else player.sendMessage("§cFFA not found. Create it first."); }
            // The new kit is saved, and assigned to the FFA of the same name when one exists.
            case "kitcreate" -> { if (!admin(player, args, 2, "/ffa kitcreate <name>")) return true; if (plugin.getKitManager().createFfa(args[1], player)) player.sendMessage(games.setFfaKit(args[1], args[1]) ? "§aFFA kit created and assigned: §f" + args[1] : "§aFFA kit created: §f" + args[1]); else player.sendMessage("§cCould not save that FFA kit."); }
            case "kitset" -> {
                // Argument count is checked before permission, so a non-admin sees No permission
                // only for a well-formed command.
                if (args.length != 2 && args.length != 3) { player.sendMessage("§eUsage: /ffa kitset <ffa-name> [kit-name]"); return true; }
                if (!player.hasPermission("udffa.admin")) { player.sendMessage("§cNo permission."); return true; }
                // With two words the FFA name doubles as the kit name, e.g. /ffa kitset main
                // assigns kit main to FFA main.
                String kitName = args.length == 3 ? args[2] : args[1];
                if (games.setFfaKit(args[1], kitName)) player.sendMessage("§aAssigned FFA kit §f" + kitName + " §ato §f" + args[1]);
                else player.sendMessage("§cThe FFA or FFA kit was not found.");
            }
            case "delkit" -> { if (!admin(player, args, 2, "/ffa delkit <name>")) return true; if (plugin.getKitManager().deleteFfa(args[1])) player.sendMessage("§aFFA kit deleted: §f" + args[1]); else player.sendMessage("§cFFA kit not found."); }
            case "editkit" -> { if (!admin(player, args, 2, "/ffa editkit <name>")) return true; if (!plugin.getKitManager().openFfaEditor(player, args[1])) player.sendMessage("§cFFA kit not found."); }
            // The fourth word is only echoed in the follow-up kitset hint; the copy uses just the
            // duel kit and the new FFA kit names.
            case "kitcopy" -> { if (!admin(player, args, 4, "/ffa kitcopy <duelkit> <kitname> <dedicated-ffa>")) return true; if (plugin.getKitManager().copyToFfa(args[1], args[2])) player.sendMessage("§aCopied duel kit §f" + args[1] + " §ato FFA kit §f" + args[2] + "§a. Use /ffa kitset " + args[3] + " " + args[2]); else player.sendMessage("§cDuel kit not found."); }
            case "delspawn" -> { if (!admin(player, args, 2, "/ffa delspawn <name>")) return true; if (games.deleteFfaSpawn(args[1])) player.sendMessage("§aFFA spawn deleted: §f" + args[1]); else player.sendMessage("§cFFA not found."); }
            case "delete" -> { if (!admin(player, args, 2, "/ffa delete <name>")) return true; if (games.deleteFfa(args[1])) player.sendMessage("§aFFA deleted: §f" + args[1]); else player.sendMessage("§cFFA not found."); }
            default -> player.sendMessage("§e/ffa <join|leave|create|setspawn|kitcreate|kitset|delkit|editkit|kitcopy|delspawn|delete>");
        }
        return true;
    }

    /**
     * Returns true only with udffa.admin and the exact argument count; otherwise it prints the
     * usage line, which is also what a player without permission sees, and the caller returns.
     */
    private boolean admin(Player player, String[] args, int length, String usage) {
        if (player.hasPermission("udffa.admin") && args.length == length) return true;
        player.sendMessage("§eUsage: " + usage);
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1) return List.of("join", "leave", "create", "setspawn", "kitcreate", "kitset", "delkit", "editkit", "kitcopy", "delspawn", "delete");
        // Second-word suggestions depend on whether the subcommand takes an FFA name, an FFA kit
        // name or, for kitcopy, a duel kit name.
        if (args.length == 2 && List.of("join", "setspawn", "delspawn", "delete").contains(args[0].toLowerCase())) return games.getFfaModes();
        if (args.length == 2 && List.of("delkit", "editkit").contains(args[0].toLowerCase())) return plugin.getKitManager().getFfaKitNames();
        if (args.length == 2 && args[0].equalsIgnoreCase("kitset")) return games.getFfaModes();
        if (args.length == 2 && args[0].equalsIgnoreCase("kitcopy")) return plugin.getKitManager().getKitNames();
        // Later words follow each command's order: kitset takes an FFA kit third, kitcopy takes an
        // FFA kit name third and an FFA fourth.
        if (args.length == 3 && args[0].equalsIgnoreCase("kitset")) return plugin.getKitManager().getFfaKitNames();
        if (args.length == 3 && args[0].equalsIgnoreCase("kitcopy")) return plugin.getKitManager().getFfaKitNames();
        if (args.length == 4 && args[0].equalsIgnoreCase("kitcopy")) return games.getFfaModes();
        return List.of();
    }
}
