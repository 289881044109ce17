// Stand-in for the Bukkit API: how an inventory slot was clicked.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, RIGHT, SHIFT_LEFT, SHIFT_RIGHT, MIDDLE, DROP
}
