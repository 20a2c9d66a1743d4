// Stand-in for the adapter the plugin looks up by reflection: a server world to a WorldEdit world.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldedit.world.World;

public final class BukkitAdapter {
    private BukkitAdapter() {}

    public static World adapt(org.bukkit.World world) { return new World(world); }
}
