// Stand-in for Paper's API (org.bukkit.Bukkit): static access to the running server.
package org.bukkit;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }

    /**
     * Replaces any earlier server silently, whereas Bukkit throws when a server is already set.
     */
    public static void setServer(Server server) { Bukkit.server = server; }

    public static World getWorld(String name) { return server.getWorld(name); }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static ScoreboardManager getScoreboardManager() { return server.getScoreboardManager(); }

    public static int broadcastMessage(String message) { return server.broadcastMessage(message); }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) { return server.createInventory(owner, size, title); }
}
