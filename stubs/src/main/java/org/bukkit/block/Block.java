// Stand-in for Paper's API (org.bukkit.block.Block).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {
    Material getType();
    void setType(Material type);
    Location getLocation();
    BlockState getState();
}
