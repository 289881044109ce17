// Stand-in for the Bukkit API: a configuration read from and written to YAML with snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private YamlConfiguration(Map<String, Object> map) {
        super(map);
    }

    /** Reads the file; a missing or unreadable one gives an empty configuration. */
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        Object data = null;
        if (file.exists()) {
            try {
                data = new Yaml().load(Files.readString(file.toPath()));
            } catch (IOException | RuntimeException e) {
                System.err.println("Cannot load " + file + ": " + e);
            }
        }
        return new YamlConfiguration(data instanceof Map ? (Map<String, Object>) withStringKeys(data) : new LinkedHashMap<>());
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(serialized(map)));
    }

    // YAML reads a key such as 13 as a number; the paths and getKeys use strings.
    private static Object withStringKeys(Object value) {
        if (!(value instanceof Map<?, ?> section)) return value;
        Map<String, Object> copy = new LinkedHashMap<>();
        section.forEach((key, child) -> copy.put(String.valueOf(key), withStringKeys(child)));
        return copy;
    }

    private static Object serialized(Object value) {
        if (value instanceof ItemStack item) return item.serialize();
        if (!(value instanceof Map<?, ?> section)) return value;
        Map<Object, Object> copy = new LinkedHashMap<>();
        section.forEach((key, child) -> copy.put(key, serialized(child)));
        return copy;
    }
}
