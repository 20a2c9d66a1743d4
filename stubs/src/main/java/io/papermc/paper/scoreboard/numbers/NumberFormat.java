// Stand-in for Paper's API (io.papermc.paper.scoreboard.numbers.NumberFormat): how a score's number shows.
package io.papermc.paper.scoreboard.numbers;

public interface NumberFormat {
    /** Shows no number beside the entry. */
    static NumberFormat blank() { return number -> ""; }

    String format(int number);
}
