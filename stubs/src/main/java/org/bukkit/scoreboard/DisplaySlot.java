// Stand-in for Paper's API (org.bukkit.scoreboard.DisplaySlot).
package org.bukkit.scoreboard;

public enum DisplaySlot { SIDEBAR }
