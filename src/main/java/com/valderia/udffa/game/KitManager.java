/*
 * Saves, loads and applies inventory kits as YAML files, one file per kit, in three data folders:
 * shared kits, FFA kits and per-player copies of shared kits. Each file holds the player's storage
 * contents under contents, the armor slots under armor and one offhand item. The editors open a
 * 54-slot chest that mirrors that layout, with a confirm pane in slot 45, and the save*Editor
 * methods read the same slots back. File names come from key(), so names that differ only in case
 * or punctuation map to the same file. A player's personal copy can only be edited or applied
 * while the shared kit file exists.
 */
package com.valderia.udffa.game;

import com.valderia.udffa.UDFFAPlugin;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Stores kits as YAML files: shared kits in kits/, FFA kits in ffa-kits/
 * and per-player copies in player-kits/.
 */
public final class KitManager {

    /**
     * Editor layout: slots 0–35 hold storage contents, 36–39 armor and 40 the offhand item, while
     * 45 holds the confirm pane and is public so it can be read outside this class.
     */
    private static final int ARMOR_START  = 36;
    private static final int OFFHAND_SLOT = 40;
    public static final int CONFIRM_SLOT  = 45;

    private final UDFFAPlugin plugin;
    private final File kitFolder;
    private final File ffaKitFolder;
    private final File personalKitFolder;

    /**
     * Creates any missing kit folders before migrating, because migration writes into the shared
     * folder.
     */
    public KitManager(UDFFAPlugin plugin) {
        this.plugin    = plugin;
        kitFolder      = new File(plugin.getDataFolder(), "kits");
        ffaKitFolder   = new File(plugin.getDataFolder(), "ffa-kits");
        personalKitFolder = new File(plugin.getDataFolder(), "player-kits");
        if (!kitFolder.exists()) kitFolder.mkdirs();
        if (!ffaKitFolder.exists()) ffaKitFolder.mkdirs();
        if (!personalKitFolder.exists()) personalKitFolder.mkdirs();
        migrateLegacyKits();
    }

    // -------------------------
    // kit crud
    // -------------------------

    public boolean exists(String name) { return kitFile(name).isFile(); }

    /**
     * Names come from file names, so they are the key() form rather than the name stored inside
     * the file; an unreadable folder yields an empty list.
     */
    public List<String> getKitNames() {
        File[] files = kitFolder.listFiles((dir, fileName) -> fileName.endsWith(".yml"));
        return files == null ? List.of() : Arrays.stream(files)
                .map(file -> file.getName().replaceFirst("\\.yml$", "")).toList();
    }

    /**
     * Snapshots the creator's current inventory; an existing kit with the same key is overwritten
     * rather than refused.
     */
    public boolean create(String name, Player creator) {
        YamlConfiguration config = new YamlConfiguration();
        config.set("name", name);
        config.set("contents", creator.getInventory().getStorageContents());
        config.set("armor",    creator.getInventory().getArmorContents());
        config.set("offhand",  creator.getInventory().getItemInOffHand());
        return save(config, name);
    }

    /**
     * Returns false when the kit is missing or the file cannot be removed; personal copies in
     * player-kits stay in place.
     */
    public boolean delete(String name) {
        return exists(name) && kitFile(name).delete();
    }

    // -------------------------
    // FFA kits
    // -------------------------

    public boolean existsFfa(String name) { return ffaKitFile(name).isFile(); }

    public List<String> getFfaKitNames() {
        File[] files = ffaKitFolder.listFiles((dir, fileName) -> fileName.endsWith(".yml"));
        return files == null ? List.of() : Arrays.stream(files)
                .map(file -> file.getName().replaceFirst("\\.yml$", "")).toList();
    }

    /**
     * Uses the same layout as create, but the file is written to the FFA folder.
     */
    public boolean createFfa(String name, Player creator) {
        return saveInventoryKit(new YamlConfiguration(), name, creator, true);
    }

    public boolean deleteFfa(String name) { return existsFfa(name) && ffaKitFile(name).delete(); }

