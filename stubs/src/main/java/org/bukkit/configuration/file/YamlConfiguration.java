// Stand-in for Paper's API (org.bukkit.configuration.file.YamlConfiguration): a configuration stored as YAML through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

/**
 * Reads and writes configuration trees as YAML text. Loading parses the text with SnakeYAML, turns
 * maps tagged as item stacks into ItemStack objects and rebuilds nested maps as sections. Saving
 * turns sections back into plain maps, lists and tagged maps before dumping them. Unlike Paper, it
 * reads and writes no header or comments.
 */
public class YamlConfiguration extends FileConfiguration {
    private static final String TYPE_KEY = "==";
    private static final String ITEM_STACK = "org.bukkit.inventory.ItemStack";

    public YamlConfiguration() { }

    /** Loads a file; a missing or unreadable file or bad YAML gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        String contents;
        try {
            contents = Files.readString(file.toPath(), StandardCharsets.UTF_8);
        } catch (NoSuchFileException e) {
            return config;
        } catch (IOException e) {
            System.err.println("[YamlConfiguration] Cannot read " + file + ": " + e);
            return config;
        }
        try {
            config.loadFromString(contents);
        } catch (InvalidConfigurationException e) {
            System.err.println("[YamlConfiguration] Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            StringWriter text = new StringWriter();
            reader.transferTo(text);
            config.loadFromString(text.toString());
        } catch (IOException | InvalidConfigurationException e) {
            System.err.println("[YamlConfiguration] Cannot load configuration from reader: " + e.getMessage());
        }
        return config;
    }

    @Override
    public String saveToString() {
        if (options().copyDefaults() && getDefaults() != null) copyMissingDefaults();
        Map<String, Object> tree = toYaml(this);
        return tree.isEmpty() ? "" : yaml().dump(tree);
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object loaded;
        try {
            loaded = fromYaml(yaml().load(contents));
        } catch (YAMLException | IllegalArgumentException e) {
            throw new InvalidConfigurationException(e.getMessage(), e);
        }
        if (loaded != null && !(loaded instanceof Map)) throw new InvalidConfigurationException("Top level is not a map");
        for (String key : getKeys(false)) set(key, null);
        if (loaded != null) fill(this, (Map<?, ?>) loaded);
    }

    private static Yaml yaml() {
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        dump.setAllowUnicode(true);
        // SnakeYAML's default loader limits stay in place here, whereas Bukkit raises the alias
        // and code-point limits.
        LoaderOptions load = new LoaderOptions();
        return new Yaml(new SafeConstructor(load), new Representer(dump), dump, load);
    }

    /** Copies every default value this configuration lacks (own values only, so defaults are detached meanwhile). */
    private void copyMissingDefaults() {
        Configuration defaults = getDefaults();
        setDefaults(null);
        try {
            for (String path : defaults.getKeys(true)) {
                int dot = path.lastIndexOf('.');
                Object parent = dot < 0 ? this : get(path.substring(0, dot));
                if (!(parent instanceof ConfigurationSection) || get(path) != null) continue;
                Object value = defaults.get(path);
                if (value instanceof ConfigurationSection) createSection(path);
                else set(path, value);
            }
        } finally {
            setDefaults(defaults);
        }
    }

    private static Map<String, Object> toYaml(ConfigurationSection section) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) map.put(key, toYamlValue(section.get(key)));
        return map;
    }

    private static Object toYamlValue(Object value) {
        if (value instanceof ConfigurationSection section) return toYaml(section);
        if (value instanceof ItemStack stack) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put(TYPE_KEY, ITEM_STACK);
            for (Map.Entry<String, Object> entry : stack.serialize().entrySet()) map.put(entry.getKey(), toYamlValue(entry.getValue()));
            return map;
        }
        if (value instanceof Map<?, ?> source) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : source.entrySet()) map.put(String.valueOf(entry.getKey()), toYamlValue(entry.getValue()));
            return map;
        }
        if (value instanceof Collection<?> source) {
            List<Object> list = new ArrayList<>();
            for (Object element : source) list.add(toYamlValue(element));
            return list;
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) list.add(toYamlValue(Array.get(value, i)));
            return list;
        }
        return value;
    }

    /** Puts a converted YAML map into a section: nested maps become sections. */
    private static void fill(ConfigurationSection section, Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = String.valueOf(entry.getKey());
            if (entry.getValue() instanceof Map<?, ?> child) fill(section.createSection(key), child);
            else section.set(key, entry.getValue());
        }
    }

    /** Turns loaded YAML into values: maps with "==" become objects, inside lists and maps too. */
    private static Object fromYaml(Object value) {
        if (value instanceof List<?> source) {
            List<Object> list = new ArrayList<>();
            for (Object element : source) list.add(fromYaml(element));
            return list;
        }
        if (value instanceof Map<?, ?> source) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : source.entrySet()) map.put(String.valueOf(entry.getKey()), fromYaml(entry.getValue()));
            // Only maps tagged as item stacks become objects in this stub, whereas Bukkit
            // deserializes every registered serializable class by its "==" alias.
            if (ITEM_STACK.equals(map.get(TYPE_KEY))) {
                map.remove(TYPE_KEY);
                return ItemStack.deserialize(map);
            }
            return map;
        }
        return value;
    }
}
