// Stand-in for Paper's API (org.bukkit.World): the members the plugin calls.
package org.bukkit;

import java.util.Collection;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public interface World {
    String getName();
    Block getBlockAt(int x, int y, int z);
    Chunk getChunkAt(Location location);
    Entity spawnEntity(Location location, EntityType type);
    <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls);
}