    /**
     * Copies only the item sections under the target name; an existing FFA kit with that key is
     * overwritten.
     */
    public boolean copyToFfa(String source, String target) {
        if (!exists(source)) return false;
        YamlConfiguration src = YamlConfiguration.loadConfiguration(kitFile(source));
        YamlConfiguration dst = new YamlConfiguration();
        dst.set("name", target);
        dst.set("contents", src.getList("contents"));
        dst.set("armor", src.getList("armor"));
        dst.set("offhand", src.getItemStack("offhand"));
        return save(dst, target, true);
    }

    // -------------------------
    //  kit editor
    // -------------------------

    public boolean openEditor(Player admin, String name) {
        if (!exists(name)) return false;
        YamlConfiguration config = YamlConfiguration.loadConfiguration(kitFile(name));
        // The holder carries the sanitized key, not the typed name, so a later save targets the
        // same file.
        Inventory editor = Bukkit.createInventory(new KitEditorHolder(key(name), false), 54,
                ChatColor.DARK_GRAY + "ᴇᴅɪᴛ ᴋɪᴛ: " + name);
        // place cuts off lists longer than their section, so they cannot spill into the armor or
        // offhand slots.
        place(editor, loadItems(config, "contents"), 0, ARMOR_START);
        place(editor, loadItems(config, "armor"), ARMOR_START, 4);
        editor.setItem(OFFHAND_SLOT, config.getItemStack("offhand"));
        ItemStack confirm = new ItemStack(Material.GREEN_STAINED_GLASS_PANE);
        ItemMeta meta = confirm.getItemMeta();
        meta.setDisplayName(ChatColor.GREEN + "ᴄᴏɴꜰɪʀᴍ & ꜱᴀᴠᴇ");
        confirm.setItemMeta(meta);
        editor.setItem(CONFIRM_SLOT, confirm);
        admin.openInventory(editor);
        return true;
    }


    public boolean openPersonalEditor(Player player, String name) {
        // Requires the shared kit even when a personal copy exists, so removing the shared kit
        // also blocks editing personal copies.
        if (!exists(name)) return false;
        // Priority: player's already-saved personal kit, else fall back to the shared default as a template.
        File personalFile = personalFile(player.getUniqueId(), name);
        YamlConfiguration config = YamlConfiguration.loadConfiguration(
                personalFile.isFile() ? personalFile : kitFile(name));
        // Marked personal and non-FFA so the holder can be told apart from the admin editors.
        Inventory editor = Bukkit.createInventory(new KitEditorHolder(key(name), false, true), 54,
                ChatColor.DARK_GRAY + "Edit your kit: " + name);
        place(editor, loadItems(config, "contents"), 0, ARMOR_START);
        place(editor, loadItems(config, "armor"), ARMOR_START, 4);
        editor.setItem(OFFHAND_SLOT, config.getItemStack("offhand"));
        ItemStack confirm = new ItemStack(Material.GREEN_STAINED_GLASS_PANE);
        ItemMeta meta = confirm.getItemMeta();
        meta.setDisplayName(ChatColor.GREEN + "Confirm & Save");
        confirm.setItemMeta(meta);
        editor.setItem(CONFIRM_SLOT, confirm);
        player.openInventory(editor);
        return true;
    }

    public boolean openFfaEditor(Player admin, String name) {
        if (!existsFfa(name)) return false;
        YamlConfiguration config = YamlConfiguration.loadConfiguration(ffaKitFile(name));
        // Marked as FFA so the holder can be told apart from shared-kit editors.
        Inventory editor = Bukkit.createInventory(new KitEditorHolder(key(name), true), 54,
                ChatColor.DARK_GRAY + "Edit FFA kit: " + name);
        place(editor, loadItems(config, "contents"), 0, ARMOR_START);
        place(editor, loadItems(config, "armor"), ARMOR_START, 4);
        editor.setItem(OFFHAND_SLOT, config.getItemStack("offhand"));
        ItemStack confirm = new ItemStack(Material.GREEN_STAINED_GLASS_PANE);
        ItemMeta meta = confirm.getItemMeta();
        meta.setDisplayName(ChatColor.GREEN + "Confirm & Save");
        confirm.setItemMeta(meta);
        editor.setItem(CONFIRM_SLOT, confirm);
        admin.openInventory(editor);
        return true;
    }

    // -------------------------
    //  apply kit
    // -------------------------

