/*
 * Keeps kit definitions from kits.yml in memory and builds the player, admin and
 * delete-confirmation inventories from them. It also hands out kit items and tracks per-player
 * cooldowns. The constructor creates and reads the file, and loadKits fills the kits and
 * kitDescriptions maps. saveFullKit and deleteKit change both maps and write the file at once.
 * Descriptions live in their own map beside the Kit objects, so every write path updates both.
 * Cooldowns are held only in memory as expiry timestamps.
 */
package pl.MileTix.ultraKits.manager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pl.MileTix.ultraKits.UltraKitsPlugin;
import pl.MileTix.ultraKits.model.Kit;

public class KitManager {
    private final UltraKitsPlugin plugin;
    private final File kitsFile;
    /**
     * All kit reads and writes go through this in-memory copy, which reaches disk only in
     * saveKits. createKitsFile replaces it on every reload.
     */
    private FileConfiguration kitsConfig;

    private final Map<String, Kit> kits = new HashMap<>();
    /**
     * Maps player UUID to kit id to expiry time in epoch milliseconds. It is never written to
     * disk, and lapsed entries are overwritten rather than removed.
     */
    private final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();
    
    /**
     * Maps kit id to raw description text, kept here because Kit holds no description. A | in the
     * text starts a new lore line.
     */
    private final Map<String, String> kitDescriptions = new HashMap<>();

    /**
     * Per-player scratch state for a kit being created, keyed by UUID. This class never fills or
     * clears these maps; it only exposes them through the getters below.
     */
    private final Map<UUID, String> activeCreationIds = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> activeCreationSlots = new HashMap<>();
    private final Map<UUID, Map<Integer, ItemStack>> tempCreationItems = new HashMap<>();
    private final Map<UUID, ItemStack> tempCreationIcons = new HashMap<>();
    private final Map<UUID, String> tempCreationDescriptions = new ConcurrentHashMap<>();

    public KitManager(UltraKitsPlugin plugin) {
        this.plugin = plugin;
        this.kitsFile = new File(plugin.getDataFolder(), "kits.yml");
        createKitsFile();
        loadKits();
    }

    /**
     * Creates the folder and an empty kits.yml when missing, and logs a failure instead of
     * throwing. It then always rereads the file, which is how reloadPlugin picks up edits made on
     * disk.
     */
    private void createKitsFile() {
        if (!kitsFile.exists()) {
            try {
                plugin.getDataFolder().mkdirs();
                kitsFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create kits.yml!");
                e.printStackTrace();
            }
        }
        kitsConfig = YamlConfiguration.loadConfiguration(kitsFile);
    }

    /**
     * Clears both maps first so ids removed from the file disappear. With no kits section, both
     * maps stay empty.
     */
    public void loadKits() {
        kits.clear();
        kitDescriptions.clear();
        ConfigurationSection section = kitsConfig.getConfigurationSection("kits");
        if (section == null) return;

        for (String id : section.getKeys(false)) {
            String path = "kits." + id + ".";
            // Missing keys fall back to defaults: the id as name, slot 10, no cooldown, permission
            // kity.<id in lower case> (kit VIP gives kity.vip), and the standard description.
            String displayName = kitsConfig.getString(path + "displayName", id);
            int slot = kitsConfig.getInt(path + "slot", 10);
            int cooldown = kitsConfig.getInt(path + "cooldown", 0);
            String permission = kitsConfig.getString(path + "permission", "kity." + id.toLowerCase());
            String description = kitsConfig.getString(path + "description", "&7Standard server kit.");
            
            ItemStack icon = kitsConfig.getItemStack(path + "icon");
            if (icon == null) icon = new ItemStack(Material.CHEST);
            
            Map<Integer, ItemStack> itemsMap = new HashMap<>();
            ConfigurationSection itemsSection = kitsConfig.getConfigurationSection(path + "items");
            
            if (itemsSection != null) {
                for (String slotStr : itemsSection.getKeys(false)) {
                    try {
                        // Item keys are slot numbers. A key such as abc throws here and is
                        // skipped, as is a key whose value is not an item stack.
                        int itemSlot = Integer.parseInt(slotStr);
                        ItemStack item = kitsConfig.getItemStack(path + "items." + slotStr);
                        if (item != null) {
                            itemsMap.put(itemSlot, item);
                        }
                    } catch (NumberFormatException ignored) {}
                }
            }

            Kit kit = new Kit(id, displayName, icon, itemsMap, cooldown, permission);
            kit.setSlot(slot);
            kits.put(id, kit);
            
            kitDescriptions.put(id, description);
        }
    }

