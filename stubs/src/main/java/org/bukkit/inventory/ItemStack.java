// Stand-in for the Bukkit API: a stack of items with an optional name and lore.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /** A copy of the meta, or null for AIR. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) return null;
        return meta == null ? new ItemMeta() : meta.clone();
    }

    /**
     * Always returns true and keeps any meta, while Bukkit returns false when the meta does not
     * fit the type.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    /** The map written to YAML: type, amount, and the name and lore when set. */
    public Map<String, Object> serialize() {
        // Bukkit nests meta under one "meta" key and writes the amount only when not 1.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        map.put("amount", amount);
        if (meta != null && !meta.getDisplayName().isEmpty()) map.put("name", meta.getDisplayName());
        if (meta != null && meta.getLore() != null) map.put("lore", meta.getLore());
        return map;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> map) {
        Object amount = map.get("amount");
        ItemStack item = new ItemStack(Material.valueOf(String.valueOf(map.get("type"))),
                amount instanceof Number n ? n.intValue() : 1);
        if (map.containsKey("name") || map.containsKey("lore")) {
            ItemMeta meta = new ItemMeta();
            if (map.get("name") != null) meta.setDisplayName(String.valueOf(map.get("name")));
            meta.setLore((List<String>) map.get("lore"));
            item.setItemMeta(meta);
        }
        return item;
    }
}