    public boolean apply(Player player, String name) {
        if (!exists(name)) return false;
        // Use the player's personal copy if they have one; otherwise the shared default.
        File personalFile = personalFile(player.getUniqueId(), name);
        YamlConfiguration config = YamlConfiguration.loadConfiguration(
                personalFile.isFile() ? personalFile : kitFile(name));
        player.getInventory().clear();
        // fixed pads each array to the slot count the setter expects; a kit with 3 stored items
        // still sets all 36 storage slots, leaving 33 empty.
        player.getInventory().setStorageContents(fixed(loadItems(config, "contents"), ARMOR_START));
        player.getInventory().setArmorContents(fixed(loadItems(config, "armor"), 4));
        player.getInventory().setItemInOffHand(config.getItemStack("offhand"));
        return true;
    }

    /**
     * Uses only the armor, the offhand item and storage slot 0 as the main hand; the rest of
     * contents is ignored, and personal copies are never used for NPCs.
     */
    public boolean applyNpcKit(LivingEntity npc, String name) {
        if (!exists(name)) return false;
        YamlConfiguration config = YamlConfiguration.loadConfiguration(kitFile(name));
        npc.getEquipment().setArmorContents(fixed(loadItems(config, "armor"), 4));
        ItemStack[] contents = fixed(loadItems(config, "contents"), ARMOR_START);
        npc.getEquipment().setItemInMainHand(contents[0]);
        npc.getEquipment().setItemInOffHand(config.getItemStack("offhand"));
        return true;
    }

    // -------------------------
    //  save
    // -------------------------

    public void saveEditor(Inventory editor, String name) {
        // Loading the existing file first keeps its other keys, such as name, and replaces only
        // the item sections.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(kitFile(name));
        config.set("contents", copy(editor, 0, ARMOR_START));
        config.set("armor", copy(editor, ARMOR_START, 4));
        config.set("offhand", editor.getItem(OFFHAND_SLOT));
        save(config, name);
    }

    public void saveFfaEditor(Inventory editor, String name) {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(ffaKitFile(name));
        config.set("contents", copy(editor, 0, ARMOR_START));
        config.set("armor", copy(editor, ARMOR_START, 4));
        config.set("offhand", editor.getItem(OFFHAND_SLOT));
        save(config, name, true);
    }

    /** Saves a player's edited kit to their own personal copy of the given kit name. */
    public void savePersonalEditor(Player player, Inventory editor, String name) {
        // Starts from a fresh config, so the personal file holds exactly this kit and no keys from
        // the shared default.
        YamlConfiguration config = new YamlConfiguration();
        config.set("name", name);
        config.set("contents", copy(editor, 0, ARMOR_START));
        config.set("armor", copy(editor, ARMOR_START, 4));
        config.set("offhand", editor.getItem(OFFHAND_SLOT));
        try {
            // Uses the key()-sanitized filename, same as the rest of this class.
            config.save(personalFile(player.getUniqueId(), name));
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save personal kit: " + e.getMessage());
        }
    }

    /** Applies the FFA kit to a player. Returns false if the FFA kit does not exist. */
    public boolean applyFfa(Player player, String name) {
        if (!existsFfa(name)) return false;
        YamlConfiguration config = YamlConfiguration.loadConfiguration(ffaKitFile(name));
        player.getInventory().clear();
        player.getInventory().setStorageContents(fixed(loadItems(config, "contents"), ARMOR_START));
        player.getInventory().setArmorContents(fixed(loadItems(config, "armor"), 4));
        player.getInventory().setItemInOffHand(config.getItemStack("offhand"));
        // Pushes the new inventory to the client straight away.
        player.updateInventory();
        return true;
    }

    /**
     * Copies kits from a kits section of the main config into separate files. Kits whose file
     * already exists are skipped, so running again at each startup does not overwrite edits. The
     * config section itself is left as it is.
     */
    private void migrateLegacyKits() {
        if (plugin.getConfig().getConfigurationSection("kits") == null) return;
        for (String name : plugin.getConfig().getConfigurationSection("kits").getKeys(false)) {
            if (exists(name)) continue;
            YamlConfiguration config = new YamlConfiguration();
            String path = "kits." + name;
            config.set("name", name);
            config.set("contents", plugin.getConfig().getList(path + ".contents"));
            config.set("armor", plugin.getConfig().getList(path + ".armor"));
            config.set("offhand", plugin.getConfig().getItemStack(path + ".offhand"));
            save(config, name);
        }
    }

