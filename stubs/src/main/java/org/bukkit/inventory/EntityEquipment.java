// Stand-in for Paper's API (org.bukkit.inventory.EntityEquipment).
package org.bukkit.inventory;

public interface EntityEquipment {
    void setArmorContents(ItemStack[] items);
    void setItemInMainHand(ItemStack item);
    void setItemInOffHand(ItemStack item);
}