    /**
     * Rereading the file replaces kitsConfig, so afterwards the in-memory kits match what is on
     * disk.
     */
    public void reloadPlugin() {
        plugin.getConfigManager().reloadConfig();
        createKitsFile();
        loadKits();
    }

    /**
     * Stores the kit and saves the file immediately. The description is the non-empty creator
     * text, else the one already stored for this id, else the default, so an edit without new text
     * keeps the old description.
     */
    public void saveFullKit(Kit kit, String customDescFromCreator) {
        kits.put(kit.getId(), kit);
        
        String path = "kits." + kit.getId() + ".";
        kitsConfig.set(path + "displayName", kit.getDisplayName());
        kitsConfig.set(path + "slot", kit.getSlot());
        kitsConfig.set(path + "cooldown", kit.getCooldownSeconds());
        kitsConfig.set(path + "permission", kit.getPermission());
        kitsConfig.set(path + "icon", kit.getIcon());
        
        String descToSave = "&7Standard server kit.";
        if (customDescFromCreator != null && !customDescFromCreator.isEmpty()) {
            descToSave = customDescFromCreator;
        } else if (kitDescriptions.containsKey(kit.getId())) {
            descToSave = kitDescriptions.get(kit.getId());
        }
        
        kitsConfig.set(path + "description", descToSave);
        kitDescriptions.put(kit.getId(), descToSave);
        
        // Clearing the items section first stops slots emptied since the last save from surviving;
        // the loop then writes one key per remaining slot.
        kitsConfig.set(path + "items", null); 
        for (Map.Entry<Integer, ItemStack> entry : kit.getItemsMap().entrySet()) {
            kitsConfig.set(path + "items." + entry.getKey(), entry.getValue());
        }
        saveKits();
    }

    /**
     * Setting the section to null removes the kit from the YAML, and the change is written out at
     * once.
     */
    public void deleteKit(String id) {
        kits.remove(id);
        kitDescriptions.remove(id);
        kitsConfig.set("kits." + id, null);
        saveKits();
    }

