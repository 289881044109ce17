// Stand-in for the Bukkit API: a click in an open inventory view. Raw slots past the top
// inventory are the player's own inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {
    private final InventoryView view;
    private final HumanEntity whoClicked;
    private final ItemStack cursor;
    private final int rawSlot;
    private final ClickType click;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, HumanEntity whoClicked, ItemStack cursor, int rawSlot, ClickType click) {
        this.view = view;
        this.whoClicked = whoClicked;
        this.cursor = cursor;
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public InventoryView getView() {
        return view;
    }

    /** The top inventory of the view. */
    public Inventory getInventory() {
        return view.getTopInventory();
    }

    /** The clicked inventory: the top one, or the player's own past it. */
    public Inventory getClickedInventory() {
        return rawSlot < getInventory().getSize() ? getInventory() : view.getBottomInventory();
    }

    public int getRawSlot() {
        return rawSlot;
    }

    /** The index in the clicked inventory. */
    public int getSlot() {
        return rawSlot < getInventory().getSize() ? rawSlot : rawSlot - getInventory().getSize();
    }

    public ItemStack getCurrentItem() {
        return getClickedInventory().getItem(getSlot());
    }

    public ItemStack getCursor() {
        return cursor;
    }

    public ClickType getClick() {
        return click;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
