// Stand-in for a Paper server's entity: position, tags, name and the dead and removed flags.
package standin;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;

abstract class StandInEntity implements Entity {
    final StandInServer server;
    private final UUID id = UUID.randomUUID();
    private final String typeName;
    private final Set<String> tags = new HashSet<>();
    private String customName;
    Location location;
    boolean dead;
    int fireTicks;

    StandInEntity(StandInServer server, String typeName, Location location) {
        this.server = server; this.typeName = typeName; this.location = location.clone();
    }

    StandInWorld world() { return (StandInWorld) location.getWorld(); }

    /** The world and position, as the console's show lines give them. */
    String where() { return location.getWorld().getName() + " " + location.getX() + " " + location.getY() + " " + location.getZ(); }

    @Override public UUID getUniqueId() { return id; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public void setFireTicks(int ticks) { fireTicks = ticks; }
    @Override public boolean isDead() { return dead; }
    /**
     * Only takes the entity out of its world's list, so isDead stays false, unlike Paper, where a
     * removed entity counts as dead.
     */
    @Override public void remove() { world().entities.remove(this); }
    @Override public Set<String> getScoreboardTags() { return tags; }
    @Override public boolean addScoreboardTag(String tag) { return tags.add(tag); }
    @Override public void setCustomName(String name) { customName = name; }
    @Override public String getCustomName() { return customName; }
    @Override public String getName() { return customName != null ? customName : typeName; }
    @Override public Server getServer() { return server; }
    @Override public void sendMessage(String message) {}
    @Override public boolean isOp() { return false; }
    @Override public boolean hasPermission(String name) { return false; }

    @Override
    public boolean teleport(Location target) {
        // Always moves and returns true, whereas Paper's teleport can refuse, for example for an
        // entity carrying passengers, and then returns false.
        location = target.clone();
        return true;
    }

    // The stand-in world has no physics, sound or name tags to draw, so these flags change nothing here.
    @Override public void setGravity(boolean gravity) {}
    @Override public void setSilent(boolean flag) {}
    @Override public void setCustomNameVisible(boolean flag) {}
}
