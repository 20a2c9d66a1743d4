/*
 * Stores per-player on/off preferences in settings.yml under players.<uuid>.<setting>, loaded once
 * and saved after every toggle.
 */
package com.valderia.udffa.game;

import com.valderia.udffa.UDFFAPlugin;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/** Persists simple per-player gameplay preferences. */
public final class SettingsManager {
    private final UDFFAPlugin plugin;
    private final File file;
    private final YamlConfiguration settings;

    public SettingsManager(UDFFAPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "settings.yml");
        this.settings = YamlConfiguration.loadConfiguration(file);
    }

    public boolean isEnabled(Player player, String setting) {
        // A setting that has never been toggled counts as enabled.
        return settings.getBoolean("players." + player.getUniqueId() + "." + setting, true);
    }

    public boolean toggle(Player player, String setting) {
        // Flips the current value, so the first toggle of an unset setting stores and returns
        // false.
        boolean enabled = !isEnabled(player, setting);
        settings.set("players." + player.getUniqueId() + "." + setting, enabled);
        save();
        return enabled;
    }

    private void save() {
        // Write failures are only logged; the in-memory value keeps the new state.
        try { settings.save(file); } catch (IOException exception) {
            plugin.getLogger().warning("Could not save player settings: " + exception.getMessage());
        }
    }
}
