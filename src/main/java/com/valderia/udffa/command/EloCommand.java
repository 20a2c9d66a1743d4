/*
 * Lets an operator who also holds udffa.admin add Elo to an online player with /elo give <player>
 * <amount>, validating each argument in turn and reporting the new total from the Elo manager to
 * both players.
 */
package com.valderia.udffa.command;

import com.valderia.udffa.UDFFAPlugin;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class EloCommand implements CommandExecutor, TabCompleter {
    private final UDFFAPlugin plugin;

    public EloCommand(UDFFAPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The pattern variable player is usable after this check because the branch returns
        // whenever the sender is not a Player; the sender also needs both the admin permission and
        // operator status.
        if (!sender.hasPermission("udffa.admin") || !(sender instanceof Player player) || !player.isOp()) {
            sender.sendMessage("§cNo permission.");
            return true;
        }
        if (args.length != 3 || !args[0].equalsIgnoreCase("give")) {
            player.sendMessage("§eUsage: /elo give <player> <amount>");
            return true;
        }
        Player target = player.getServer().getPlayerExact(args[1]);
        if (target == null) {
            player.sendMessage("§cThat player is not online.");
            return true;
        }
        int amount;
        try {
            // Text such as abc, 12.5 or a number beyond int range fails parsing, and zero or
            // negative amounts are refused next, so only positive additions reach addElo.
            amount = Integer.parseInt(args[2]);
        } catch (NumberFormatException exception) {
            player.sendMessage("§cAmount must be a whole number.");
            return true;
        }
        if (amount <= 0) {
            player.sendMessage("§cAmount must be greater than zero.");
            return true;
        }
        int total = plugin.getEloManager().addElo(target, amount);
        player.sendMessage("§aɢᴀᴠᴇ §f" + target.getName() + " §a" + amount + " ᴇʟᴏ. §7(§f" + total + "§7)");
        target.sendMessage("§a+" + amount + " ᴇʟᴏ §7(§f" + total + "§7)");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1) return List.of("give");
        if (args.length == 2) return sender.getServer().getOnlinePlayers().stream().map(Player::getName).toList();
        return List.of();
    }
}
