/*
 * Debug-only admin command that sets up a practice fight against a stationary NPC. It teleports
 * the player to a duel arena chosen for a kit, gives them that kit, and spawns a named zombie
 * three blocks in front of the arena spawn carrying the same kit. It needs the `udffa.admin`
 * permission, the config value "debug mode" set to "enabled", and an existing kit. The arena comes
 * from the duel manager and its spawn point from the config.
 */
package com.valderia.udffa.command;

import com.valderia.udffa.UDFFAPlugin;
import com.valderia.udffa.game.LocationStore;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public final class SpawnTestNpcCommand implements CommandExecutor, TabCompleter {
    private final UDFFAPlugin plugin;

    public SpawnTestNpcCommand(UDFFAPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player) || !player.hasPermission("udffa.admin")) {
            sender.sendMessage("§cNo permission.");
            return true;
        }
        // The key is literally "debug mode", with a space. A missing key counts as disabled.
        if (!plugin.getConfig().getString("debug mode", "disabled").equalsIgnoreCase("enabled")) {
            player.sendMessage("§cDebug mode is disabled in config.yml.");
            return true;
        }
        if (args.length != 2 || !plugin.getKitManager().exists(args[1])) {
            player.sendMessage("§eUsage: /spawntestnpc <name> <kit>");
            return true;
        }
        String arena = plugin.getDuelManager().randomArenaForKit(args[1]);
        // An empty arena name skips the config lookup, leaving `spawn` null so the next check
        // reports that no arena is available.
        Location spawn = arena.isEmpty() ? null : LocationStore.load(plugin.getConfig(), "duels." + arena + ".spawn-one");
        if (spawn == null || spawn.getWorld() == null) {
            player.sendMessage("§cNo configured duel arena is available for that kit.");
            return true;
        }
        player.teleport(spawn);
        plugin.getKitManager().apply(player, args[1]);
        // The NPC goes three blocks along the spawn's facing direction. Facing yaw 0 and pitch 0
        // gives direction (0,0,1), so it lands 3 blocks toward +Z. Y is then reset to the spawn's
        // height so a steep pitch does not lift it or sink it into the ground. The chunk is loaded
        // before spawning.
        Location loc = spawn.clone().add(spawn.getDirection().normalize().multiply(3));
        loc.setY(spawn.getY()); loc.getChunk().load();
        LivingEntity npc = (LivingEntity) loc.getWorld().spawnEntity(loc, EntityType.ZOMBIE);
        // With AI off the zombie stands still, but gravity stays on so it settles onto the ground.
        // The scoreboard tag labels it as a test NPC.
        npc.addScoreboardTag("udffa_test_npc");npc.setAI(false);npc.setGravity(true);npc.setCollidable(true);
        npc.setSilent(true);npc.setInvisible(false);npc.setCustomName(args[0]);npc.setCustomNameVisible(true);
        npc.setRemoveWhenFarAway(false);npc.setCanPickupItems(false);
        // Combat attributes come from config, defaulting to knockback resistance 0, attack damage
        // 2.0 and max health 20.0.
        npc.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE).setBaseValue(plugin.getConfig().getDouble("debug.npc.knockback-resistance", 0));
        npc.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).setBaseValue(plugin.getConfig().getDouble("debug.npc.attack-damage", 2.0));
        org.bukkit.attribute.AttributeInstance maxHealth = npc.getAttribute(Attribute.GENERIC_MAX_HEALTH);maxHealth.setBaseValue(plugin.getConfig().getDouble("debug.npc.max-health", 20.0));
        // Health is set after the max health change so the NPC starts full. `getValue` includes
        // any modifiers on top of the base value.
        npc.setHealth(maxHealth.getValue());
        plugin.getKitManager().applyNpcKit(npc, args[1]);
        player.sendMessage("§aSpawned test NPC §f" + args[0] + " §awith kit §f" + args[1]);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return args.length == 2 ? plugin.getKitManager().getKitNames() : List.of();
    }
}
