// Stand-in for Paper's API (io.papermc.paper.plugin.configuration.PluginMeta): a plugin's plugin.yml.
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {
    String getName();
    String getMainClass();
    String getVersion();
}