    /**
     * Failures are logged, not thrown, so callers carry on with the in-memory state.
     */
    public void saveKits() {
        try {
            kitsConfig.save(kitsFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save kits.yml!");
            e.printStackTrace();
        }
    }

    // =====================================================================
    // MENU KITÓW DLA GRACZA (Temat: Pomarańczowo-Żółty, 45 slotów, tytuł z config)
    // =====================================================================
    public void openKitsMenu(Player player) {
        // The menu is rebuilt on each call, so status lines show cooldowns as of the moment it
        // opens. The title comes from gui.title in the main config.
        String mainGuiTitle = plugin.getConfigManager().color(
                plugin.getConfigManager().getConfig().getString("gui.title", "&8Select an Available Kit")
        );
        
        Inventory inv = Bukkit.createInventory(null, 45, mainGuiTitle);

        ItemStack orangePane = new ItemStack(Material.ORANGE_STAINED_GLASS_PANE);
        ItemMeta oMeta = orangePane.getItemMeta();
        if (oMeta != null) { oMeta.setDisplayName(" "); orangePane.setItemMeta(oMeta); }

        ItemStack yellowPane = new ItemStack(Material.YELLOW_STAINED_GLASS_PANE);
        ItemMeta yMeta = yellowPane.getItemMeta();
        if (yMeta != null) { yMeta.setDisplayName(" "); yellowPane.setItemMeta(yMeta); }

        for (int i = 0; i < 45; i++) {
            // Frames the 5x9 grid: top row, bottom row (36-44) and first and last columns. Colours
            // alternate by index parity, e.g. 0 orange, 9 yellow, 18 orange.
            if (i < 9 || i >= 36 || i % 9 == 0 || i % 9 == 8) {
                if (i % 2 == 0) {
                    inv.setItem(i, orangePane);
                } else {
                    inv.setItem(i, yellowPane);
                }
            }
        }

        for (Kit kit : kits.values()) {
            // Kits with a slot outside 0-44 are left out. Kits are placed after the frame, so one
            // on a border slot replaces that pane, and of two kits sharing a slot only the last
            // one iterated shows.
            if (kit.getSlot() >= 0 && kit.getSlot() <= 44) {
                // The icon is cloned so the lore added here never changes the stored Kit icon.
                ItemStack iconCopy = kit.getIcon().clone();
                ItemMeta meta = iconCopy.getItemMeta();
                if (meta != null) {
                    
                    meta.setDisplayName(plugin.getConfigManager().color(kit.getDisplayName()));
                    List<String> lore = new ArrayList<>();
                    
                    String rawDesc = kitDescriptions.getOrDefault(kit.getId(), "&7Standard server kit.");
                    // For example, &7A|&7B gives two lore lines, each trimmed and
                    // colour-translated.
                    String[] descLines = rawDesc.split("\\|");
                    for (String line : descLines) {
                        lore.add(plugin.getConfigManager().color(line.trim()));
                    }
                    
                    lore.add("");

                    // The remaining time is shown in whole seconds through formatTime.
                    if (!checkCooldown(player, kit)) {
                        long remainingSeconds = getRemainingCooldown(player, kit);
                        lore.add(plugin.getConfigManager().color(" &7Status: &c&lLOCKED"));
                        lore.add(plugin.getConfigManager().color(" &7Available in: &e⏳ " + formatTime(remainingSeconds)));
                    } else {
                        lore.add(plugin.getConfigManager().color(" &7Status: &a&lREADY TO CLAIM"));
                    }
                    
                    lore.add(""); 
                    lore.add(plugin.getConfigManager().color("&eLMB &8» &aClaim Content")); 
                    lore.add(plugin.getConfigManager().color("&eRMB &8» &bPreview Items")); 
                    
                    meta.setLore(lore);
                    iconCopy.setItemMeta(meta);
                }
                inv.setItem(kit.getSlot(), iconCopy);
            }
        }
        player.openInventory(inv);
    }

    // =====================================================================
    // MENU ADMINISTRATORA (Temat: Czarno-Żółty, 54 sloty)
    // =====================================================================
    public void openAdminMenu(Player player) {
        // Unlike the player menu, kits here are listed in map iteration order, not at their
        // configured slots.
        String adminMenuTitle = plugin.getConfigManager().color("&8Admin Panel &7» &cKits");
        Inventory inv = Bukkit.createInventory(null, 54, adminMenuTitle);

        // --- Wypełnienie krawędzi stylizowanymi panelami szkła ---
        ItemStack blackFiller = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta bMeta = blackFiller.getItemMeta();
        if (bMeta != null) { bMeta.setDisplayName(" "); blackFiller.setItemMeta(bMeta); }

        ItemStack yellowCorner = new ItemStack(Material.YELLOW_STAINED_GLASS_PANE);
        ItemMeta yMeta = yellowCorner.getItemMeta();
        if (yMeta != null) { yMeta.setDisplayName(" "); yellowCorner.setItemMeta(yMeta); }

        for (int i = 0; i < 54; i++) {
            if (i < 9 || i >= 45 || i % 9 == 0 || i % 9 == 8) {
                if (i == 0 || i == 8 || i == 45 || i == 53) {
                    inv.setItem(i, yellowCorner);
                } else {
                    inv.setItem(i, blackFiller);
                }
            }
        }

        // --- Slot 49 (Centralnie u dołu listwy) - Przycisk Utworzenia Nowego Zestawu ---
        ItemStack createBtn = new ItemStack(Material.EMERALD);
        ItemMeta cMeta = createBtn.getItemMeta();
        if (cMeta != null) {
            cMeta.setDisplayName(plugin.getConfigManager().color("&a&l[+] Create New Kit"));
            List<String> cLore = new ArrayList<>();
            cLore.add(plugin.getConfigManager().color("&7Click here to launch the creator session."));
            cLore.add(plugin.getConfigManager().color("&7You will be prompted to type a unique ID in chat."));
            cMeta.setLore(cLore);
            createBtn.setItemMeta(cMeta);
        }
        // The create button overwrites the black border pane at slot 49, bottom centre.
        inv.setItem(49, createBtn);

        // --- Sloty od 10 do 43 - Wyświetlanie istniejących zestawów ---
        int currentSlot = 10;
        for (Kit kit : kits.values()) {
            // Pomijanie slotów prawej i lewej krawędzi
            if (currentSlot % 9 == 8) {
                // Jumps from the right-edge column to the next row's first inner slot, e.g. 17
                // becomes 19. Kits therefore fill 10-16, 19-25, 28-34 and 37-43.
                currentSlot += 2;
            }
            // After slot 43 the counter reaches 44, the edge jump makes it 46, and the loop stops,
            // so at most 28 kits are shown.
            if (currentSlot >= 44) break;

            ItemStack iconCopy = kit.getIcon().clone();
            ItemMeta meta = iconCopy.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(plugin.getConfigManager().color("&6&lID: &e" + kit.getId()));
                List<String> adminLore = new ArrayList<>();
                adminLore.add(plugin.getConfigManager().color("&7Menu Name: " + kit.getDisplayName()));
                adminLore.add(plugin.getConfigManager().color("&7Position: &eSlot " + kit.getSlot()));
                adminLore.add(plugin.getConfigManager().color("&7Cooldown: &e" + formatTime(kit.getCooldownSeconds())));
                adminLore.add(plugin.getConfigManager().color("&7Permission: &b" + kit.getPermission()));
                adminLore.add("");
                adminLore.add(plugin.getConfigManager().color("&a&lLMB &8» &7Manage / Edit Configuration"));
                adminLore.add(plugin.getConfigManager().color("&c&lRMB &8» &7Delete Kit From Server"));
                meta.setLore(adminLore);
                iconCopy.setItemMeta(meta);
            }
            inv.setItem(currentSlot, iconCopy);
            currentSlot++;
        }

        player.openInventory(inv);
    }

