/*
 * Admin command that turns maintenance mode on or off and edits its whitelist through
 * `MaintenanceManager`. Subcommands are matched by exact argument count and keyword, so "on extra"
 * or "whitelist" with no name falls through to the usage line. Tab completion suggests the
 * subcommands first, then the current whitelist entries for both whitelist actions.
 */
package com.valderia.udffa.command;

import com.valderia.udffa.game.MaintenanceManager;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class MaintenanceCommand implements CommandExecutor, TabCompleter {
    private final MaintenanceManager maintenance;

    public MaintenanceCommand(MaintenanceManager maintenance) {
        this.maintenance = maintenance;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console senders fail the `Player` check and get the same no-permission message as
        // players who lack `udffa.maintenance.admin`.
        if (!(sender instanceof Player player) || !player.hasPermission("udffa.maintenance.admin")) {
            sender.sendMessage("§cNo permission.");
            return true;
        }
        if (args.length == 1 && args[0].equalsIgnoreCase("on")) {
            maintenance.setEnabled(true);
            player.sendMessage("§eMaintenance mode enabled.");
            return true;
        }
        if (args.length == 1 && args[0].equalsIgnoreCase("off")) {
            maintenance.setEnabled(false);
            player.sendMessage("§aMaintenance mode disabled.");
            return true;
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("whitelist")) {
            // The name is passed exactly as typed, with no check that such a player exists. A
            // false result from `add` is reported as "Already whitelisted".
            if (maintenance.add(args[1])) player.sendMessage("§aWhitelisted: §f" + args[1]);
            else player.sendMessage("§eAlready whitelisted.");
            return true;
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("unwhitelist")) {
            // A false result from `remove` is reported as "Not whitelisted".
            if (maintenance.remove(args[1])) player.sendMessage("§aRemoved from whitelist: §f" + args[1]);
            else player.sendMessage("§eNot whitelisted.");
            return true;
        }
        player.sendMessage("§e/maintenance <on|off|whitelist|unwhitelist> [player]");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1) return List.of("on", "off", "whitelist", "unwhitelist");
        // Both add and remove get the existing whitelist as suggestions, although names being
        // added usually are not on it yet.
        if (args.length == 2 && (args[0].equalsIgnoreCase("whitelist") || args[0].equalsIgnoreCase("unwhitelist")))
            return maintenance.getWhitelist();
        return List.of();
    }
}
