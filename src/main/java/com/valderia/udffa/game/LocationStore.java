/*
 * Writes a Location as a world name, coordinates, yaw and pitch under a config path, and reads it
 * back from the same keys.
 */
package com.valderia.udffa.game;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/** Small helper for storing Bukkit Locations inside YAML configuration sections. */
public final class LocationStore {
    private LocationStore() {}

    /**
     * Requires a location with a world; only the world's name is stored, so loading depends on a
     * world with that name being loaded.
     */
    public static void save(FileConfiguration config, String path, Location location) {
        config.set(path + ".world", location.getWorld().getName());
        config.set(path + ".x", location.getX());
        config.set(path + ".y", location.getY());
        config.set(path + ".z", location.getZ());
        config.set(path + ".yaw", location.getYaw());
        config.set(path + ".pitch", location.getPitch());
    }

    public static Location load(FileConfiguration config, String path) {
        ConfigurationSection section = config.getConfigurationSection(path);
        // Returns null when the section is missing or names no currently loaded world, so callers
        // must handle null.
        if (section == null || Bukkit.getWorld(section.getString("world", "")) == null) return null;
        // Yaw and pitch are read back as doubles and narrowed to float.
        return new Location(Bukkit.getWorld(section.getString("world")), section.getDouble("x"),
                section.getDouble("y"), section.getDouble("z"),
                (float) section.getDouble("yaw"), (float) section.getDouble("pitch"));
    }
}
