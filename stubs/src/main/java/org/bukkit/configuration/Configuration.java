// Stand-in for Paper's API (org.bukkit.configuration.Configuration): a root section with default values.
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {
    void setDefaults(Configuration defaults);
    Configuration getDefaults();
}
