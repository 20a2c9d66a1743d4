// Stand-in for a Paper server's player: what it is told, its stats, inventory, open menu and scoreboard.
package standin;

import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.entity.Player;

final class StandInPlayer extends StandInLiving implements Player {
    private final String name;
    private final boolean op;
    private final Set<String> permissions;
    private final StandInInventory inventory = new StandInInventory(41, this, "inventory");
    private Scoreboard scoreboard;
    private GameMode gameMode = GameMode.SURVIVAL;
    private int foodLevel = 20, level;
    private float exp;
    StandInInventory.View view;
    boolean online;

    StandInPlayer(StandInServer server, String name, boolean op, Set<String> permissions, Location location) {
        super(server, "PLAYER", location);
        this.name = name; this.op = op; this.permissions = permissions;
        scoreboard = server.getScoreboardManager().getMainScoreboard();
    }

    @Override public String getName() { return name; }
    @Override public boolean isOp() { return op; }
    @Override public boolean isOnline() { return online; }

    /** Granted at join, else the default that plugin.yml gives (an unknown permission is for operators). */
    @Override public boolean hasPermission(String permission) { return permissions.contains(permission) || server.permissionDefault(permission, op); }

    @Override public void sendMessage(String message) { server.print("[" + name + "] " + message); }
    @Override public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) { server.print("[" + name + "] title: " + title + " | " + subtitle); }
    @Override public void sendActionBar(String message) { server.print("[" + name + "] actionbar: " + message); }
    @Override public void playSound(Location location, Sound sound, float volume, float pitch) { server.print("[" + name + "] sound: " + sound); }

    @Override public StandInInventory getInventory() { return inventory; }
    @Override public void updateInventory() {}
    @Override public Scoreboard getScoreboard() { return scoreboard; }
    @Override public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }
    /**
     * Always 0 here, whereas Paper reports the player's measured latency.
     */
    @Override public int getPing() { return 0; }
    @Override public void setGameMode(GameMode mode) { gameMode = mode; }
    @Override public int getFoodLevel() { return foodLevel; }
    @Override public void setFoodLevel(int value) { foodLevel = value; }
    @Override public int getLevel() { return level; }
    @Override public void setLevel(int level) { this.level = level; }
    @Override public float getExp() { return exp; }
    @Override public void setExp(float exp) { this.exp = exp; }

    @Override
    public Player.Spigot spigot() {
        return new Player.Spigot() {
            @Override public void respawn() { server.respawn(StandInPlayer.this); }
        };
    }

    /** A change of world is told to the plugin with PlayerChangedWorldEvent. */
    @Override
    public boolean teleport(Location target) {
        // No PlayerTeleportEvent is called and nothing can cancel the move, unlike Paper; only a
        // change of world reaches the plugin.
        World from = getWorld();
        super.teleport(target);
        if (from != target.getWorld()) server.plugins().callEvent(new PlayerChangedWorldEvent(this, from));
        return true;
    }

    /** Any open menu is closed first, with its InventoryCloseEvent. */
    @Override
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        // No InventoryOpenEvent is called here, unlike Paper, so the menu always opens.
        view = new StandInInventory.View((StandInInventory) top, this);
        return view;
    }

    @Override
    public void closeInventory() {
        InventoryView open = view;
        view = null;
        if (open != null) server.plugins().callEvent(new InventoryCloseEvent(open));
    }

    void revive() {
        dead = false;
        fireTicks = 0;
        foodLevel = 20;
        setHealth(getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
    }

    /** The console's show line. */
    void show() {
        server.print("[show] " + name + ": " + where() + ", " + gameMode
                + ", health " + getHealth() + ", food " + foodLevel + ", level " + level + (dead ? ", dead" : "") + (fireTicks > 0 ? ", on fire" : ""));
        server.print("[show] " + name + " inventory: " + inventory.describe());
        server.print("[show] " + name + " open: " + (view == null ? "none" : view.getTitle() + ": " + view.getTopInventory().describe()));
        server.print("[show] " + name + " sidebar: " + ((StandInScoreboard) scoreboard).sidebar());
    }
}
