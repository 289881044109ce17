/*
 * A kit: its id, menu name, icon, items keyed by creator slot, cooldown in seconds, the permission
 * needed to claim it and its slot in the player menu. The description is kept by KitManager.
 */
package pl.MileTix.ultraKits.model;

import java.util.Map;

import org.bukkit.inventory.ItemStack;

public class Kit {
    private final String id;
    private final String displayName;
    private final String permission;
    private ItemStack icon;
    private Map<Integer, ItemStack> itemsMap;
    private int cooldownSeconds;
    private int slot;

    public Kit(String id, String displayName, ItemStack icon, Map<Integer, ItemStack> itemsMap, int cooldownSeconds, String permission) {
        this.id = id;
        this.displayName = displayName;
        this.icon = icon;
        this.itemsMap = itemsMap;
        this.cooldownSeconds = cooldownSeconds;
        this.permission = permission;
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public ItemStack getIcon() { return icon; }
    public Map<Integer, ItemStack> getItemsMap() { return itemsMap; }
    public int getCooldownSeconds() { return cooldownSeconds; }
    public String getPermission() { return permission; }
    public int getSlot() { return slot; }

    public void setSlot(int slot) { this.slot = slot; }
    public void setItemsMap(Map<Integer, ItemStack> itemsMap) { this.itemsMap = itemsMap; }
    public void setIcon(ItemStack icon) { this.icon = icon; }
    public void setCooldownSeconds(int cooldownSeconds) { this.cooldownSeconds = cooldownSeconds; }
}
