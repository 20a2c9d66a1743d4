// Stand-in for WorldGuard's ProtectedCuboidRegion: a region between two corners.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;

public final class ProtectedCuboidRegion extends ProtectedRegion {
    private final BlockVector3 min, max;

    public ProtectedCuboidRegion(String id, BlockVector3 min, BlockVector3 max) {
        super(id);
        // Keeps corners unsorted; WorldGuard sorts them per axis.
        this.min = min; this.max = max;
    }

    @Override public String toString() { return getId() + " " + min + " to " + max; }
}
