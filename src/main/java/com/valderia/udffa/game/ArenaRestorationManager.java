/*
 * Keeps per-player corner selections for duel arenas and saves them to the plugin config under
 * duels.<name>.region-one and region-two. It also snapshots and restores the blocks inside that
 * cuboid. select records corners, and saveSelection checks and persists them; if WorldGuard is
 * loaded, it then builds a matching protected region through reflection and sets flags by console
 * command. For a mode, capture must run before restore: capture stores one block-state list and
 * refuses while one exists, and restore removes that list after writing it back, so each capture
 * is restored at most once. Bounds are re-read from the config on every call.
 */
package com.valderia.udffa.game;

import com.valderia.udffa.UDFFAPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;

public final class ArenaRestorationManager {
    /**
     * Fallback cap on arena volume when arena.max-blocks is not configured; maxBlocks applies it.
     */
    private static final long DEFAULT_MAX_BLOCKS = 5_000_000L;
    private final UDFFAPlugin plugin;
    /**
     * Corner selections keyed by player UUID; they stay until clearSelection runs or a new select
     * replaces them, and are never written to disk themselves.
     */
    private final Map<UUID, Location> firstPoints = new HashMap<>();
    private final Map<UUID, Location> secondPoints = new HashMap<>();
    /**
     * Captured block states keyed by mode name; a present key means a capture is waiting to be
     * restored.
     */
    private final Map<String, List<BlockState>> snapshots = new HashMap<>();

    public ArenaRestorationManager(UDFFAPlugin plugin) {
        this.plugin = plugin;
    }

    public void select(Player player, boolean first, Location location) {
        (first ? firstPoints : secondPoints).put(player.getUniqueId(), location.getBlock().getLocation());
        player.sendMessage("§aᴅᴜᴇʟ ʀᴇɢɪᴏɴ ᴘᴏɪɴᴛ " + (first ? "1" : "2") + " ꜱᴇᴛ.");
    }

    public void clearSelection(Player player) {
        firstPoints.remove(player.getUniqueId());
        secondPoints.remove(player.getUniqueId());
    }

    /**
     * Returns null on success, or else a message saying why nothing was saved. Both corners must
     * exist in the same world, and the inclusive volume must not exceed maxBlocks.
     */
    public String saveSelection(Player player, String name) {
        Location one=firstPoints.get(player.getUniqueId()), two=secondPoints.get(player.getUniqueId());
        if(one==null||two==null||!one.getWorld().equals(two.getWorld()))return "Select two points in the same world first.";
        long volume=volume(one,two), max=maxBlocks();
        if(volume>max)return "Arena is too large (maximum "+max+" blocks). Use /duel clearselection, then select both arena corners again.";
        // The config is written before the WorldGuard step, so a failure there still leaves the
        // arena saved.
        LocationStore.save(plugin.getConfig(),"duels."+name+".region-one",one);
        LocationStore.save(plugin.getConfig(),"duels."+name+".region-two",two);
        plugin.saveConfig();
        createWorldGuardRegion(player, name, one, two);
        return null;
    }

    public boolean capture(String mode) {
        // An existing snapshot is kept rather than overwritten, so restore brings back the state
        // first captured.
        if (snapshots.containsKey(mode)) return false;
        Location one = LocationStore.load(plugin.getConfig(), "duels." + mode + ".region-one");
        Location two = LocationStore.load(plugin.getConfig(), "duels." + mode + ".region-two");
        if (one == null || two == null || !one.getWorld().equals(two.getWorld()) || volume(one, two) > maxBlocks()) return false;
        List<BlockState> states = new ArrayList<>();
        World world = one.getWorld();
        // Walks every block in the inclusive box from the minimum to the maximum corner on each
        // axis, so the list size equals volume(one, two).
        for (int x = Math.min(one.getBlockX(), two.getBlockX()); x <= Math.max(one.getBlockX(), two.getBlockX()); x++)
            for (int y = Math.min(one.getBlockY(), two.getBlockY()); y <= Math.max(one.getBlockY(), two.getBlockY()); y++)
                for (int z = Math.min(one.getBlockZ(), two.getBlockZ()); z <= Math.max(one.getBlockZ(), two.getBlockZ()); z++)
                    states.add(world.getBlockAt(x, y, z).getState());
        snapshots.put(mode, states);
        return true;
    }

    public void restore(String mode) {
        // Dropped items are removed before the blocks are put back.
        clearDroppedItems(mode);
        // Removing the snapshot lets the next capture succeed; calling restore without a prior
        // capture only clears items.
        List<BlockState> states = snapshots.remove(mode);
        // Force each saved state back without applying physics.
        if (states != null) for (BlockState state : states) state.update(true, false);
    }

