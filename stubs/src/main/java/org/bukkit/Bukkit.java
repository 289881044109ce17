// Stand-in for the Bukkit API: the static entry point to the server's scheduler, plugin manager
// and inventories.
package org.bukkit;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static PluginManager pluginManager;
    private static BukkitScheduler scheduler;

    private Bukkit() {
    }

    /** Called by the server when it starts: a fresh plugin manager and scheduler. */
    public static void start() {
        pluginManager = new PluginManager();
        scheduler = new BukkitScheduler();
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new Inventory(size, title);
    }
}
