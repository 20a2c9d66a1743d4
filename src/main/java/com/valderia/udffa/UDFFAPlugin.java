/*
 * Boots the plugin: it makes sure the config file exists and carries every default key, builds one
 * instance of each game manager, binds command executors and event listeners to them, and refuses
 * logins that the maintenance manager does not allow. Commands and listeners receive the plugin or
 * a specific manager and reach the others through the getters, so those fields hold values only
 * after onEnable has run. On disable, running matches are handed to the duel manager's endAll.
 */
package com.valderia.udffa;

import com.valderia.udffa.command.DuelCommand;
import com.valderia.udffa.command.DuelsAxeCommand;
import com.valderia.udffa.command.EloCommand;
import com.valderia.udffa.command.FfaCommand;
import com.valderia.udffa.command.KitCommand;
import com.valderia.udffa.command.LeaveCommand;
import com.valderia.udffa.command.MaintenanceCommand;
import com.valderia.udffa.command.SettingsCommand;
import com.valderia.udffa.command.SpawnTestNpcCommand;
import com.valderia.udffa.command.UDFFACommand;
import com.valderia.udffa.game.ArenaRestorationManager;
import com.valderia.udffa.game.DuelManager;
import com.valderia.udffa.game.EloManager;
import com.valderia.udffa.game.GameModeMenuManager;
import com.valderia.udffa.game.KillStreakManager;
import com.valderia.udffa.game.KitManager;
import com.valderia.udffa.game.MaintenanceManager;
import com.valderia.udffa.game.SettingsManager;
import com.valderia.udffa.listener.GameListener;
import com.valderia.udffa.placeholder.KillStreakExpansion;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class UDFFAPlugin extends JavaPlugin implements Listener {
    private DuelManager duelManager;
    private KitManager kitManager;
    private KillStreakManager killStreakManager;
    private GameModeMenuManager menuManager;
    private ArenaRestorationManager restorationManager;
    private EloManager eloManager;
    private SettingsManager settingsManager;
    private MaintenanceManager maintenanceManager;

    @Override
    public void onEnable() {
        // saveDefaultConfig writes the bundled config only when no file exists; copyDefaults plus
        // a second save adds keys that an older file lacks, without overwriting values already
        // set.
        saveDefaultConfig();
        getConfig().options().copyDefaults(true);
        saveConfig();
        // Managers are built before any command or listener, since those take references to them
        // in their constructors; the menu manager comes after the duel manager because it is
        // handed that instance directly.
        kitManager = new KitManager(this);
        eloManager = new EloManager(this);
        settingsManager = new SettingsManager(this);
        maintenanceManager = new MaintenanceManager(this);
        restorationManager = new ArenaRestorationManager(this);
        duelManager = new DuelManager(this);
        killStreakManager = new KillStreakManager(this);
        menuManager = new GameModeMenuManager(this, duelManager);
        // The placeholder expansion is registered only when PlaceholderAPI is loaded, so the
        // plugin runs without it.
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) new KillStreakExpansion(this).register();

        // Each name must be declared in plugin.yml; a missing one throws and stops enabling
        // partway, leaving later commands and listeners unregistered.
        registerCommand("udffa", new UDFFACommand(this));
        SettingsCommand settingsCommand = new SettingsCommand(this, settingsManager);
        registerCommand("settings", settingsCommand);
        registerCommand("maintenance", new MaintenanceCommand(maintenanceManager));
        registerCommand("duel", new DuelCommand(this, duelManager));
        registerCommand("duelsaxe", new DuelsAxeCommand(this));
        registerCommand("elo", new EloCommand(this));
        registerCommand("ffa", new FfaCommand(this, duelManager));
        registerCommand("leave", new LeaveCommand(this));
        // One executor instance serves all six kit labels, so any state it keeps is shared between
        // them.
        KitCommand kitCommand = new KitCommand(this);
        registerCommand("kit", kitCommand);
        registerCommand("createkit", kitCommand);
        registerCommand("kitcreate", kitCommand);
        registerCommand("deletekit", kitCommand);
        registerCommand("editkit", kitCommand);
        registerCommand("kiteditor", kitCommand);
        registerCommand("spawntestnpc", new SpawnTestNpcCommand(this));

        getServer().getPluginManager().registerEvents(new GameListener(this, duelManager, killStreakManager), this);
        // The same SettingsCommand object that runs /settings also receives events.
        getServer().getPluginManager().registerEvents(settingsCommand, this);
        getServer().getPluginManager().registerEvents(this, this);
        getLogger().info("UDFFA enabled.");
    }

    @EventHandler
    public void onPlayerLogin(PlayerLoginEvent event) {
        // The null check covers a login before the manager is assigned; once it is assigned and
        // refuses the player, the login is rejected.
        if (maintenanceManager != null && !maintenanceManager.isAllowed(event.getPlayer())) {
            event.disallow(PlayerLoginEvent.Result.KICK_OTHER, "§cUDFFA is currently in maintenance mode. Please try again later.");
        }
    }

    @Override
    public void onDisable() {
        duelManager.endAll();
    }

    /**
     * Binds an executor to a plugin.yml command and, when the same object also implements
     * TabCompleter, uses it for completion too; DuelCommand gets both roles, while DuelsAxeCommand
     * only executes.
     */
    private void registerCommand(String name, CommandExecutor executor) {
        PluginCommand command = getCommand(name);
        if (command == null) throw new IllegalStateException("Missing command in plugin.yml: " + name);
        command.setExecutor(executor);
        if (executor instanceof TabCompleter completer) command.setTabCompleter(completer);
    }

    public DuelManager getDuelManager() { return duelManager; }
    public KitManager getKitManager() { return kitManager; }
    public KillStreakManager getKillStreakManager() { return killStreakManager; }
    public GameModeMenuManager getMenuManager() { return menuManager; }
    public ArenaRestorationManager getRestorationManager() { return restorationManager; }
    public EloManager getEloManager() { return eloManager; }
    public SettingsManager getSettingsManager() { return settingsManager; }
    public MaintenanceManager getMaintenanceManager() { return maintenanceManager; }
}
