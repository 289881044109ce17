// Stand-in for the Bukkit API: a chest-like inventory with a title.
package org.bukkit.inventory;

import org.bukkit.Material;

public class Inventory {
    private final ItemStack[] items;
    private final String title;

    public Inventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return items.length;
    }

    public String getTitle() {
        return title;
    }

    /** The stored stack itself, so changes to it show in the inventory. */
    public ItemStack getItem(int index) {
        return items[index];
    }

    /** Stores a copy; null and AIR empty the slot. */
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }
}
