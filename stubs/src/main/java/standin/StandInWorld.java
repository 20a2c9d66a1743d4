// Stand-in for a Paper server's world: blocks (AIR unless set) and the entities in it.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

final class StandInWorld implements World {
    private final StandInServer server;
    private final String name;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    final List<StandInEntity> entities = new ArrayList<>();

    StandInWorld(StandInServer server, String name) { this.server = server; this.name = name; }

    @Override public String getName() { return name; }
    @Override public Block getBlockAt(int x, int y, int z) { return new At(x, y, z); }
    @Override public Chunk getChunkAt(Location location) { return () -> true; }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        // Any type becomes a StandInLiving, unlike Bukkit, which spawns the requested type.
        StandInLiving entity = new StandInLiving(server, type.name(), location);
        entities.add(entity);
        return entity;
    }

    @Override
    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        return entities.stream().filter(cls::isInstance).map(cls::cast).toList();
    }

    void drop(Location location, ItemStack item) { entities.add(new StandInItem(server, location, item.clone())); }

    /** The block at a position; its state is a snapshot that update writes back. */
    private final class At implements Block {
        private final int x, y, z;

        At(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

        @Override public Material getType() { return blocks.getOrDefault(List.of(x, y, z), Material.AIR); }
        @Override public void setType(Material type) { if (type.isAir()) blocks.remove(List.of(x, y, z)); else blocks.put(List.of(x, y, z), type); }
        @Override public Location getLocation() { return new Location(StandInWorld.this, x, y, z); }

        @Override
        public BlockState getState() {
            Material type = getType();
            return new BlockState() {
                @Override public Material getType() { return type; }
                // This always writes back and returns true. Bukkit, without force, refuses if the
                // block's type changed since the snapshot.
                @Override public boolean update(boolean force, boolean applyPhysics) { setType(type); return true; }
            };
        }
    }
}
