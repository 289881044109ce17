// Stand-in for the Bukkit API: a section of a configuration, read and written by dotted paths.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

public class ConfigurationSection {
    protected final Map<String, Object> map;

    protected ConfigurationSection(Map<String, Object> map) {
        this.map = map;
    }

    /** The keys of this section; only the shallow list (deep false) is kept. */
    public Set<String> getKeys(boolean deep) {
        return map.keySet();
    }

    public Object get(String path) {
        Object value = map;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> section)) return null;
            value = section.get(key);
        }
        return value;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof Map ? def : value.toString();
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    /** An item set in memory, or one read back from its map (see ItemStack.serialize). */
    @SuppressWarnings("unchecked")
    public ItemStack getItemStack(String path) {
        Object value = get(path);
        if (value instanceof ItemStack item) return item;
        if (value instanceof Map<?, ?> fields && fields.containsKey("type")) {
            return ItemStack.deserialize((Map<String, Object>) fields);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> section ? new ConfigurationSection((Map<String, Object>) section) : null;
    }

    /** Sets the value, making the sections on the way; null removes the key. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = map;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = section.get(keys[i]);
            if (!(next instanceof Map)) {
                if (value == null) return;
                next = new LinkedHashMap<String, Object>();
                section.put(keys[i], next);
            }
            section = (Map<String, Object>) next;
        }
        if (value == null) {
            section.remove(keys[keys.length - 1]);
        } else {
            section.put(keys[keys.length - 1], value);
        }
    }
}
