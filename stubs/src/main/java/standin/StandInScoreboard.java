// Stand-in for the Paper server's scoreboards: objectives with scores, and teams.
package standin;

import io.papermc.paper.scoreboard.numbers.NumberFormat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

final class StandInScoreboard implements Scoreboard {
    private final Map<String, Board> objectives = new LinkedHashMap<>();
    private final Map<String, Set<String>> teams = new LinkedHashMap<>();

    @Override
    public Objective registerNewObjective(String name, String criteria, String displayName) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        Board objective = new Board(displayName);
        objectives.put(name, objective);
        return objective;
    }

    @Override
    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        Set<String> entries = new HashSet<>();
        teams.put(name, entries);
        // Adding an entry leaves it in any other team of this board, where Paper moves it out of
        // its previous team.
        return entries::add;
    }

    /** The sidebar as the player sees it: the title, then the entries from the highest score down. */
    String sidebar() {
        Board board = objectives.values().stream().filter(objective -> objective.slot == DisplaySlot.SIDEBAR).findFirst().orElse(null);
        if (board == null) return "none";
        List<Line> lines = new ArrayList<>(board.scores.values());
        lines.sort(Comparator.comparingInt(Line::getScore).reversed());
        StringBuilder text = new StringBuilder(board.displayName);
        for (Line line : lines) text.append(" | ").append(line.entry.strip()).append(line.format == null ? " " + line.score : line.format.format(line.score));
        return text.toString();
    }

    private static final class Board implements Objective {
        private final String displayName;
        private final Map<String, Line> scores = new LinkedHashMap<>();
        private DisplaySlot slot;

        Board(String displayName) { this.displayName = displayName; }

        /**
         * Two objectives can hold the sidebar here, and sidebar then shows the first one
         * registered; in Paper the slot moves to the latest objective.
         */
        @Override public void setDisplaySlot(DisplaySlot slot) { this.slot = slot; }
        @Override public Score getScore(String entry) { return scores.computeIfAbsent(entry, Line::new); }
    }

    private static final class Line implements Score {
        private final String entry;
        private int score;
        private NumberFormat format;

        Line(String entry) { this.entry = entry; }

        int getScore() { return score; }
        @Override public void setScore(int score) { this.score = score; }
        @Override public void numberFormat(NumberFormat format) { this.format = format; }
    }
}
