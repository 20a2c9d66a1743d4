// Stand-in for Paper's API (org.bukkit.configuration.file.FileConfigurationOptions): options for saving a file configuration.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
    private boolean copyDefaults;

    protected FileConfigurationOptions() { }

    /** Whether saving first copies missing default values into the configuration. */
    public boolean copyDefaults() { return copyDefaults; }

    public FileConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }
}
