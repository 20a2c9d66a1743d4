/*
 * Lets a player leave FFA or a duel with `/leave <duel|ffa>`, matched case-insensitively. The work
 * is handed to the duel manager, whose boolean result chooses between the success message and the
 * "not in" message. Console senders are refused, and any other argument count or keyword prints
 * the usage line.
 */
package com.valderia.udffa.command;

import com.valderia.udffa.UDFFAPlugin;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class LeaveCommand implements CommandExecutor, TabCompleter {
    private final UDFFAPlugin plugin;

    public LeaveCommand(UDFFAPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Players only.");
            return true;
        }
        if (args.length != 1) {
            player.sendMessage("§eUsage: /leave <duel|ffa>");
            return true;
        }
        if (args[0].equalsIgnoreCase("ffa")) {
            if (plugin.getDuelManager().leaveFfa(player)) player.sendMessage("§aYou left FFA.");
            else player.sendMessage("§cYou are not in FFA.");
            return true;
        }
        if (args[0].equalsIgnoreCase("duel")) {
            if (plugin.getDuelManager().leaveDuel(player)) player.sendMessage("§aYou left the duel.");
            else player.sendMessage("§cYou are not in a duel.");
            return true;
        }
        player.sendMessage("§eUsage: /leave <duel|ffa>");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Offers both modes only while the first argument is typed. There are no suggestions after
        // that.
        return args.length == 1 ? List.of("duel", "ffa") : List.of();
    }
}
