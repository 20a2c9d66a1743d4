/*
 * Player-only setup command. With no arguments or "help" it prints a fixed reference list that
 * also covers commands handled elsewhere. "setitem" writes the menu icon material for a duel kit
 * or an FFA mode into the config. The location subcommands store the player's current position
 * under a fixed config path. Each change is written out immediately with `saveConfig`. Tab
 * completion follows the same argument positions and ends with item names filtered by the typed
 * prefix.
 */
package com.valderia.udffa.command;

import com.valderia.udffa.UDFFAPlugin;
import com.valderia.udffa.game.LocationStore;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class UDFFACommand implements CommandExecutor, TabCompleter {
    private final UDFFAPlugin plugin;
    public UDFFACommand(UDFFAPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) { sender.sendMessage("Players only."); return true; }
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            player.sendMessage("§6§lUDFFA Setup");
            player.sendMessage("§e/udffa setitem duel <kit> <item> §7- change one duel kit icon");
            player.sendMessage("§e/udffa setitem ffa <mode> <item> §7- change one FFA icon");
            player.sendMessage("§e/udffa setlobby §7- set return lobby");
            player.sendMessage("§e/duel <player> <kit> [arena] §7| /duel accept §7| /duel deny");
            player.sendMessage("§e/duel create <name> §7| setspawn <name> §7| setarena <name> §7| delete <name>");
            player.sendMessage("§e/duelsaxe §7| /kit set duel <kit> <arena>");
            player.sendMessage("§e/ffa §7| join <name> §7| leave §7| create <name> §7| setspawn <name>");
            player.sendMessage("§e/ffa delete <name> §7| delspawn <name> §7| kitcreate <name> §7| kitset <ffa> <kit>");
            player.sendMessage("§e/ffa delkit <name> §7| editkit <name> §7| kitcopy <duelkit> <kitname> <ffa>");
            player.sendMessage("§e/createkit <name> §7| /kitcreate <name> §7| /deletekit <name> §7| /editkit <name>");
            player.sendMessage("§e/settings §7| /elo give <player> <amount>");
            player.sendMessage("§e/maintenance on|off §7| whitelist <player> §7| unwhitelist <player>");
            return true;
        }
        if (args[0].equalsIgnoreCase("setitem")) {
            if (args.length != 4 || (!args[1].equalsIgnoreCase("ffa") && !args[1].equalsIgnoreCase("duel"))) {
                player.sendMessage("§eUsage: /udffa setitem <ffa|duel> <mode-or-kit> <item>");
                return true;
            }
            String type = args[1].toLowerCase();
            // The target is lowercased before both the existence check and the config path, so
            // "Sword" is looked up and stored as "sword".
            String target = args[2].toLowerCase();
            boolean exists = type.equals("duel") ? plugin.getKitManager().exists(target) : plugin.getDuelManager().getFfaModes().contains(target);
            if (!exists) { player.sendMessage("§cThat " + (type.equals("duel") ? "kit" : "FFA mode") + " does not exist."); return true; }
            // `matchMaterial` accepts names such as "diamond_sword". Materials with no item form,
            // and air, are rejected because they cannot be shown as menu icons.
            Material material = Material.matchMaterial(args[3]);
            if (material == null || !material.isItem() || material.isAir()) { player.sendMessage("§cThat is not a valid Minecraft item."); return true; }
            // For example, duel kit "sword" writes "menus.duel.kits.sword.material", and FFA mode
            // "classic" writes "ffa.modes.classic.menu.material".
            String path = type.equals("duel") ? "menus.duel.kits." + target + ".material" : "ffa.modes." + target + ".menu.material";
            // The enum constant name is stored, such as "DIAMOND_SWORD", whatever case the player
            // typed.
            plugin.getConfig().set(path, material.name());
            plugin.saveConfig();
            player.sendMessage("§aIcon for §f" + target + " §aset to §f" + material.name());
            return true;
        }
        // Each location subcommand maps to one fixed config path. Any other word gives null and
        // the unknown-command reply.
        String path = switch (args[0].toLowerCase()) {
            case "setlobby" -> "lobby"; case "setffa" -> "ffa.spawn";
            case "setduel1" -> "arenas.duel.spawn-one"; case "setduel2" -> "arenas.duel.spawn-two";
            default -> null;
        };
        if (path == null) { player.sendMessage("§cUnknown setup command. Use /udffa help"); return true; }
        // `LocationStore.save` writes the player's full current location under the chosen path,
        // replacing any earlier value there.
        LocationStore.save(plugin.getConfig(), path, player.getLocation()); plugin.saveConfig();
        player.sendMessage("§aSaved " + args[0].toLowerCase() + " at your location.");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1) return List.of("help", "setlobby", "setffa", "setduel1", "setduel2", "setitem");
        if (args.length == 2 && args[0].equalsIgnoreCase("setitem")) return List.of("ffa", "duel");
        if (args.length == 3 && args[0].equalsIgnoreCase("setitem")) {
            if (args[1].equalsIgnoreCase("duel")) return plugin.getKitManager().getKitNames();
            if (args[1].equalsIgnoreCase("ffa")) return plugin.getDuelManager().getFfaModes();
        }
        if (args.length == 4 && args[0].equalsIgnoreCase("setitem")) {
            // The prefix and the material names are both lowercased, so typing "DIA" still matches
            // "diamond_sword". Every material is scanned on each completion request.
            String prefix = args[3].toLowerCase();
            return Arrays.stream(Material.values()).filter(Material::isItem).filter(m -> !m.isAir())
                    .map(m -> m.name().toLowerCase()).filter(name -> name.startsWith(prefix)).toList();
        }
        return List.of();
    }
}
