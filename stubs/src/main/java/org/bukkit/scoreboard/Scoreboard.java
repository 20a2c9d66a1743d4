// Stand-in for Paper's API (org.bukkit.scoreboard.Scoreboard).
package org.bukkit.scoreboard;

public interface Scoreboard {
    Objective registerNewObjective(String name, String criteria, String displayName);
    Team registerNewTeam(String name);
}
