// Stand-in for Paper's API (org.bukkit.entity.Player): the members the plugin calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends HumanEntity {
    boolean isOnline();
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
    void sendActionBar(String message);
    void playSound(Location location, Sound sound, float volume, float pitch);
    void updateInventory();
    Scoreboard getScoreboard();
    void setScoreboard(Scoreboard scoreboard);
    int getPing();
    int getLevel();
    void setLevel(int level);
    float getExp();
    void setExp(float exp);
    Spigot spigot();

    class Spigot extends Entity.Spigot {
        /**
         * Always throws in this stub, unlike Paper, which respawns a dead player.
         */
        public void respawn() { throw new UnsupportedOperationException("Not supported here"); }
    }
}