    public void clearDroppedItems(String mode) {
        Location one = LocationStore.load(plugin.getConfig(), "duels." + mode + ".region-one");
        Location two = LocationStore.load(plugin.getConfig(), "duels." + mode + ".region-two");
        if (one == null || two == null || !one.getWorld().equals(two.getWorld())) return;
        int minX=Math.min(one.getBlockX(),two.getBlockX()), maxX=Math.max(one.getBlockX(),two.getBlockX());
        int minY=Math.min(one.getBlockY(),two.getBlockY()), maxY=Math.max(one.getBlockY(),two.getBlockY());
        int minZ=Math.min(one.getBlockZ(),two.getBlockZ()), maxZ=Math.max(one.getBlockZ(),two.getBlockZ());
        for (Item item : one.getWorld().getEntitiesByClass(Item.class)) {
            Location l = item.getLocation();
            // Block coordinates are compared inclusively, matching the cuboid that capture walks.
            if (l.getBlockX()>=minX&&l.getBlockX()<=maxX&&l.getBlockY()>=minY&&l.getBlockY()<=maxY&&l.getBlockZ()>=minZ&&l.getBlockZ()<=maxZ) item.remove();
        }
    }

    private void createWorldGuardRegion(Player player, String mode, Location one, Location two) {
        // Without WorldGuard the selection is already saved, so this only informs the player.
        if (plugin.getServer().getPluginManager().getPlugin("WorldGuard") == null) { if(player!=null)player.sendMessage("§eWorldGuard was not found; the UDFFA arena selection was still saved."); return; }
        try {
            Object worldGuard = Class.forName("com.sk89q.worldguard.WorldGuard").getMethod("getInstance").invoke(null);
            Object platform = worldGuard.getClass().getMethod("getPlatform").invoke(worldGuard);
            Object regionContainer = platform.getClass().getMethod("getRegionContainer").invoke(platform);
            Object worldEditWorld = Class.forName("com.sk89q.worldguard.bukkit.BukkitAdapter").getMethod("adapt", World.class).invoke(null, one.getWorld());
            Object regionManager = regionContainer.getClass().getMethod("get", Class.forName("com.sk89q.worldedit.world.World")).invoke(regionContainer, worldEditWorld);
            Class<?> blockVector = Class.forName("com.sk89q.worldedit.math.BlockVector3");
            Object min = blockVector.getMethod("at", int.class,int.class,int.class).invoke(null,Math.min(one.getBlockX(),two.getBlockX()),Math.min(one.getBlockY(),two.getBlockY()),Math.min(one.getBlockZ(),two.getBlockZ()));
            Object max = blockVector.getMethod("at", int.class,int.class,int.class).invoke(null,Math.max(one.getBlockX(),two.getBlockX()),Math.max(one.getBlockY(),two.getBlockY()),Math.max(one.getBlockZ(),two.getBlockZ()));
            Class<?> regionType = Class.forName("com.sk89q.worldguard.protection.regions.ProtectedRegion");
            // Any existing region with the same name is removed first, so saving an arena again
            // replaces its region.
            regionManager.getClass().getMethod("removeRegion", String.class).invoke(regionManager,mode);
            Object cuboidRegion = Class.forName("com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion").getConstructor(String.class, blockVector, blockVector).newInstance(mode,min,max);
            regionManager.getClass().getMethod("add", regionType).invoke(regionManager,cuboidRegion); regionManager.getClass().getMethod("save").invoke(regionManager);
        } catch (ReflectiveOperationException | RuntimeException exception) { if(player!=null)player.sendMessage("§cCould not create WorldGuard region."); plugin.getLogger().warning("WorldGuard API region creation failed for " + mode + ": " + exception.getMessage()); return; }
        // Flags are set with the rg flag console command on the region named after the mode. This
        // runs only when region creation threw nothing, because the catch block returns.
        String[] flags={"pvp allow","block-place allow","block-break allow","chest-access deny","interact allow","use allow","lighter deny","tnt deny","enderpearl allow","invincible deny","fall-damage allow","fire-spread deny","lava-fire deny","creeper-explosion deny","other-explosion allow","ghast-fireball deny","mob-spawning deny"};
        for(String flag:flags)plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(),"rg flag "+mode+" "+flag);
        if(player!=null)player.sendMessage("§aWorldGuard region created and flags applied: §f"+mode);
    }
    /**
     * Inclusive block count of the box; for example, corners (0,60,0) and (9,64,4) give 10*5*5 =
     * 250. The first factor is cast to long, so the whole product is computed in long.
     */
    private long volume(Location one, Location two) { return (long)(Math.abs(one.getBlockX()-two.getBlockX())+1)*(Math.abs(one.getBlockY()-two.getBlockY())+1)*(Math.abs(one.getBlockZ()-two.getBlockZ())+1); }
    /**
     * A configured value of zero or below is raised to 1.
     */
    private long maxBlocks() { return Math.max(1L, plugin.getConfig().getLong("arena.max-blocks", DEFAULT_MAX_BLOCKS)); }
}
