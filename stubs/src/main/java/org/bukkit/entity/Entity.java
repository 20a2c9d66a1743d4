// Stand-in for Paper's API (org.bukkit.entity.Entity): the members the plugin calls.
package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
    UUID getUniqueId();
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    void setFireTicks(int ticks);
    boolean isDead();
    void remove();
    Set<String> getScoreboardTags();
    boolean addScoreboardTag(String tag);
    void setGravity(boolean gravity);
    void setSilent(boolean flag);
    void setCustomName(String name);
    String getCustomName();
    void setCustomNameVisible(boolean flag);

    /**
     * Empty in this stub; Bukkit's Entity.Spigot has members.
     */
    class Spigot {}
}
