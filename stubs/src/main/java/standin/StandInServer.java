// Stand-in for the Paper server: loads the plugin from plugin.yml as Paper would and drives it from typed lines.
package standin;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server {
    private final PrintStream out;
    private final File dataFolder;
    private final List<String> hostPlugins;
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final StandInScoreboard mainScoreboard = new StandInScoreboard();
    private final ConsoleCommandSender console = new Console();
    private JavaPlugin plugin;

    public StandInServer(File dataFolder, List<String> hostPlugins, PrintStream out) {
        this.dataFolder = dataFolder;
        this.hostPlugins = hostPlugins;
        this.out = out;
    }

    /** Options: --data DIR (default target/server/plugins/UDFFA), --plugins PlaceholderAPI,WorldGuard,LuckPerms. */
    public static void main(String[] args) throws Exception {
        File data = new File("target/server/plugins/UDFFA");
        List<String> hosts = List.of();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--data")) data = new File(args[i + 1]);
            else if (args[i].equals("--plugins")) hosts = Arrays.asList(args[i + 1].split(","));
        }
        StandInServer server = new StandInServer(data, hosts, System.out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) server.handle(line);
        server.stop();
    }

    /** Reads plugin.yml from the class path, creates the main class, hands it its folder and meta, and enables it. */
    public void start() throws ReflectiveOperationException {
        Bukkit.setServer(this);
        PlaceholderAPI.unregisterAll();
        world("world");
        for (String host : hostPlugins) pluginManager.addPlugin(new HostPlugin(host, this));
        InputStream yml = getClass().getClassLoader().getResourceAsStream("plugin.yml");
        if (yml == null) throw new IllegalStateException("plugin.yml is not on the class path");
        Map<String, Object> description = new Yaml().load(new InputStreamReader(yml, StandardCharsets.UTF_8));
        // Only name, main and version are read from plugin.yml, and a missing key becomes the text
        // "null". Bukkit instead rejects a description without a name or main class.
        Meta meta = new Meta(String.valueOf(description.get("name")), String.valueOf(description.get("main")), String.valueOf(description.get("version")));
        plugin = (JavaPlugin) Class.forName(meta.getMainClass()).getDeclaredConstructor().newInstance();
        // Each command keeps only its usage. Aliases, description and permission are not read,
        // whereas Bukkit also registers a command's aliases as extra labels.
        section(description, "commands").forEach((name, command) -> commands.put(name.toLowerCase(Locale.ROOT),
                new PluginCommand(name, String.valueOf(command.getOrDefault("usage", "")), plugin)));
        // Only each permission's default is kept, and its children and description are dropped.
        // Bukkit registers the whole permission, children included.
        section(description, "permissions").forEach((name, permission) -> permissionDefaults.put(name, String.valueOf(permission.getOrDefault("default", "op"))));
        dataFolder.mkdirs();
        plugin.init(this, meta, dataFolder, logger(meta.getName()));
        pluginManager.addPlugin(plugin);
        print("[server] enabling " + meta.getName() + " " + meta.getVersion());
        try {
            plugin.onEnable();
        } catch (RuntimeException exception) {
            error("enabling " + meta.getName(), exception);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> section(Map<String, Object> description, String key) {
        return (Map<String, Map<String, Object>>) description.getOrDefault(key, Map.of());
    }

    public void stop() {
        print("[server] disabling " + plugin.getName());
        plugin.onDisable();
    }

    /** One console line: see the README for the forms. */
    public void handle(String line) {
        String trimmed = line.strip();
        String[] w = trimmed.split("\\s+");
        if (trimmed.isEmpty() || trimmed.startsWith("#")) return;
        try {
            if (w[0].endsWith(":")) {
                String command = trimmed.substring(trimmed.indexOf(':') + 1).strip();
                if (w[0].equals("console:")) dispatchCommand(console, command.substring(1));
                else chatCommand(player(w[0].substring(0, w[0].length() - 1)), command);
                return;
            }
            switch (w[0]) {
                case "join" -> join(w);
                case "quit" -> {
                    StandInPlayer player = player(w[1]);
                    pluginManager.callEvent(new PlayerQuitEvent(player));
                    players.remove(player.getName().toLowerCase(Locale.ROOT));
                    player.online = false;
                }
                case "tab" -> tab(player(w[1]), line.stripLeading().substring(line.stripLeading().indexOf('/') + 1));
                case "tp" -> move(player(w[1]), new Location(world(w[2]), d(w[3]), d(w[4]), d(w[5]),
                        w.length > 7 ? (float) d(w[6]) : 0, w.length > 7 ? (float) d(w[7]) : 0));
                case "put" -> {
                    StandInPlayer player = player(w[1]);
                    Inventory inventory = player.view == null ? player.getInventory() : player.view.getTopInventory();
                    Material material = Material.valueOf(w[3].toUpperCase(Locale.ROOT));
                    inventory.setItem(i(w[2]), material.isAir() ? null : new ItemStack(material, w.length > 4 ? i(w[4]) : 1));
                }
                case "click" -> {
                    StandInPlayer player = player(w[1]);
                    if (player.view == null) print("[server] " + player.getName() + " has no open inventory");
                    else pluginManager.callEvent(new InventoryClickEvent(player.view, i(w[2])));
                }
                case "close" -> player(w[1]).closeInventory();
                case "hit" -> {
                    StandInPlayer player = player(w[1]);
                    ItemStack held = player.getInventory().getItem(0);
                    pluginManager.callEvent(new org.bukkit.event.player.PlayerInteractEvent(player, w[2].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK,
                            held, player.getWorld().getBlockAt(i(w[3]), i(w[4]), i(w[5]))));
                }
                case "block" -> block(world(w[1]), i(w[2]), i(w[3]), i(w[4]), w.length > 5 ? Material.valueOf(w[5].toUpperCase(Locale.ROOT)) : null);
                case "drop" -> world(w[1]).drop(new Location(world(w[1]), i(w[2]) + 0.5, i(w[3]), i(w[4]) + 0.5), new ItemStack(Material.valueOf(w[5].toUpperCase(Locale.ROOT))));
                case "kill" -> kill(w[1], w.length > 2 ? player(w[2]) : null);
                case "respawn" -> respawn(player(w[1]));
                case "tick" -> scheduler.tick(w.length > 1 ? i(w[1]) : 1);
                case "show" -> {
                    if (players.containsKey(w[1].toLowerCase(Locale.ROOT))) player(w[1]).show();
                    else entity(w[1]).show();
                }
                case "papi" -> print("[papi] " + (hostPlugins.contains("PlaceholderAPI")
                        ? PlaceholderAPI.setPlaceholders(player(w[1]), trimmed.split("\\s+", 3)[2])
                        : "PlaceholderAPI is not present"));
                default -> print("[server] unknown line: " + trimmed);
            }
        } catch (RuntimeException exception) {
            error(trimmed, exception);
        }
    }

    private void join(String[] w) {
        boolean op = w.length > 2 && w[2].equals("op");
        StandInPlayer player = new StandInPlayer(this, w[1], op, w.length > (op ? 3 : 2) ? Set.of(w[op ? 3 : 2].split(",")) : Set.of(), spawn());
        PlayerLoginEvent event = new PlayerLoginEvent(player);
        pluginManager.callEvent(event);
        if (event.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            print("[" + player.getName() + "] kicked: " + event.getKickMessage());
            return;
        }
        player.online = true;
        players.put(player.getName().toLowerCase(Locale.ROOT), player);
    }

    private void chatCommand(StandInPlayer player, String message) {
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, message);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) dispatchCommand(player, event.getMessage().substring(1));
    }

    private void tab(StandInPlayer player, String text) {
        String[] words = text.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        List<String> offered = command == null ? List.of() : command.tabComplete(player, words[0], Arrays.copyOfRange(words, 1, words.length));
        print("[" + player.getName() + "] tab: " + String.join(", ", offered));
    }

    /** A walk within a world goes through PlayerMoveEvent; a change of world is a teleport. */
    private void move(StandInPlayer player, Location to) {
        if (to.getWorld() != player.getWorld()) {
            player.teleport(to);
            return;
        }
        PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), to);
        pluginManager.callEvent(event);
        if (!event.isCancelled() && event.getTo() != null) player.location = event.getTo().clone();
    }

    private void block(StandInWorld world, int x, int y, int z, Material material) {
        if (material != null) {
            world.getBlockAt(x, y, z).setType(material);
            return;
        }
        List<String> items = world.getEntitiesByClass(Item.class).stream().filter(item -> item.getLocation().getBlockX() == x
                && item.getLocation().getBlockY() == y && item.getLocation().getBlockZ() == z).map(item -> item.getItemStack().toString()).toList();
        print("[block] " + world.getName() + " " + x + " " + y + " " + z + ": " + world.getBlockAt(x, y, z).getType() + (items.isEmpty() ? "" : ", items: " + String.join(", ", items)));
    }

    /** A player dies with PlayerDeathEvent, an entity with that custom name with EntityDeathEvent. */
    private void kill(String name, StandInPlayer killer) {
        StandInPlayer player = players.get(name.toLowerCase(Locale.ROOT));
        if (player != null) {
            player.die(killer);
            PlayerDeathEvent event = new PlayerDeathEvent(player, player.getInventory().items(), player.getLevel() * 7,
                    killer == null ? player.getName() + " died" : player.getName() + " was slain by " + killer.getName());
            pluginManager.callEvent(event);
            if (!event.getKeepInventory()) player.getInventory().clear();
            if (!event.getKeepLevel()) { player.setLevel(0); player.setExp(0); }
            for (ItemStack drop : event.getDrops()) player.world().drop(player.getLocation(), drop);
            if (event.getDeathMessage() != null) broadcastMessage(event.getDeathMessage());
            return;
        }
        StandInLiving entity = entity(name);
        entity.die(killer);
        EntityDeathEvent event = new EntityDeathEvent(entity, entity.getEquipment().items(), 5);
        pluginManager.callEvent(event);
        for (ItemStack drop : event.getDrops()) entity.world().drop(entity.getLocation(), drop);
        entity.remove();
    }

    /** A dead player comes back where PlayerRespawnEvent says, with full health and food. */
    void respawn(StandInPlayer player) {
        if (!player.isDead()) return;
        PlayerRespawnEvent event = new PlayerRespawnEvent(player, spawn());
        pluginManager.callEvent(event);
        player.revive();
        player.teleport(event.getRespawnLocation());
    }

    private StandInLiving entity(String customName) {
        return worlds.values().stream().flatMap(world -> world.getEntitiesByClass(StandInLiving.class).stream())
                .filter(living -> customName.equals(living.getCustomName())).findFirst().orElseThrow(() -> new IllegalArgumentException("no player or entity " + customName));
    }

    private Location spawn() { return new Location(world("world"), 0.5, 64, 0.5); }

    StandInPlayer player(String name) {
        StandInPlayer player = players.get(name.toLowerCase(Locale.ROOT));
        if (player == null) throw new IllegalArgumentException("no player " + name);
        return player;
    }

    /** A world of that name, made when first named. */
    StandInWorld world(String name) { return worlds.computeIfAbsent(name, n -> new StandInWorld(this, n)); }

    StandInPluginManager plugins() { return pluginManager; }

    boolean permissionDefault(String permission, boolean op) {
        String value = permissionDefaults.getOrDefault(permission, "op").toLowerCase(Locale.ROOT);
        return value.equals("true") || (value.equals("op") && op) || (value.equals("not op") && !op);
    }

    /** Prints one output line, colour codes left out. */
    public void print(String line) { out.println(line.replaceAll("\u00a7.", "")); }

    void error(String during, Throwable exception) {
        Throwable cause = exception.getCause() != null ? exception.getCause() : exception;
        print("[server] error in " + during + ": " + cause);
        cause.printStackTrace();
    }

    private static int i(String text) { return Integer.parseInt(text); }

    private static double d(String text) { return Double.parseDouble(text); }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { print("[" + name + "] " + (record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ") + record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return logger;
    }

    @Override public StandInPluginManager getPluginManager() { return pluginManager; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public ScoreboardManager getScoreboardManager() {
        return new ScoreboardManager() {
            @Override public StandInScoreboard getMainScoreboard() { return mainScoreboard; }
            @Override public StandInScoreboard getNewScoreboard() { return new StandInScoreboard(); }
        };
    }
    @Override public Player getPlayer(UUID id) { return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null); }
    @Override public Player getPlayerExact(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }
    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    /**
     * The name must match exactly, with its case, unlike Bukkit, which looks worlds up by
     * lower-cased name. A world is found only after world(...) has made it.
     */
    @Override public StandInWorld getWorld(String name) { return worlds.get(name); }
    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public Inventory createInventory(InventoryHolder owner, int size, String title) { return new StandInInventory(size, owner, title); }

    @Override
    public int broadcastMessage(String message) {
        // The message is printed once, and no player's sendMessage is called. The count returned
        // is all online players. Bukkit delivers the message to each online player holding the
        // broadcast permission and to the console, and returns how many it reached.
        print("[broadcast] " + message);
        return players.size();
    }

    /** A plugin's command runs its executor; the console's other commands (lp, rg) are printed for the host plugins. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            if (sender == console) print("[console] /" + commandLine);
            else sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    private final class Console implements ConsoleCommandSender {
        @Override public void sendMessage(String message) { print("[console] " + message); }
        @Override public String getName() { return "CONSOLE"; }
        @Override public Server getServer() { return StandInServer.this; }
        @Override public boolean isOp() { return true; }
        @Override public boolean hasPermission(String name) { return true; }
    }

    private record Meta(String name, String main, String version) implements PluginMeta {
        @Override public String getName() { return name; }
        @Override public String getMainClass() { return main; }
        @Override public String getVersion() { return version; }
    }

    /** A host plugin the server presents by name: PlaceholderAPI, WorldGuard or LuckPerms. */
    record HostPlugin(String getName, Server getServer) implements Plugin {
        /**
         * The folder is relative to the working directory rather than under the server's plugins
         * folder. The logger is a plain named java.util.logging logger without the "[Name] "
         * prefix that Bukkit's plugin logger adds.
         */
        @Override public File getDataFolder() { return new File(getName); }
        @Override public Logger getLogger() { return Logger.getLogger(getName); }
    }
}
