// Stand-in for Paper's API (org.bukkit.configuration.MemoryConfiguration): an in-memory root section holding defaults.
package org.bukkit.configuration;

public class MemoryConfiguration extends MemorySection implements Configuration {
    private Configuration defaults;

    public MemoryConfiguration() { }

    @Override public void setDefaults(Configuration defaults) { this.defaults = defaults; }
    @Override public Configuration getDefaults() { return defaults; }
}
