/*
 * Builds the 18-slot chest menus for choosing an FFA mode or a duel kit, filling them from the
 * plugin config and from live counts in DuelManager. It turns clicks into join or queue calls.
 * open tags each inventory with a MenuHolder that carries the menu type. handleClick relies on
 * that holder and rebuilds the same entry list, so a slot maps back to its shown entry only while
 * the list's order and contents stay the same between opening and clicking.
 */
package com.valderia.udffa.game;

import com.valderia.udffa.UDFFAPlugin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class GameModeMenuManager {
    public enum MenuType { FFA, DUEL }
    /**
     * Marks inventories created here and records which menu they show; getInventory returns null,
     * so the holder serves only as a tag for click handling.
     */
    public static final class MenuHolder implements InventoryHolder {
        private final MenuType type;
        private MenuHolder(MenuType type) { this.type = type; }
        public Inventory getInventory() { return null; }
    }

    private final UDFFAPlugin plugin;
    private final DuelManager games;
    public GameModeMenuManager(UDFFAPlugin plugin, DuelManager games) { this.plugin=plugin; this.games=games; }
    public void openFfa(Player player) { open(player, MenuType.FFA); }
    public void openDuel(Player player) { open(player, MenuType.DUEL); }

    private void open(Player player, MenuType type) {
        FileConfiguration c=plugin.getConfig(); String base="menus."+type.name().toLowerCase();
        // The title falls back to a per-type default, and & colour codes are translated.
        Inventory inv=Bukkit.createInventory(new MenuHolder(type), 18, colour(c.getString(base+".title", type==MenuType.FFA?"&0FFA Modes":"&0Duel Arenas")));
        // Every slot is filled first, so positions without an entry show the blank-named filler.
        fill(inv, material(c.getString(base+".filler-material","BLACK_STAINED_GLASS_PANE")), " ");
        // FFA lists only modes that have a kit, while duel lists every kit name; handleClick
        // builds the same list.
        List<String> entries = type==MenuType.FFA ? games.getFfaModes().stream().filter(games::hasFfaKit).toList() : plugin.getKitManager().getKitNames();
        // At most 18 entries are placed, in slots 0 to 17 in list order.
        for(int i=0;i<Math.min(18,entries.size());i++){
            // In the FFA menu, %mode% shows the mode's kit and %arena% the mode name; in the duel
            // menu both show the kit name.
            String entry=entries.get(i); String mode = type==MenuType.FFA ? games.getFfaKit(entry) : entry;
            String itemPath = type==MenuType.FFA ? "ffa.modes."+entry+".menu." : base+".kits."+entry+".";
            // The material comes from the entry path, then the menu-wide mode-material, then a
            // sword; an unknown name becomes STONE.
            Material material=material(c.getString(itemPath+"material", c.getString(base+".mode-material", type==MenuType.FFA?"IRON_SWORD":"DIAMOND_SWORD")));
            ItemStack item=new ItemStack(material); ItemMeta meta=item.getItemMeta();
            meta.setDisplayName(colour(c.getString(itemPath+"name","&e%mode%").replace("%mode%", mode).replace("%arena%", entry)));
            // Entry lore takes priority, and an empty list falls back to the menu-wide mode-lore.
            List<String> configured=c.getStringList(itemPath+"lore"); if(configured.isEmpty())configured=c.getStringList(base+".mode-lore");
            List<String> lore=new ArrayList<>();
            // In FFA menus, any lore line containing %queue% is dropped entirely.
            for(String line:configured) { if (type==MenuType.FFA && line.contains("%queue%")) continue; lore.add(colour(line.replace("%mode%",mode).replace("%arena%",entry)
                    .replace("%playing%", String.valueOf(type==MenuType.FFA ? games.getFfaPlaying(entry) : games.getDuelPlayingKit(entry)))
                    .replace("%queue%", String.valueOf(type==MenuType.FFA ? games.getFfaQueued(entry) : games.getDuelQueued(entry)))));
            }
            meta.setLore(lore); item.setItemMeta(meta); inv.setItem(i,item);
        }
        // Slot 17 is overwritten with the leave-queue button, replacing any entry placed there.
        if(type==MenuType.DUEL){
            ItemStack cancel=new ItemStack(Material.RED_DYE); ItemMeta meta=cancel.getItemMeta();
            meta.setDisplayName(colour("&c✕ Leave Queue")); meta.setLore(List.of(colour("&7Click to leave your current queue."))); cancel.setItemMeta(meta); inv.setItem(17,cancel);
        }
        player.openInventory(inv);
    }

    public void handleClick(Player player, MenuHolder holder, int slot) {
        // Slot 17 in a duel menu is handled before entry lookup, so it always means leave queue.
        if (holder.type==MenuType.DUEL && slot==17){ if(games.leaveQueue(player))player.sendMessage("§7Left the duel queue."); else player.sendMessage("§7You are not queued."); player.closeInventory(); return; }
        List<String> entries = holder.type==MenuType.FFA ? games.getFfaModes().stream().filter(games::hasFfaKit).toList() : plugin.getKitManager().getKitNames();
        // Clicks outside the entry range, such as on filler, are ignored without closing the menu.
        if(slot<0||slot>=entries.size())return; String entry=entries.get(slot);
        if(holder.type==MenuType.FFA){
            if(games.joinFfa(player,entry))player.sendMessage("§aYou joined FFA: §f"+entry); else player.sendMessage("§cYou are already in a game.");
        } else {
            DuelManager.QueueResult result=games.queue(player,entry);
            if(result==DuelManager.QueueResult.QUEUED)player.sendMessage("§aQueued for §f"+entry+"§a. Click again to leave.");
            else if(result==DuelManager.QueueResult.LEFT_QUEUE)player.sendMessage("§7Left the duel queue.");
            else if(result==DuelManager.QueueResult.MATCHED)player.sendMessage("§aMatch found!");
            else if(result==DuelManager.QueueResult.NO_KIT)player.sendMessage("§cNo valid kit is configured for this duel arena.");
            else if(result==DuelManager.QueueResult.ALL_ARENAS_FULL)player.sendMessage("§cAll duel arenas are full. Please wait.");
            else player.sendMessage("§cThat duel arena is unavailable.");
        }
        player.closeInventory();
    }
    /**
     * One ItemStack instance is set into every slot.
     */
    private void fill(Inventory inv, Material material, String name){ ItemStack it=new ItemStack(material); ItemMeta meta=it.getItemMeta(); meta.setDisplayName(name); it.setItemMeta(meta); for(int i=0;i<inv.getSize();i++)inv.setItem(i,it); }
    /**
     * Names are upper-cased, and any failure, including a name that matches no Material, yields
     * STONE.
     */
    private Material material(String name){ try{return Material.valueOf(name.toUpperCase());}catch(Exception ignored){return Material.STONE;}}
    private String colour(String text){return ChatColor.translateAlternateColorCodes('&',text);}
}
