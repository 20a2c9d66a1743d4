// Stand-in for Paper's API (org.bukkit.inventory.ItemStack): a type, an amount and a meta.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }

    public int getAmount() { return amount; }

    /** A copy the caller may change; setItemMeta stores it back. Air has no meta. */
    public ItemMeta getItemMeta() { return type.isAir() ? null : meta == null ? new ItemMeta.Simple() : meta.clone(); }

    public boolean hasItemMeta() { return meta != null && !meta.equals(new ItemMeta.Simple()); }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    /** The form a configuration file stores: type, amount and the display name and lore of the meta. */
    public Map<String, Object> serialize() {
        // Writes no data-version key, and only the name and lore of the meta, whereas Bukkit's
        // form also stores a version and the full meta object.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        if (amount != 1) map.put("amount", amount);
        if (hasItemMeta()) {
            Map<String, Object> data = new LinkedHashMap<>();
            if (meta.hasDisplayName()) data.put("display-name", meta.getDisplayName());
            if (meta.hasLore()) data.put("lore", meta.getLore());
            map.put("meta", data);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> map) {
        ItemStack stack = new ItemStack(Material.valueOf(String.valueOf(map.get("type"))),
                map.get("amount") instanceof Number number ? number.intValue() : 1);
        if (map.get("meta") instanceof Map<?, ?> data) {
            ItemMeta itemMeta = stack.getItemMeta();
            if (data.get("display-name") != null) itemMeta.setDisplayName(String.valueOf(data.get("display-name")));
            if (data.get("lore") instanceof List<?> lore) itemMeta.setLore((List<String>) lore);
            stack.setItemMeta(itemMeta);
        }
        return stack;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemStack stack && stack.type == type && stack.amount == amount
                && stack.hasItemMeta() == hasItemMeta() && (!hasItemMeta() || meta.equals(stack.meta));
    }

    @Override
    public int hashCode() { return Objects.hash(type, amount); }

    @Override
    public String toString() {
        return type + (amount != 1 ? " x" + amount : "") + (meta != null && meta.hasDisplayName() ? " \"" + meta.getDisplayName() + "\"" : "");
    }
}
