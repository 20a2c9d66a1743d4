// Stand-in for Paper's API (org.bukkit.GameMode).
package org.bukkit;

public enum GameMode { SURVIVAL, SPECTATOR }
