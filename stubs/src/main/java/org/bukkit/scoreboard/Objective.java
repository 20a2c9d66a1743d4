// Stand-in for Paper's API (org.bukkit.scoreboard.Objective).
package org.bukkit.scoreboard;

public interface Objective {
    String getDisplayName();
    void setDisplaySlot(DisplaySlot slot);
    Score getScore(String entry);
}
