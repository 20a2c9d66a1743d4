// Stand-in for WorldGuard's ProtectedRegion: a region by id.
package com.sk89q.worldguard.protection.regions;

public abstract class ProtectedRegion {
    private final String id;

    protected ProtectedRegion(String id) { this.id = id; }

    public String getId() { return id; }
}
