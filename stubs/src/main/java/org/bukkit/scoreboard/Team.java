// Stand-in for Paper's API (org.bukkit.scoreboard.Team).
package org.bukkit.scoreboard;

public interface Team {
    void addEntry(String entry);
}
