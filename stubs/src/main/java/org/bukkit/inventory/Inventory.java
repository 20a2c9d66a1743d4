// Stand-in for Paper's API (org.bukkit.inventory.Inventory): the members the plugin calls.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    ItemStack[] getContents();
    void setContents(ItemStack[] items);
    void clear();
    InventoryHolder getHolder();
}
