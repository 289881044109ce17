/*
 * Gives access to config.yml, which is saved from the jar when missing, and translates & colour
 * codes into the server's.
 */
package pl.MileTix.ultraKits.manager;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;

import pl.MileTix.ultraKits.UltraKitsPlugin;

public class ConfigManager {
    private final UltraKitsPlugin plugin;

    public ConfigManager(UltraKitsPlugin plugin) {
        this.plugin = plugin;
        plugin.saveDefaultConfig();
    }

    public String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public FileConfiguration getConfig() {
        return plugin.getConfig();
    }

    /** Reads config.yml from disk again. */
    public void reloadConfig() {
        plugin.reloadConfig();
    }
}
