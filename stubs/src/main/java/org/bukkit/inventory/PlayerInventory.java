// Stand-in for Paper's API (org.bukkit.inventory.PlayerInventory): storage 0-35, armour 36-39, off-hand 40.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack[] getStorageContents();
    void setStorageContents(ItemStack[] items);
    ItemStack[] getArmorContents();
    void setArmorContents(ItemStack[] items);
    ItemStack getItemInMainHand();
    void setItemInMainHand(ItemStack item);
    ItemStack getItemInOffHand();
    void setItemInOffHand(ItemStack item);
}
