/*
 * Routes Bukkit player, entity and inventory events to the duel, kill-streak, kit, menu and
 * restoration managers held by the plugin. On a death inside a duel or FFA, the player keeps
 * inventory and level, the manager records the result, and a respawn is forced one tick later. The
 * respawn handler then picks a spectator spot or an FFA spawn. During a duel countdown, position
 * changes are reverted, and a move leaving an enforced arena cancels the duel. Kit-editor and
 * mode-menu inventories are recognised by their holder type, and the editor's saved flag links the
 * click and close handlers.
 */
package com.valderia.udffa.listener;

import com.valderia.udffa.UDFFAPlugin;
import com.valderia.udffa.command.DuelsAxeCommand;
import com.valderia.udffa.game.DuelManager;
import com.valderia.udffa.game.GameModeMenuManager;
import com.valderia.udffa.game.KillStreakManager;
import com.valderia.udffa.game.KitManager;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public final class GameListener implements Listener {

    private final UDFFAPlugin plugin;
    private final DuelManager games;
    private final KillStreakManager killStreaks;

    public GameListener(UDFFAPlugin plugin, DuelManager games, KillStreakManager killStreaks) {
        this.plugin = plugin;
        this.games = games;
        this.killStreaks = killStreaks;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // Every player death reaches the streak manager, including deaths outside duels and FFA;
        // the killer may be null.
        killStreaks.handleDeath(player, player.getKiller());

        if (!games.isDueling(player) && !games.isInFfa(player)) {
            return;
        }

        // From here on the player is in a duel or FFA: nothing drops and both items and level are
        // kept.
        event.setKeepInventory(true);
        event.getDrops().clear();
        event.setKeepLevel(true);

        if (games.isDueling(player)) {
            // Only duel deaths lose the broadcast message; FFA deaths keep the default one.
            event.setDeathMessage(null);
            games.handleDefeat(player);
            // Respawn is scheduled for the next tick, after the death event has finished. The
            // isDead check skips players who already respawned by themselves.
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                if (player.isDead()) {
                    player.spigot().respawn();
                }
            });
        } else {
            games.handleFfaDeath(player);
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                if (player.isDead()) {
                    player.spigot().respawn();
                }
            });
        }
    }

    @EventHandler
    public void onTestNpcDeath(EntityDeathEvent event) {
        if (!event.getEntity().getScoreboardTags().contains("udffa_test_npc")) {
            return;
        }
        event.getDrops().clear();
        event.setDroppedExp(0);
        // Removal waits one tick and only runs if the entity is no longer flagged dead.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            if (!event.getEntity().isDead()) {
                event.getEntity().remove();
            }
        });
    }

    @EventHandler
    public void onDuelCountdownMove(PlayerMoveEvent event) {
        // The arena boundary is checked on the move's destination, before the countdown freeze. An
        // escape cancels both the move and the duel, and the rest of this handler is skipped.
        if (games.isDueling(event.getPlayer()) && games.shouldEnforceArenaBoundary(event.getPlayer())
                && !games.isInsideArena(event.getPlayer(), event.getTo())) {
            event.setCancelled(true);
            games.cancelForArenaEscape(event.getPlayer());
            return;
        }
        // A null destination leaves nothing to compare, so the freeze is skipped.
        if (!games.isStarting(event.getPlayer()) || event.getTo() == null) {
            return;
        }
        Location from = event.getFrom();
        Location to = event.getTo();
        // Only coordinates are compared, so turning the head still passes. For example, a move
        // from (10, 64, 10) to (10.2, 64, 10) is reset to the origin.
        if (from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ()) {
            event.setTo(from);
        }
    }

    /**
     * HIGHEST runs after lower-priority listeners, so the locations set here override theirs.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        Location spectatorLocation = games.getResultSpectatorLocation(player);
        if (spectatorLocation != null) {
            event.setRespawnLocation(spectatorLocation);
        }
        // Restoration runs on every respawn, before the FFA check.
        games.restoreAfterRespawn(player);
        if (!games.isInFfa(player)) {
            return;
        }
        // For FFA players this overwrites any spectator location set above.
        Location ffa = games.getFfaRespawn(player);
        if (ffa != null) {
            event.setRespawnLocation(ffa);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Game state and streak state are both dropped when a player leaves.
        games.remove(event.getPlayer());
        killStreaks.clear(event.getPlayer());
    }

    @EventHandler
    public void onPostDuelWorldChange(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();
        if (!games.needsPostDuelWorldCleanup(player)) {
            return;
        }

        // Wiping is deferred one tick and then rechecked, because by then the player may have
        // logged off or joined a duel or FFA.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            if (!player.isOnline() || games.isDueling(player) || games.isInFfa(player)) {
                return;
            }
            player.getInventory().clear();
            // Four null entries empty all armour slots.
            player.getInventory().setArmorContents(new ItemStack[4]);
            player.getInventory().setItemInOffHand(null);
            player.updateInventory();
        });
    }

    @EventHandler
    public void onHelpCommand(PlayerCommandPreprocessEvent event) {
        // The match is exact after trimming and lowercasing, so "/lobby x" does not leave FFA. The
        // command is not cancelled and still runs.
        String commandLine = event.getMessage().trim().toLowerCase();
        if ((commandLine.equals("/lobby") || commandLine.equals("/spawn")) && games.isInFfa(event.getPlayer())) {
            games.leaveFfa(event.getPlayer());
        }
        if (!event.getMessage().trim().equalsIgnoreCase("/help udffa")) {
            return;
        }
        // Cancelling stops the server from handling "/help udffa" itself.
        event.setCancelled(true);
        event.getPlayer().sendMessage("§6§lUDFFA Support §7| §bhttps://support.example");
    }

    @EventHandler
    public void onKitEditorClose(InventoryCloseEvent event) {
        if (!(event.getInventory().getHolder() instanceof KitManager.KitEditorHolder holder)) {
            return;
        }
        // Closing without having used the confirm slot only sends a notice; nothing is saved here.
        if (!holder.saved()) {
            event.getPlayer().sendMessage("\u00a77\u1d0b\u026a\u1d1b \u1d04\u029c\u1d00\u0274\u0262\u1d07\ua731 \u1d05\u026a\ua731\u1d04\u1d00\u0280\u1d05\u1d07\u1d05.");
        }
    }

    @EventHandler
    public void onKitEditorClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof KitManager.KitEditorHolder holder)) {
            return;
        }
        // The confirm slot is the editor's save button
        if (event.getRawSlot() != KitManager.CONFIRM_SLOT) {
            return;
        }
        // The click is cancelled so the button item stays in place. The personal flag is checked
        // before the ffa flag to pick one of three save methods.
        event.setCancelled(true);
        if (holder.personal()) {
            plugin.getKitManager().savePersonalEditor((Player) event.getWhoClicked(), event.getInventory(), holder.kitName());
        } else if (holder.ffa()) {
            plugin.getKitManager().saveFfaEditor(event.getInventory(), holder.kitName());
        } else {
            plugin.getKitManager().saveEditor(event.getInventory(), holder.kitName());
        }
        // The holder is marked before closing, so the close handler sees it as saved and sends no
        // discard notice.
        holder.markSaved();
        event.getWhoClicked().sendMessage("\u00a7a\u1d0b\u026a\u1d1b \ua731\u1d00\u1d20\u1d07\u1d05: \u00a7f" + holder.kitName());
        event.getWhoClicked().closeInventory();
    }

    @EventHandler
    public void onModeMenuClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof GameModeMenuManager.MenuHolder holder)) {
            return;
        }
        // Every click is cancelled while the menu is open, including clicks in the player's own
        // inventory.
        event.setCancelled(true);
        // Raw slots below the top inventory's size belong to the menu. In a 27-slot menu, raw slot
        // 30 is the player's inventory and is ignored.
        if (event.getRawSlot() < event.getInventory().getSize()) {
            plugin.getMenuManager().handleClick((Player) event.getWhoClicked(), holder, event.getRawSlot());
        }
    }

    @EventHandler
    public void onDuelsAxeUse(PlayerInteractEvent event) {
        // Guards run in order, so getItemMeta is only reached for a non-null item that has meta,
        // held by an operator clicking a block.
        if (event.getClickedBlock() == null || !event.getPlayer().isOp() || event.getItem() == null || !event.getItem().hasItemMeta()) {
            return;
        }
        if (!event.getItem().getItemMeta().getPersistentDataContainer().has(DuelsAxeCommand.AXE_KEY, PersistentDataType.BYTE)) {
            return;
        }
        if (event.getAction() != Action.LEFT_CLICK_BLOCK && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        // Cancelling stops the axe from acting on the clicked block. The boolean passed on tells
        // the restoration manager whether this was a left click.
        event.setCancelled(true);
        plugin.getRestorationManager().select(event.getPlayer(), event.getAction() == Action.LEFT_CLICK_BLOCK, event.getClickedBlock().getLocation());
    }
}
