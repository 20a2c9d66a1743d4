// Stand-in for Paper's API (org.bukkit.inventory.InventoryView): an open inventory and who sees it.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();
    HumanEntity getPlayer();
    String getTitle();
}