    private boolean save(YamlConfiguration config, String name) { return save(config, name, false); }

    /**
     * Save failures are logged and reported as false rather than thrown; the ffa flag picks the
     * folder.
     */
    private boolean save(YamlConfiguration config, String name, boolean ffa) {
        try {
            config.save(ffa ? ffaKitFile(name) : kitFile(name));
            return true;
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save kit " + name + ": " + e.getMessage());
            return false;
        }
    }

    private boolean saveInventoryKit(YamlConfiguration config, String name, Player creator, boolean ffa) {
        config.set("name", name);
        config.set("contents", creator.getInventory().getStorageContents());
        config.set("armor", creator.getInventory().getArmorContents());
        config.set("offhand", creator.getInventory().getItemInOffHand());
        return save(config, name, ffa);
    }

    /**
     * Entries that are not ItemStacks become null, which keeps slot positions aligned; a missing
     * list gives an empty array.
     */
    private ItemStack[] loadItems(YamlConfiguration config, String path) {
        List<?> raw = config.getList(path);
        if (raw == null) return new ItemStack[0];
        return raw.stream().map(item -> item instanceof ItemStack stack ? stack : null).toArray(ItemStack[]::new);
    }

    /**
     * Writes at most size items, starting at start; 40 items with size 36 fill slots 0–35 and drop
     * the last 4.
     */
    private void place(Inventory inv, ItemStack[] items, int start, int size) {
        for (int i = 0; i < Math.min(items.length, size); i++) inv.setItem(start + i, items[i]);
    }

    /**
     * Reads exactly size slots, with empty ones as null, so saved lists always have a fixed
     * length.
     */
    private ItemStack[] copy(Inventory inv, int start, int size) {
        ItemStack[] items = new ItemStack[size];
        for (int i = 0; i < size; i++) items[i] = inv.getItem(start + i);
        return items;
    }

    /**
     * Pads with nulls or truncates to size: a 3-item array becomes 36 long with 33 nulls, and a
     * 40-item array keeps its first 36.
     */
    private ItemStack[] fixed(ItemStack[] source, int size) {
        ItemStack[] result = new ItemStack[size];
        System.arraycopy(source, 0, result, 0, Math.min(source.length, size));
        return result;
    }

    private File kitFile(String name) { return new File(kitFolder, key(name) + ".yml"); }
    private File ffaKitFile(String name) { return new File(ffaKitFolder, key(name) + ".yml"); }

    /**
     * Creates the player's folder as a side effect, even when the caller only checks whether the
     * file exists.
     */
    private File personalFile(UUID uuid, String name) {
        File dir = new File(personalKitFolder, uuid.toString());
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, key(name) + ".yml");
    }

    /**
     * Lowercases and drops every character outside a-z, 0-9, underscore and hyphen, so "My Kit!"
     * becomes "mykit" and a file name cannot contain path separators.
     */
    private String key(String name) { return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", ""); }

    /** Inventory holder that tracks which kit is being edited. */
    public static final class KitEditorHolder implements InventoryHolder {
        /**
         * Callers in this class pass the key() form, not the original name.
         */
        private final String kitName;
        /**
         * Starts false and becomes true only through markSaved; nothing here resets it.
         */
        private boolean saved;
        private final boolean ffa;
        private final boolean personal;
        public KitEditorHolder(String kitName) { this(kitName, false); }
        public KitEditorHolder(String kitName, boolean ffa) { this(kitName, ffa, false); }
        public KitEditorHolder(String kitName, boolean ffa, boolean personal) {
            this.kitName = kitName; this.ffa = ffa; this.personal = personal;
        }
        public String kitName() { return kitName; }
        public boolean ffa() { return ffa; }
        public boolean personal() { return personal; }
        public boolean saved() { return saved; }
        public void markSaved() { saved = true; }
        @Override public Inventory getInventory() { return null; }
    }
}
