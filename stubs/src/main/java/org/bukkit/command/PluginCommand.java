// Stand-in for Paper's API (org.bukkit.command.PluginCommand): a plugin.yml command and its handlers.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owner;
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage, Plugin owner) {
        super(name);
        this.usage = usage;
        this.owner = owner;
    }

    public Plugin getPlugin() { return owner; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    /** Runs the executor; when it returns false the usage from plugin.yml is sent. */
    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // Unlike Bukkit, no enabled or permission check runs first, and an executor's exception
        // propagates unwrapped, not as a CommandException.
        boolean success = executor != null && executor.onCommand(sender, this, commandLabel, args);
        if (!success && usage != null && !usage.isEmpty()) sender.sendMessage(usage.replace("<command>", commandLabel));
        return success;
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> offered = completer == null ? null : completer.onTabComplete(sender, this, alias, args);
        return offered == null ? List.of() : offered;
    }
}
