/*
 * Shows a 27-slot chest menu of three per-player toggles and flips one when it is clicked.
 * `onCommand` builds the menu from `SettingsManager`'s current values for that player. `onClick`
 * runs as a registered listener, recognizes the menu by its `SettingsHolder`, and maps the clicked
 * raw slot back to a setting key. The slot-to-key pairs are written separately in both methods, so
 * slots 11, 13 and 15 must be changed in both places together.
 */
package com.valderia.udffa.command;

import com.valderia.udffa.UDFFAPlugin;
import com.valderia.udffa.game.SettingsManager;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class SettingsCommand implements CommandExecutor, Listener {
    private final SettingsManager settings;

    /**
     * The plugin argument is accepted but not stored.
     */
    public SettingsCommand(UDFFAPlugin plugin, SettingsManager settings) {
        this.settings = settings;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Players only.");
            return true;
        }
        // A fresh `SettingsHolder` marks this inventory, so `onClick` can recognize it by type
        // instead of comparing titles.
        Inventory inventory = Bukkit.createInventory(new SettingsHolder(), 27, ChatColor.DARK_GRAY + "Settings");
        // Filling comes first so the three setting items placed next overwrite the panes in their
        // slots.
        fill(inventory);
        inventory.setItem(11, settingItem(Material.IRON_SWORD, "Duel Requests", "duel-requests", player));
        inventory.setItem(13, settingItem(Material.NOTE_BLOCK, "Duel Sounds", "duel-sounds", player));
        inventory.setItem(15, settingItem(Material.GOLDEN_SWORD, "Killstreak Broadcasts", "killstreak-broadcasts", player));
        player.openInventory(inventory);
        return true;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof SettingsHolder) || !(event.getWhoClicked() instanceof Player player)) return;
        // Every click while this menu is open is cancelled, including clicks in the player's own
        // inventory, so nothing can be moved. Those bottom-inventory clicks have raw slots of 27
        // or more and map to no key.
        event.setCancelled(true);
        String key = switch (event.getRawSlot()) {
            case 11 -> "duel-requests";
            case 13 -> "duel-sounds";
            case 15 -> "killstreak-broadcasts";
            default -> null;
        };
        if (key == null) return;
        // `toggle` returns the new state, which picks the message. Closing the menu means the next
        // `/settings` rebuilds it with the updated icons.
        boolean enabled = settings.toggle(player, key);
        player.sendMessage(ChatColor.GREEN + key + (enabled ? " enabled." : " disabled."));
        player.closeInventory();
    }

    private ItemStack settingItem(Material material, String name, String key, Player player) {
        boolean enabled = settings.isEnabled(player, key);
        // A disabled setting shows gray dye instead of its own icon, so its state is visible
        // without reading the lore.
        ItemStack item = new ItemStack(enabled ? material : Material.GRAY_DYE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.YELLOW + name);
        meta.setLore(List.of(ChatColor.GRAY + "Status: " + (enabled ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF"), ChatColor.GRAY + "Click to toggle"));
        item.setItemMeta(meta);
        return item;
    }

    private void fill(Inventory inventory) {
        ItemStack item = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(" ");
        item.setItemMeta(meta);
        for (int i = 0; i < inventory.getSize(); i++) inventory.setItem(i, item);
    }

    /**
     * `getInventory` returns null because this holder is used only as a type marker for `onClick`.
     */
    private static final class SettingsHolder implements InventoryHolder {
        @Override public Inventory getInventory() { return null; }
    }
}
