// Stand-in for Paper's API (org.bukkit.Server): the members the plugin calls.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public interface Server {
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    ScoreboardManager getScoreboardManager();
    Player getPlayer(UUID id);
    Player getPlayerExact(String name);
    Collection<? extends Player> getOnlinePlayers();
    World getWorld(String name);
    PluginCommand getPluginCommand(String name);
    boolean dispatchCommand(CommandSender sender, String commandLine);
    ConsoleCommandSender getConsoleSender();
    int broadcastMessage(String message);
    Inventory createInventory(InventoryHolder owner, int size, String title);
}
