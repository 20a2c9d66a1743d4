/*
 * Gives an operator a golden axe tagged in its persistent data, so the region tool can be
 * recognised by AXE_KEY rather than by name or material. The chat hint tells the player to mark
 * two corners with left and right click, then save them with /duel setarena.
 */
package com.valderia.udffa.command;

import com.valderia.udffa.UDFFAPlugin;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class DuelsAxeCommand implements CommandExecutor {
    /**
     * Public so other code can test items for this tag; the stored byte 1 only marks presence.
     */
    public static final NamespacedKey AXE_KEY = new NamespacedKey("udffa", "duels_axe");
    private final UDFFAPlugin plugin;

    public DuelsAxeCommand(UDFFAPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Players only.");
            return true;
        }
        if (!player.isOp()) {
            player.sendMessage("§cOnly OP players can use the Duels Axe.");
            return true;
        }
        ItemStack axe = new ItemStack(Material.GOLDEN_AXE);
        ItemMeta meta = axe.getItemMeta();
        meta.setDisplayName("§6\u1d05\u1d1c\u1d07\u029f\ua731 \u1d00x\u1d07");
        meta.getPersistentDataContainer().set(AXE_KEY, PersistentDataType.BYTE, (byte) 1);
        axe.setItemMeta(meta);
        player.getInventory().addItem(axe);
        player.sendMessage("§aʟᴇꜰᴛ-ᴄʟɪᴄᴋ ᴘᴏɪɴᴛ 1, ʀɪɢʜᴛ-ᴄʟɪᴄᴋ ᴘᴏɪɴᴛ 2. Then use /duel setarena <name>.");
        return true;
    }
}
