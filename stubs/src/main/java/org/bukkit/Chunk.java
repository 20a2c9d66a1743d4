// Stand-in for Paper's API (org.bukkit.Chunk).
package org.bukkit;

public interface Chunk {
    boolean load();
}
