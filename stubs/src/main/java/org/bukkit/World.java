// Stand-in for the Bukkit API: a world, as far as the plug-in drops items in it.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public interface World {
    void dropItemNaturally(Location location, ItemStack item);
}
