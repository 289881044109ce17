// Stand-in for the Bukkit API: a player's own 36 slots.
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory extends Inventory {
    public PlayerInventory() {
        super(36, "Inventory");
    }

    /** Puts each stack in the first empty slot; returns, by argument index, those that did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftOver = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int free = 0;
            while (free < getSize() && getItem(free) != null) {
                free++;
            }
            if (free < getSize()) {
                setItem(free, stacks[i]);
            } else {
                leftOver.put(i, stacks[i]);
            }
        }
        return leftOver;
    }
}
