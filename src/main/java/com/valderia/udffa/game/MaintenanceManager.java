/*
 * Keeps a maintenance on/off flag and a whitelist of player names in maintenance.yml. The file is
 * loaded once at construction, and every change is written back. While maintenance is off,
 * isAllowed lets everyone in; otherwise it admits operators, holders of the bypass permission and
 * whitelisted names.
 */
package com.valderia.udffa.game;

import com.valderia.udffa.UDFFAPlugin;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/** Maintenance gate with a simple persisted username whitelist. */
public final class MaintenanceManager {
    private final UDFFAPlugin plugin;
    private final File file;
    private final YamlConfiguration config;

    public MaintenanceManager(UDFFAPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "maintenance.yml");
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Defaults to off when the file or key is absent.
     */
    public boolean isEnabled() { return config.getBoolean("enabled", false); }

    public void setEnabled(boolean enabled) { config.set("enabled", enabled); save(); }

    public boolean isAllowed(Player player) {
        if (!isEnabled() || player.isOp() || player.hasPermission("udffa.maintenance.bypass")) return true;
        // Matches by name and ignores case, so a whitelisted player who changes their name is no
        // longer admitted.
        return config.getStringList("whitelist").stream().anyMatch(name -> name.equalsIgnoreCase(player.getName()));
    }

    public boolean add(String name) {
        List<String> whitelist = config.getStringList("whitelist");
        // Returns false on a duplicate that differs only in case; Steve is refused when steve is
        // already listed.
        if (whitelist.stream().anyMatch(entry -> entry.equalsIgnoreCase(name))) return false;
        whitelist.add(name);
        config.set("whitelist", whitelist);
        save();
        return true;
    }

    public boolean remove(String name) {
        List<String> whitelist = config.getStringList("whitelist");
        // Removes every case variant of the name, and the file is saved only when something was
        // removed.
        boolean removed = whitelist.removeIf(entry -> entry.equalsIgnoreCase(name));
        if (removed) { config.set("whitelist", whitelist); save(); }
        return removed;
    }

    public List<String> getWhitelist() { return config.getStringList("whitelist"); }

    private void save() {
        try { config.save(file); } catch (IOException exception) {
            plugin.getLogger().warning("Could not save maintenance.yml: " + exception.getMessage());
        }
    }
}
