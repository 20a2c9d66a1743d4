// Stand-in for Paper's API (org.bukkit.inventory.EntityEquipment).
package org.bukkit.inventory;

public interface EntityEquipment {
    ItemStack[] getArmorContents();
    void setArmorContents(ItemStack[] items);
    ItemStack getItemInMainHand();
    void setItemInMainHand(ItemStack item);
    ItemStack getItemInOffHand();
    void setItemInOffHand(ItemStack item);
}
