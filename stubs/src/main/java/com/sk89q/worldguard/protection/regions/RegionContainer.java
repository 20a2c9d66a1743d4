// Stand-in for WorldGuard's region container: one region manager a world.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldguard.protection.managers.RegionManager;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldedit.world.World;

public final class RegionContainer {
    private final Map<org.bukkit.World, RegionManager> managers = new HashMap<>();

    public RegionManager get(World world) { return managers.computeIfAbsent(world.bukkit(), RegionManager::new); }
}
