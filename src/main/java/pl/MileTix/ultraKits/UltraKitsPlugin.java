/*
 * The class the server starts. onEnable creates the config and kit managers, sets the executors of
 * the kit and adminkit commands, and registers the menu listener.
 */
package pl.MileTix.ultraKits;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import pl.MileTix.ultraKits.command.AdminKitCommand;
import pl.MileTix.ultraKits.command.KitCommand;
import pl.MileTix.ultraKits.listener.InventoryClickListener;
import pl.MileTix.ultraKits.manager.ConfigManager;
import pl.MileTix.ultraKits.manager.KitManager;

public class UltraKitsPlugin extends JavaPlugin {
    private ConfigManager configManager;
    private KitManager kitManager;

    @Override
    public void onEnable() {
        configManager = new ConfigManager(this);
        kitManager = new KitManager(this);
        getCommand("adminkit").setExecutor(new AdminKitCommand(this));
        getCommand("kit").setExecutor(new KitCommand(this));
        Bukkit.getPluginManager().registerEvents(new InventoryClickListener(this), this);
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public KitManager getKitManager() {
        return kitManager;
    }
}
