// Stand-in for Paper's API (org.bukkit.scoreboard.Score).
package org.bukkit.scoreboard;

import io.papermc.paper.scoreboard.numbers.NumberFormat;

public interface Score {
    void setScore(int score);
    void numberFormat(NumberFormat format);
}
