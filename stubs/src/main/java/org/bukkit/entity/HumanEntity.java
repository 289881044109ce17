// Stand-in for the Bukkit API: a human, the one who clicks in an inventory.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface HumanEntity {
    void setItemOnCursor(ItemStack item);
}
