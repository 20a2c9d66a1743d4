/*
 * Handles several kit commands in one executor, choosing the branch by `command.getName()` rather
 * than the typed label. `/kiteditor` is open to every player. All other commands here require op.
 * `/kit set duel <kit> <arena>` goes to the duel manager, and create, edit and delete take one
 * name and go through `KitManager`. Tab completion follows the same branching by command name.
 */
package com.valderia.udffa.command;

import com.valderia.udffa.UDFFAPlugin;
import com.valderia.udffa.game.KitManager;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class KitCommand implements CommandExecutor, TabCompleter {
    /**
     * `kits` is fetched once when the executor is built, so the plugin's kit manager must exist
     * before this constructor runs. `plugin` is kept so the duel manager is looked up on each
     * call.
     */
    private final KitManager kits; private final UDFFAPlugin plugin;
    public KitCommand(UDFFAPlugin plugin) { this.plugin = plugin; this.kits = plugin.getKitManager(); }

    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) { sender.sendMessage("Players only."); return true; }
        // Checked before the op gate so non-op players can reach their personal editor. A false
        // result from `openPersonalEditor` is reported with the usage text.
        if (command.getName().equalsIgnoreCase("kiteditor")) { if (args.length != 1 || !kits.openPersonalEditor(player, args[0])) player.sendMessage("§eUsage: /kiteditor <kit>"); return true; }
        if (!player.isOp()) { player.sendMessage("§cOnly OP players can manage kits."); return true; }
        // Only the exact four-argument form matches. Any other `/kit` input falls through to the
        // one-name check and then to the switch default.
        if (command.getName().equalsIgnoreCase("kit") && args.length == 4 && args[0].equalsIgnoreCase("set") && args[1].equalsIgnoreCase("duel")) {
            if (plugin.getDuelManager().setKitArena(args[2], args[3])) player.sendMessage("§aKit §f" + args[2] + " §ais now assigned to arena §f" + args[3] + "§a.");
            else player.sendMessage("§cThat duel kit or arena does not exist.");
            return true;
        }
        // Rejects a name only when it has no letter, digit, underscore or hyphen at all: "!!"
        // strips to empty and fails. "a!" passes, and the raw argument, including "!", is used as
        // the kit name.
        if (args.length != 1 || args[0].replaceAll("[^A-Za-z0-9_-]", "").isEmpty()) { player.sendMessage("§eUsage: /" + label + " <name>"); return true; }
        String kitName = args[0];
        switch (command.getName().toLowerCase()) {
            case "createkit", "kitcreate" -> { if (kits.create(kitName, player)) player.sendMessage("§aᴋɪᴛ ᴄʀᴇᴀᴛᴇᴅ: §f" + kitName); else player.sendMessage("§cᴄᴏᴜʟᴅ ɴᴏᴛ ꜱᴀᴠᴇ ᴛʜᴇ ᴋɪᴛ."); }
            case "editkit" -> { if (!kits.openEditor(player, kitName)) player.sendMessage("§cᴋɪᴛ ɴᴏᴛ ꜰᴏᴜɴᴅ."); }
            case "deletekit" -> { if (kits.delete(kitName)) player.sendMessage("§aᴋɪᴛ ᴅᴇʟᴇᴛᴇᴅ: §f" + kitName); else player.sendMessage("§cᴋɪᴛ ɴᴏᴛ ꜰᴏᴜɴᴅ."); }
            // Returning false makes Bukkit show the command's configured usage message.
            default -> { return false; }
        }
        return true;
    }

    @Override public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("kiteditor")) return args.length == 1 ? kits.getKitNames() : List.of();
        if (command.getName().equalsIgnoreCase("kit")) {
            if (args.length == 1) return List.of("set");
            if (args.length == 2) return List.of("duel");
            if (args.length == 3) return kits.getKitNames();
            if (args.length == 4) return plugin.getDuelManager().getDuelArenas();
            return List.of();
        }
        if (args.length != 1) return List.of();
        // Create commands get a placeholder suggestion because a new name is not yet a kit. The
        // other commands suggest existing kit names.
        return command.getName().equalsIgnoreCase("createkit") || command.getName().equalsIgnoreCase("kitcreate") ? List.of("example-kit") : kits.getKitNames();
    }
}
