// Stand-in for WorldGuard's region manager: a world's regions in memory, each change printed on the console.
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.World;

import standin.StandInServer;

public final class RegionManager {
    private final World world;
    private final Map<String, ProtectedRegion> regions = new LinkedHashMap<>();

    public RegionManager(World world) { this.world = world; }

    public Set<ProtectedRegion> removeRegion(String id) {
        ProtectedRegion removed = regions.remove(id);
        if (removed == null) return Set.of();
        print("region removed: " + id);
        return Set.of(removed);
    }

    public void add(ProtectedRegion region) {
        regions.put(region.getId(), region);
        print("region added: " + region);
    }

    /**
     * WorldGuard writes the regions to its storage; this stub saves nothing and only prints their
     * ids.
     */
    public void save() { print("regions saved: " + world.getName() + " " + regions.keySet()); }

    private static void print(String line) { ((StandInServer) Bukkit.getServer()).print("[WorldGuard] " + line); }
}
