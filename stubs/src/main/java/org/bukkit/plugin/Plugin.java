// Stand-in for Paper's API (org.bukkit.plugin.Plugin).
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
    String getName();
    File getDataFolder();
    Server getServer();
    Logger getLogger();
}