    // =====================================================================
    // MENU POTWIERDZENIA USUNIĘCIA ZESTAWU (27 slotów)
    // =====================================================================
    public void openDeleteConfirmationGui(Player player, String kitId) {
        // The kit id appears in the title and the lore. The whole grid is filled grey first, then
        // slots 11 and 15 get the confirm and cancel buttons.
        String title = plugin.getConfigManager().color("&4&lConfirm: Delete " + kitId + "?");
        Inventory confirmInv = Bukkit.createInventory(null, 27, title);

        ItemStack gray = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta gMeta = gray.getItemMeta();
        if (gMeta != null) { gMeta.setDisplayName(" "); gray.setItemMeta(gMeta); }

        for (int i = 0; i < 27; i++) {
            confirmInv.setItem(i, gray);
        }

        ItemStack yes = new ItemStack(Material.LIME_WOOL);
        ItemMeta yesMeta = yes.getItemMeta();
        if (yesMeta != null) {
            yesMeta.setDisplayName(plugin.getConfigManager().color("&a&lYES, DELETE KIT"));
            List<String> yL = new ArrayList<>();
            yL.add(plugin.getConfigManager().color("&7Clicking will permanently delete"));
            yL.add(plugin.getConfigManager().color("&7the kit registry with ID: &e" + kitId));
            yesMeta.setLore(yL);
            yes.setItemMeta(yesMeta);
        }

        ItemStack no = new ItemStack(Material.RED_WOOL);
        ItemMeta noMeta = no.getItemMeta();
        if (noMeta != null) {
            noMeta.setDisplayName(plugin.getConfigManager().color("&c&lCANCEL PROCESS"));
            List<String> nL = new ArrayList<>();
            nL.add(plugin.getConfigManager().color("&7Return safely back to the"));
            nL.add(plugin.getConfigManager().color("&7administrator management dashboard."));
            noMeta.setLore(nL);
            no.setItemMeta(noMeta);
        }

        confirmInv.setItem(11, yes);
        confirmInv.setItem(15, no);

        player.openInventory(confirmInv);
    }

