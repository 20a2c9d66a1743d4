// Stand-in for Paper's API (org.bukkit.configuration.MemorySection): a section keeping its values in insertion order.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

public class MemorySection implements ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection parent;
    private final String path;

    /** A root section; it finds defaults only when it is itself a {@link Configuration}. */
    protected MemorySection() { parent = null; path = ""; }

    protected MemorySection(MemorySection parent, String key) {
        this.parent = parent;
        this.path = parent.path.isEmpty() ? key : parent.path + "." + key;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collectKeys(keys, "", deep);
        return keys;
    }

    private void collectKeys(Set<String> keys, String prefix, boolean deep) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            keys.add(prefix + entry.getKey());
            if (deep && entry.getValue() instanceof MemorySection section) section.collectKeys(keys, prefix + entry.getKey() + ".", true);
        }
    }

    @Override public boolean contains(String path) { return get(path) != null; }

    @Override
    public Object get(String path) {
        Object value = own(path);
        return value != null ? value : defaultValue(path);
    }

    @Override
    public Object get(String path, Object def) {
        // The configuration defaults are read before def here; in Bukkit an explicit def takes
        // their place and the defaults are not read.
        Object value = get(path);
        return value != null ? value : def;
    }

    @Override
    public void set(String path, Object value) {
        // The separator is always a dot here, where Bukkit takes it from the configuration
        // options, and an empty path is stored under the key "" instead of throwing
        // IllegalArgumentException.
        String[] keys = path.split("\\.", -1);
        MemorySection section = walk(keys, value != null);
        if (section == null) return;
        String key = keys[keys.length - 1];
        if (value == null) {
            section.map.remove(key);
        } else if (value instanceof ConfigurationSection source) {
            MemorySection copy = new MemorySection(section, key);
            section.map.put(key, copy);
            for (String child : source.getKeys(false)) copy.set(child, source.get(child));
        } else {
            section.map.put(key, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        String[] keys = path.split("\\.", -1);
        MemorySection section = walk(keys, true), created = new MemorySection(section, keys[keys.length - 1]);
        section.map.put(keys[keys.length - 1], created);
        return created;
    }

    @Override public String getString(String path) { return getString(path, null); }

    @Override
    public String getString(String path, String def) {
        Object value = pick(path, Object.class);
        return value != null ? value.toString() : def;
    }

    @Override public int getInt(String path) { return getInt(path, 0); }

    @Override
    public int getInt(String path, int def) { return pick(path, Number.class) instanceof Number n ? n.intValue() : def; }

    @Override
    public long getLong(String path, long def) { return pick(path, Number.class) instanceof Number n ? n.longValue() : def; }

    @Override public double getDouble(String path) { return getDouble(path, 0); }

    @Override
    public double getDouble(String path, double def) { return pick(path, Number.class) instanceof Number n ? n.doubleValue() : def; }

    @Override
    public boolean getBoolean(String path, boolean def) { return pick(path, Boolean.class) instanceof Boolean b ? b : def; }

    @Override
    public List<String> getStringList(String path) {
        List<String> strings = new ArrayList<>();
        if (pick(path, List.class) instanceof List<?> list) {
            for (Object entry : list) {
                if (entry instanceof String || entry instanceof Number || entry instanceof Boolean || entry instanceof Character) strings.add(entry.toString());
            }
        }
        return strings;
    }

    @Override public List<?> getList(String path) { return (List<?>) pick(path, List.class); }

    @Override public ItemStack getItemStack(String path) { return (ItemStack) pick(path, ItemStack.class); }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        // When only the defaults hold a section, this returns that section itself, whereas Bukkit
        // creates an empty own section at the path.
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    /** The section holding the last key, creating (or replacing non-sections with) sections on the way when asked. */
    private MemorySection walk(String[] keys, boolean create) {
        MemorySection section = this;
        for (int i = 0; i < keys.length - 1; i++) {
            if (section.map.get(keys[i]) instanceof MemorySection next) {
                section = next;
            } else if (create) {
                MemorySection next = new MemorySection(section, keys[i]);
                section.map.put(keys[i], next);
                section = next;
            } else {
                return null;
            }
        }
        return section;
    }

    /** This section's own value at the path, ignoring defaults. */
    private Object own(String path) {
        if (path.isEmpty()) return this;
        String[] keys = path.split("\\.", -1);
        MemorySection section = walk(keys, false);
        return section == null ? null : section.map.get(keys[keys.length - 1]);
    }

    /** The root configuration's default value at the same full path. */
    private Object defaultValue(String path) {
        MemorySection root = this;
        while (root.parent != null) root = root.parent;
        if (!(root instanceof Configuration config) || config.getDefaults() == null) return null;
        return config.getDefaults().get(this.path.isEmpty() ? path : this.path + "." + path);
    }

    /** The own value if it has the type, else the default value if it has the type, else null. */
    private Object pick(String path, Class<?> type) {
        Object value = own(path);
        if (type.isInstance(value)) return value;
        value = defaultValue(path);
        return type.isInstance(value) ? value : null;
    }
}