    /**
     * Each item is cloned so the kit's own stacks are never handed out. Items go into any free
     * space, not the slot they are keyed by, and whatever addItem cannot fit is dropped at the
     * player. Cooldowns are neither checked nor set here.
     */
    public void giveKit(Player player, Kit kit) {
        for (Map.Entry<Integer, ItemStack> entry : kit.getItemsMap().entrySet()) {
            ItemStack item = entry.getValue();
            if (item != null && item.getType() != Material.AIR) {
                HashMap<Integer, ItemStack> leftOver = player.getInventory().addItem(item.clone());
                for (ItemStack drop : leftOver.values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), drop);
                }
            }
        }
    }

    /**
     * Passes for kits with no cooldown, for kity.cooldown.bypass holders and for players with no
     * stored expiry. Otherwise the current time must have reached the expiry.
     */
    public boolean checkCooldown(Player player, Kit kit) {
        if (kit.getCooldownSeconds() <= 0) return true;
        if (player.hasPermission("kity.cooldown.bypass")) return true;

        Map<String, Long> userCooldowns = cooldowns.get(player.getUniqueId());
        if (userCooldowns == null) return true;

        Long expireTime = userCooldowns.get(kit.getId());
        if (expireTime == null) return true;

        return System.currentTimeMillis() >= expireTime;
    }

    /**
     * Whole seconds left, rounded down, e.g. 2,500 ms gives 2. Returns 0 when nothing is stored or
     * the expiry has passed.
     */
    public long getRemainingCooldown(Player player, Kit kit) {
        Map<String, Long> userCooldowns = cooldowns.get(player.getUniqueId());
        if (userCooldowns == null) return 0;

        Long expireTime = userCooldowns.get(kit.getId());
        if (expireTime == null) return 0;

        long remainingMs = expireTime - System.currentTimeMillis();
        return remainingMs <= 0 ? 0 : remainingMs / 1000;
    }

    /**
     * Zero or negative cooldowns record nothing. The 1000L makes the product a long, e.g. 86400
     * seconds adds 86,400,000 ms to now.
     */
    public void setCooldown(Player player, Kit kit) {
        if (kit.getCooldownSeconds() <= 0) return;

        Map<String, Long> userCooldowns = cooldowns.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>());
        long expireTime = System.currentTimeMillis() + (kit.getCooldownSeconds() * 1000L);
        userCooldowns.put(kit.getId(), expireTime);
    }

    /**
     * Joins the non-zero parts, e.g. 90061 gives 1d 1h 1m 1s. 3600 gives 1h once trim drops the
     * trailing space, and zero or less gives NONE.
     */
    private String formatTime(long totalSeconds) {
        if (totalSeconds <= 0) return "NONE";
        long days = totalSeconds / 86400;
        long hours = (totalSeconds % 86400) / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        StringBuilder sb = new StringBuilder();
        if (days > 0) sb.append(days).append("d ");
        if (hours > 0) sb.append(hours).append("h ");
        if (minutes > 0) sb.append(minutes).append("m ");
        if (seconds > 0 || sb.length() == 0) sb.append(seconds).append("s");

        return sb.toString().trim();
    }

    /**
     * Returns the live values view, which follows later loads and deletions. getKit needs the
     * exact id, case included.
     */
    public Collection<Kit> getKits() { return kits.values(); }
    public Kit getKit(String id) { return kits.get(id); }

    /**
     * These return the fields themselves, so changes made through them alter this manager's shared
     * state.
     */
    public Map<UUID, String> getActiveCreationIds() { return activeCreationIds; }
    public Map<UUID, Integer> getActiveCreationSlots() { return activeCreationSlots; }
    public Map<UUID, Map<Integer, ItemStack>> getTempCreationItems() { return tempCreationItems; }
    public Map<UUID, ItemStack> getTempCreationIcons() { return tempCreationIcons; }
    public Map<UUID, String> getTempCreationDescriptions() { return tempCreationDescriptions; }
    public Map<String, String> getKitDescriptions() { return kitDescriptions; }
}
