/*
 * Drives the kit plugin's chest menus and chat prompts: each inventory click is routed by
 * comparing the open view's title with colored title strings, and two chat prompts collect a new
 * kit ID or a description. Players left-click a kit to receive it under a cooldown or right-click
 * to preview it, while admins create, edit or delete kits through an admin menu, a delete
 * confirmation, a 54-slot kit creator and a slot selector. Creator state lives in per-player maps
 * on the kit manager (active ID, chosen slot, cached items, icon, description) plus this class's
 * cooldown map and two waiting lists. Leaving the creator for a prompt or the selector first
 * caches its contents, and the creator is rebuilt from that cache when reopened.
 */
package pl.MileTix.ultraKits.listener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pl.MileTix.ultraKits.UltraKitsPlugin;
import pl.MileTix.ultraKits.model.Kit;

public class InventoryClickListener implements Listener {

    private final UltraKitsPlugin plugin;
    /**
     * Players whose next chat message becomes a new kit ID; added by the admin menu's create
     * button and removed by onChat. The list is a synchronized wrapper because onChat reads and
     * removes entries from the asynchronous chat event while onClick adds them on the main thread.
     */
    private final List<UUID> awaitingChatName = Collections.synchronizedList(new ArrayList<>());
    /**
     * Players whose next chat message becomes the kit description; added by the creator's
     * description button (slot 47) and consumed by onChat.
     */
    private final List<UUID> awaitingChatDescription = Collections.synchronizedList(new ArrayList<>());
    /**
     * Cooldown in seconds being edited in the creator, per player. It is seeded with the kit's
     * value on edit, 0 for a new kit, or by openKitCreatorGui when absent, changed by the clock
     * button, and read and removed on save. Its writes in onChat happen inside a scheduled
     * main-thread task.
     */
    private final Map<UUID, Integer> tempCooldowns = new HashMap<>();

    public InventoryClickListener(UltraKitsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        String title = e.getView().getTitle();

        // Titles are rebuilt on every click, and each branch below works only while these strings
        // match exactly what the open methods and the kit manager put on their inventories. The
        // preview, creator and delete titles carry a kit name or ID after the prefix, so they are
        // matched with startsWith.
        String mainTitle = plugin.getConfigManager().color(plugin.getConfigManager().getConfig().getString("gui.title", "&8Select an Available Kit"));
        String previewTitle = plugin.getConfigManager().color("&8Preview: ");
        String adminTitle = plugin.getConfigManager().color("&8Admin Panel &7» &cKits");
        String creatorTitle = plugin.getConfigManager().color("&9Kit Creator: ");
        String slotSelectorTitle = plugin.getConfigManager().color("&8Select a Slot");
        String deleteConfirmTitle = plugin.getConfigManager().color("&4&lConfirm: Delete ");

        // Main player GUI
        if (title.equals(mainTitle)) {
            e.setCancelled(true);
            ItemStack clicked = e.getCurrentItem();
            // Empty slots and the orange and yellow decoration panes are ignored; the click is
            // already cancelled so nothing can be taken.
            if (clicked == null || clicked.getType() == Material.AIR) return;
            if (clicked.getType() == Material.ORANGE_STAINED_GLASS_PANE || clicked.getType() == Material.YELLOW_STAINED_GLASS_PANE) return;

            Kit matchedKit = null;
            // The raw slot is compared with each kit's stored slot; the first match wins, and a
            // click on a slot no kit uses ends handling.
            int clickedSlot = e.getRawSlot();
            for (Kit kit : plugin.getKitManager().getKits()) {
                if (kit.getSlot() == clickedSlot) {
                    matchedKit = kit;
                    break;
                }
            }

            if (matchedKit == null) return;
            // Permission is checked before the click type, so a player without it cannot preview
            // the kit either.
            if (!p.hasPermission(matchedKit.getPermission())) {
                p.sendMessage(plugin.getConfigManager().color("&cYou do not have permission for this kit!"));
                p.closeInventory();
                return;
            }

            // Only plain LEFT and RIGHT act; shift, middle and other clicks are just cancelled.
            // The cooldown starts only after the kit has been handed out.
            if (e.getClick() == ClickType.LEFT) {
                if (!plugin.getKitManager().checkCooldown(p, matchedKit)) {
                    long remaining = plugin.getKitManager().getRemainingCooldown(p, matchedKit);
                    p.sendMessage(plugin.getConfigManager().color("&cYou must wait another " + formatTime(remaining) + "!"));
                    p.closeInventory();
                    return;
                }
                p.closeInventory();
                plugin.getKitManager().giveKit(p, matchedKit);
                plugin.getKitManager().setCooldown(p, matchedKit);
                p.sendMessage(plugin.getConfigManager().color("&aReceived kit: " + matchedKit.getDisplayName()));
            } else if (e.getClick() == ClickType.RIGHT) {
                p.closeInventory();
                openPreviewGui(p, matchedKit);
            }
        }

        // Preview contents (read-only, every click is cancelled)
        else if (title.startsWith(previewTitle)) {
            // The preview is read-only, so every click in it is cancelled and nothing else
            // happens.
            e.setCancelled(true);
        }

        // Admin menu
        else if (title.equals(adminTitle)) {
            e.setCancelled(true);
            ItemStack clicked = e.getCurrentItem();
            if (clicked == null || clicked.getType() == Material.AIR) return;
            // Black and yellow panes are decoration in the admin menu.
            if (clicked.getType() == Material.BLACK_STAINED_GLASS_PANE || clicked.getType() == Material.YELLOW_STAINED_GLASS_PANE) return;

            ItemMeta meta = clicked.getItemMeta();
            if (meta == null) return;
            String itemDisplayName = meta.getDisplayName();

            // Buttons are recognised by display name. Kit entries must carry exactly the colored
            // name "&6&lID: &e" plus the kit ID for the loop below to find them.
            if (itemDisplayName.contains("Create New Kit")) {
                p.closeInventory();
                p.sendMessage(plugin.getConfigManager().color("&eType a unique ID for the new kit in chat:"));
                awaitingChatName.add(p.getUniqueId());
            } else {
                for (Kit kit : plugin.getKitManager().getKits()) {
                    if (itemDisplayName.equals(plugin.getConfigManager().color("&6&lID: &e" + kit.getId()))) {
                        if (e.getClick() == ClickType.LEFT) {
                            // Left click: Edit kit
                            p.closeInventory();
                            // Clearing the cached items, icon and description makes the creator
                            // load the kit's saved contents instead of a leftover session. The
                            // kit's cooldown is stored here because openKitCreatorGui only seeds
                            // the cooldown when none is present.
                            plugin.getKitManager().getTempCreationItems().remove(p.getUniqueId());
                            plugin.getKitManager().getTempCreationIcons().remove(p.getUniqueId());
                            plugin.getKitManager().getTempCreationDescriptions().remove(p.getUniqueId());
                            tempCooldowns.put(p.getUniqueId(), kit.getCooldownSeconds());
                            openKitCreatorGui(p, kit.getId(), kit);
                        } else if (e.getClick() == ClickType.RIGHT) {
                            // Right click: Delete kit
                            p.closeInventory();
                            plugin.getKitManager().openDeleteConfirmationGui(p, kit.getId());
                        }
                        // The loop stops at the first kit whose name matches, whatever the click
                        // type.
                        break;
                    }
                }
            }
        }

        // Delete confirmation menu
        else if (title.startsWith(deleteConfirmTitle)) {
            e.setCancelled(true);
            int slot = e.getRawSlot();
            // The kit ID is recovered from the title by removing the prefix and every "?", then
            // trimming; for example, the prefix followed by "abc?" yields "abc".
            String kitId = title.replace(deleteConfirmTitle, "").replace("?", "").trim();
            
            // Slot 11 confirms and slot 15 cancels, and these must match the confirmation layout
            // built by the kit manager. Both return to the admin menu, and other slots do nothing.
            if (slot == 11) {
                plugin.getKitManager().deleteKit(kitId);
                p.sendMessage(plugin.getConfigManager().color("&aDeleted kit &6" + kitId));
                p.closeInventory();
                plugin.getKitManager().openAdminMenu(p);
            } else if (slot == 15) {
                p.closeInventory();
                plugin.getKitManager().openAdminMenu(p);
            }
        }

        // Kit Creator menu
        else if (title.startsWith(creatorTitle)) {
            // Creator clicks are not cancelled by default, so the admin can move items freely in
            // slots 0–44 and in their own inventory. Raw slots of the player's inventory start at
            // 54 and never hit the row-6 checks below.
            int topSlot = e.getRawSlot();
            // The kit ID is the rest of the title after the prefix, without trimming.
            String kitId = title.replace(creatorTitle, "");

            // Icon slot (49): set from cursor or reset to placeholder
            if (topSlot == 49) {
                e.setCancelled(true);
                ItemStack cursorItem = e.getCursor();
                if (cursorItem != null && cursorItem.getType() != Material.AIR) {
                    ItemStack iconItem = cursorItem.clone();
                    iconItem.setAmount(1);
                    e.getInventory().setItem(49, iconItem);
                    e.getWhoClicked().setItemOnCursor(null);
                    p.sendMessage(plugin.getConfigManager().color("&aNew kit icon set successfully!"));
                } else {
                    ItemStack placeholder = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
                    ItemMeta phMeta = placeholder.getItemMeta();
                    if (phMeta != null) {
                        phMeta.setDisplayName(plugin.getConfigManager().color("&7Drop an item here to set as icon"));
                        placeholder.setItemMeta(phMeta);
                    }
                    e.getInventory().setItem(49, placeholder);
                    p.sendMessage(plugin.getConfigManager().color("&eIcon reset to default settings."));
                }
                return;
            }

            // Interface block zone in row 6 (45-53)
            if (topSlot >= 45 && topSlot <= 53) {
                e.setCancelled(true);
                ItemStack clicked = e.getCurrentItem();
                if (clicked == null || clicked.getType() == Material.AIR) return;

                // Description button slot (47)
                if (topSlot == 47) {
                    // The inventory is created fresh on every reopen, so items and icon placed so
                    // far are cached first; without this they would be lost after the chat prompt.
                    saveItemsToCache(e.getInventory(), p);
                    p.closeInventory();
                    p.sendMessage(plugin.getConfigManager().color("&eType the description for this kit in chat. You can use color codes like &a&lMy &bDescription&e."));
                    p.sendMessage(plugin.getConfigManager().color("&eUse the &6'&b|&6' &esymbol to move to a new line (e.g., Line1|Line2):"));
                    // From here the player's next chat message is taken by onChat as the
                    // description.
                    awaitingChatDescription.add(p.getUniqueId());
                }
                // Slot selector slot (48)
                else if (topSlot == 48) {
                    // Caching before the selector also makes the creator take its cached branch
                    // when the selector reopens it.
                    saveItemsToCache(e.getInventory(), p);
                    openSlotSelectorGui(p);
                }
                // Cooldown clock button slot (51)
                else if (topSlot == 51) {
                    // The adjusted value never goes below 0. For example, 3600 with RIGHT becomes
                    // 3540, shown as "59m", and 1800 with SHIFT_RIGHT becomes 0, shown as "NONE".
                    // Any other click type returns without changing anything.
                    int currentCd = tempCooldowns.getOrDefault(p.getUniqueId(), 0);
                    ClickType click = e.getClick();

                    switch (click) {
                        case LEFT -> currentCd += 60; // +1 min
                        case RIGHT -> currentCd = Math.max(0, currentCd - 60); // -1 min
                        case SHIFT_LEFT -> currentCd += 3600; // +1 hour
                        case SHIFT_RIGHT -> currentCd = Math.max(0, currentCd - 3600); // -1 hour
                        case MIDDLE -> currentCd += 86400; // +1 day
                        case DROP -> currentCd = Math.max(0, currentCd - 86400); // -1 day
                        default -> { return; }
                    }
                    tempCooldowns.put(p.getUniqueId(), currentCd);

                    // The clock's lore is rebuilt with the same lines openKitCreatorGui draws,
                    // carrying the new value.
                    ItemMeta cMeta = clicked.getItemMeta();
                    if (cMeta != null) {
                        List<String> newLore = new ArrayList<>();
                        newLore.add(plugin.getConfigManager().color("&7LMB: &a+1m &7| RMB: &c-1m"));
                        newLore.add(plugin.getConfigManager().color("&7Shift+LMB: &a+1h &7| Shift+RMB: &c-1h"));
                        newLore.add(plugin.getConfigManager().color("&7Scroll wheel: &a+1d &7| Q Key: &c-1d"));
                        newLore.add(" ");
                        newLore.add(plugin.getConfigManager().color("&7Current cooldown: &e" + formatTime(currentCd)));
                        cMeta.setLore(newLore);
                        clicked.setItemMeta(cMeta);
                    }
                }
                // Save kit button slot (50)
                else if (topSlot == 50) {
                    // Saving stores each non-air item in slots 0–44 as a clone keyed by its slot
                    // index, so the kit keeps its layout.
                    Inventory inv = e.getInventory();
                    Map<Integer, ItemStack> kitItems = new HashMap<>();

                    // Save contents from row 1 through 5 (rows 1-5 are slots 0-44)
                    for (int i = 0; i < 45; i++) {
                        ItemStack item = inv.getItem(i);
                        if (item != null && item.getType() != Material.AIR) {
                            kitItems.put(i, item.clone());
                        }
                    }

                    // Pull icon from row 6 slot 49
                    ItemStack selectedIcon = inv.getItem(49);
                    // With no icon, or with the placeholder pane still in place, the kit gets a
                    // chest as its icon.
                    if (selectedIcon == null || selectedIcon.getType() == Material.AIR || 
                       (selectedIcon.getType() == Material.BLACK_STAINED_GLASS_PANE && 
                        selectedIcon.getItemMeta() != null && selectedIcon.getItemMeta().getDisplayName().contains("Drop an item"))) {
                        selectedIcon = new ItemStack(Material.CHEST); // fallback
                    } else {
                        selectedIcon = selectedIcon.clone();
                    }

                    // Get data from cache
                    int finalSlot = plugin.getKitManager().getActiveCreationSlots().getOrDefault(p.getUniqueId(), -1);
                    if (finalSlot == -1) {
                        p.sendMessage(plugin.getConfigManager().color("&cYou must choose a GUI position slot using the compass first!"));
                        return;
                    }

                    int finalCooldown = tempCooldowns.getOrDefault(p.getUniqueId(), 0);
                    // Null when no description was typed during this session; it is passed to
                    // saveFullKit as is.
                    String finalDescription = plugin.getKitManager().getTempCreationDescriptions().get(p.getUniqueId());

                    // Update the existing kit or create a new one
                    Kit kit = plugin.getKitManager().getKit(kitId);
                    if (kit == null) {
                        kit = new Kit(kitId, "&6" + kitId, selectedIcon, kitItems, finalCooldown, "kity." + kitId.toLowerCase());
                    } else {
                        kit.setItemsMap(kitItems);
                        kit.setIcon(selectedIcon);
                        kit.setCooldownSeconds(finalCooldown);
                    }
                    kit.setSlot(finalSlot);

                    plugin.getKitManager().saveFullKit(kit, finalDescription);

                    // Wipe technical temporary cache
                    plugin.getKitManager().getActiveCreationIds().remove(p.getUniqueId());
                    plugin.getKitManager().getActiveCreationSlots().remove(p.getUniqueId());
                    plugin.getKitManager().getTempCreationItems().remove(p.getUniqueId());
                    plugin.getKitManager().getTempCreationIcons().remove(p.getUniqueId());
                    plugin.getKitManager().getTempCreationDescriptions().remove(p.getUniqueId());
                    tempCooldowns.remove(p.getUniqueId());

                    p.closeInventory();
                    p.sendMessage(plugin.getConfigManager().color("&aKit &6" + kitId + " &ahas been successfully saved!"));
                }
            }
        }

        // Slot selection menu (compass selector)
        else if (title.equals(slotSelectorTitle)) {
            e.setCancelled(true);
            int chosenSlot = e.getRawSlot();
            // Raw slots outside the 54-slot top inventory, such as the player's own inventory, are
            // ignored.
            if (chosenSlot < 0 || chosenSlot > 53) return;

            // Check border bounds: Only slots in the center of the chest allowed
            if (chosenSlot < 9 || chosenSlot >= 36 || (chosenSlot % 9 == 0) || (chosenSlot % 9 == 8) || chosenSlot >= 45) {
                p.sendMessage(plugin.getConfigManager().color("&cThis slot is part of the border or menu! Choose a free green slot from the center."));
                return;
            }
            // A slot held by another kit is refused. The kit being edited, whose ID equals the
            // player's active creation ID, may keep its own slot.
            for (Kit other : plugin.getKitManager().getKits()) {
                if (other.getSlot() == chosenSlot && !other.getId().equals(plugin.getKitManager().getActiveCreationIds().get(p.getUniqueId()))) {
                    p.sendMessage(plugin.getConfigManager().color("&cThis slot is already used by kit " + other.getId() + "! Choose a free green slot."));
                    return;
                }
            }

            // Because the items were cached before the selector opened, the reopened creator takes
            // its cached branch and keeps this choice rather than reloading the kit's stored slot.
            plugin.getKitManager().getActiveCreationSlots().put(p.getUniqueId(), chosenSlot);
            p.sendMessage(plugin.getConfigManager().color("&aSelected slot &e" + chosenSlot + " &aas the kit location."));

            // Return back to kit editor
            String activeId = plugin.getKitManager().getActiveCreationIds().get(p.getUniqueId());
            p.closeInventory();
            // The lookup is null for a kit that has not been saved yet, which the creator handles.
            Kit editingKit = plugin.getKitManager().getKit(activeId);
            openKitCreatorGui(p, activeId, editingKit);
        }
    }

    /**
     * Always stores an items map, even an empty one, and its presence is what makes
     * openKitCreatorGui restore from cache. The icon is stored whenever slot 49 is not empty, so
     * the placeholder pane is cached too.
     */
    private void saveItemsToCache(Inventory inv, Player p) {
        Map<Integer, ItemStack> tempItems = new HashMap<>();
        for (int i = 0; i < 45; i++) {
            ItemStack item = inv.getItem(i);
            if (item != null && item.getType() != Material.AIR) {
                tempItems.put(i, item.clone());
            }
        }
        plugin.getKitManager().getTempCreationItems().put(p.getUniqueId(), tempItems);

        ItemStack icon = inv.getItem(49);
        if (icon != null && icon.getType() != Material.AIR) {
            plugin.getKitManager().getTempCreationIcons().put(p.getUniqueId(), icon.clone());
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();

        if (awaitingChatName.contains(p.getUniqueId())) {
            e.setCancelled(true);
            awaitingChatName.remove(p.getUniqueId());

            // Everything but ASCII letters and digits is stripped, so "My Kit!" becomes "MyKit".
            // An ID that already exists leads to an update of that kit, because the save step
            // looks the kit up by ID.
            String kitId = e.getMessage().replaceAll("[^a-zA-Z0-9]", "");
            if (kitId.isEmpty()) {
                p.sendMessage(plugin.getConfigManager().color("&cError! Kit ID cannot be empty."));
                return;
            }

            Bukkit.getScheduler().runTask(plugin, () -> {
                // A new ID resets every per-player creation entry and sets the cooldown to 0, so
                // the creator opens empty with "NONE" shown.
                plugin.getKitManager().getActiveCreationIds().put(p.getUniqueId(), kitId);
                plugin.getKitManager().getActiveCreationSlots().remove(p.getUniqueId());
                plugin.getKitManager().getTempCreationItems().remove(p.getUniqueId());
                plugin.getKitManager().getTempCreationIcons().remove(p.getUniqueId());
                plugin.getKitManager().getTempCreationDescriptions().remove(p.getUniqueId());
                tempCooldowns.put(p.getUniqueId(), 0);
                openKitCreatorGui(p, kitId, null);
            });
        }
        // Kit description input
        else if (awaitingChatDescription.contains(p.getUniqueId())) {
            e.setCancelled(true);
            awaitingChatDescription.remove(p.getUniqueId());

            // The raw message is stored, color codes and "|" included; splitting into lines
            // happens only when the creator draws the description lore.
            String desc = e.getMessage();
            String kitId = plugin.getKitManager().getActiveCreationIds().get(p.getUniqueId());
            plugin.getKitManager().getTempCreationDescriptions().put(p.getUniqueId(), desc);
            p.sendMessage(plugin.getConfigManager().color("&aTemporary kit description saved!"));

            // The creator is reopened on the main thread. Since the items were cached before the
            // prompt, it restores them from that cache.
            Bukkit.getScheduler().runTask(plugin, () -> {
                Kit editingKit = plugin.getKitManager().getKit(kitId);
                openKitCreatorGui(p, kitId, editingKit);
            });
        }
    }

    /**
     * The preview is a 45-slot inventory whose title starts with the preview prefix, so onClick
     * cancels every click in it. Entries at slot 45 or above cannot fit and are skipped, and items
     * are cloned.
     */
    private void openPreviewGui(Player p, Kit kit) {
        String title = plugin.getConfigManager().color("&8Preview: " + kit.getDisplayName());
        Inventory prev = Bukkit.createInventory(null, 45, title);
        
        // Populate row 1-5 contents (first 45 slots)
        for (Map.Entry<Integer, ItemStack> entry : kit.getItemsMap().entrySet()) {
            if (entry.getKey() < 45 && entry.getValue() != null) {
                prev.setItem(entry.getKey(), entry.getValue().clone());
            }
        }
        p.openInventory(prev);
    }

    /**
     * Content comes from one of three sources in order: the session cache (after a prompt or the
     * selector), else the existing kit, else an empty creator with a placeholder icon. Only the
     * existing-kit branch syncs the kit's slot and seeds the cooldown. The active creation ID is
     * recorded at the end, and the selector and the description handler read it.
     */
    private void openKitCreatorGui(Player p, String kitId, Kit existingKit) {
        String title = plugin.getConfigManager().color("&9Kit Creator: " + kitId);
        // 6 rows: 5 rows for items (0-44), row 6 (45-53) for controls.
        Inventory creator = Bukkit.createInventory(null, 54, title);

        // Restore cached items/icon
        if (plugin.getKitManager().getTempCreationItems().containsKey(p.getUniqueId())) {
            Map<Integer, ItemStack> cached = plugin.getKitManager().getTempCreationItems().get(p.getUniqueId());
            for (Map.Entry<Integer, ItemStack> entry : cached.entrySet()) {
                // Cached items are placed without cloning; a cached icon of null leaves slot 49
                // empty.
                creator.setItem(entry.getKey(), entry.getValue());
            }
            ItemStack cachedIcon = plugin.getKitManager().getTempCreationIcons().get(p.getUniqueId());
            if (cachedIcon != null) {
                creator.setItem(49, cachedIcon);
            }
        } else if (existingKit != null) {
            for (Map.Entry<Integer, ItemStack> entry : existingKit.getItemsMap().entrySet()) {
                if (entry.getKey() >= 45 || entry.getValue() == null) continue;
                creator.setItem(entry.getKey(), entry.getValue().clone());
            }
            if (existingKit.getIcon() != null) {
                creator.setItem(49, existingKit.getIcon().clone());
            }
            // Sync slot and cooldown from existing config
            plugin.getKitManager().getActiveCreationSlots().put(p.getUniqueId(), existingKit.getSlot());
            if (!tempCooldowns.containsKey(p.getUniqueId())) {
                tempCooldowns.put(p.getUniqueId(), existingKit.getCooldownSeconds());
            }
        } else {
            // Placeholder icon in row 6
            ItemStack ph = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
            ItemMeta pMeta = ph.getItemMeta();
            if (pMeta != null) {
                pMeta.setDisplayName(plugin.getConfigManager().color("&7Drop an item here to set as icon"));
                ph.setItemMeta(pMeta);
            }
            creator.setItem(49, ph);
        }

        // Draw control items for row 6 (45-53)
        // Border fill
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta fillMeta = filler.getItemMeta();
        if (fillMeta != null) { fillMeta.setDisplayName(" "); filler.setItemMeta(fillMeta); }
        // Filler goes into slots 45, 46, 52 and 53; the five buttons fill the rest of row 6.
        for (int i = 45; i <= 53; i++) {
            if (i == 47 || i == 48 || i == 49 || i == 50 || i == 51) continue;
            creator.setItem(i, filler);
        }

        // Slot 47: Set description
        ItemStack descBtn = new ItemStack(Material.BOOK);
        ItemMeta descMeta = descBtn.getItemMeta();
        if (descMeta != null) {
            descMeta.setDisplayName(plugin.getConfigManager().color("&b&lSet Kit Description"));
            List<String> descLore = new ArrayList<>();
            descLore.add(plugin.getConfigManager().color("&7Click to change the kit description in chat."));
            descLore.add("");

            // The session's typed text wins over the kit's stored description, with a default line
            // otherwise. The text is split on "|" and each trimmed part is colored into its own
            // lore line, so "&aOne | &bTwo" gives two lines.
            String currentDesc = plugin.getKitManager().getTempCreationDescriptions().get(p.getUniqueId());
            if (currentDesc == null && existingKit != null) {
                currentDesc = plugin.getKitManager().getKitDescriptions().get(existingKit.getId());
            }
            if (currentDesc == null) currentDesc = "&7No description set.";
            
            descLore.add(plugin.getConfigManager().color("&7Current description:"));
            
            String[] descLines = currentDesc.split("\\|");
            for (String line : descLines) {
                descLore.add(plugin.getConfigManager().color(line.trim()));
            }
            
            descMeta.setLore(descLore);
            descBtn.setItemMeta(descMeta);
        }
        creator.setItem(47, descBtn);

        // Slot 48: Compass/Slot selector
        ItemStack slotBtn = new ItemStack(Material.COMPASS);
        ItemMeta slotMeta = slotBtn.getItemMeta();
        // -1 means no position has been chosen and is shown as "NONE".
        int boundSlot = plugin.getKitManager().getActiveCreationSlots().getOrDefault(p.getUniqueId(), -1);
        slotMeta.setDisplayName(plugin.getConfigManager().color("&d&lSet GUI Position"));
        List<String> slotLore = new ArrayList<>();
        slotLore.add(plugin.getConfigManager().color("&7Click to choose a slot number."));
        slotLore.add(plugin.getConfigManager().color("&7Current slot: &e" + (boundSlot == -1 ? "NONE" : boundSlot)));
        slotMeta.setLore(slotLore);
        slotBtn.setItemMeta(slotMeta);
        creator.setItem(48, slotBtn);

        // Slot 51: Cooldown Clock
        ItemStack clockBtn = new ItemStack(Material.CLOCK);
        ItemMeta clockMeta = clockBtn.getItemMeta();
        // The clock shows the edited cooldown, or 0 (shown as "NONE") when none is stored.
        int currentCd = tempCooldowns.getOrDefault(p.getUniqueId(), 0);
        clockMeta.setDisplayName(plugin.getConfigManager().color("&e&lCooldown Time"));
        List<String> clockLore = new ArrayList<>();
        clockLore.add(plugin.getConfigManager().color("&7LMB: &a+1m &7| RMB: &c-1m"));
        clockLore.add(plugin.getConfigManager().color("&7Shift+LMB: &a+1h &7| Shift+RMB: &c-1h"));
        clockLore.add(plugin.getConfigManager().color("&7Scroll wheel: &a+1d &7| Q Key: &c-1d"));
        clockLore.add(" ");
        clockLore.add(plugin.getConfigManager().color("&7Current cooldown: &e" + formatTime(currentCd)));
        clockMeta.setLore(clockLore);
        clockBtn.setItemMeta(clockMeta);
        creator.setItem(51, clockBtn);

        // Slot 50: Save button
        ItemStack saveBtn = new ItemStack(Material.EMERALD_BLOCK);
        ItemMeta saveMeta = saveBtn.getItemMeta();
        saveMeta.setDisplayName(plugin.getConfigManager().color("&a&lSAVE KIT"));
        List<String> saveLore = new ArrayList<>();
        saveLore.add(plugin.getConfigManager().color("&7Saves contents, icon,"));
        saveLore.add(plugin.getConfigManager().color("&7position, and cooldown time."));
        saveMeta.setLore(saveLore);
        saveBtn.setItemMeta(saveMeta);
        creator.setItem(50, saveBtn);

        // Set on every open so that the selector and the description prompt can recover which kit
        // is being edited.
        plugin.getKitManager().getActiveCreationIds().put(p.getUniqueId(), kitId);
        p.openInventory(creator);
    }

    /**
     * The selector fills all 54 slots: barriers in row 6, iron bars on the border, red panes on
     * interior slots held by any kit, and lime panes elsewhere. The kit being edited shows red on
     * its own slot even though the click handler accepts that slot.
     */
    private void openSlotSelectorGui(Player p) {
        String title = plugin.getConfigManager().color("&8Select a Slot");
        Inventory selector = Bukkit.createInventory(null, 54, title);

        for (int i = 0; i < 54; i++) {
            // Row 6 slots bar placeholder
            if (i >= 45) {
                ItemStack noAccess = new ItemStack(Material.BARRIER);
                ItemMeta accMeta = noAccess.getItemMeta();
                if (accMeta != null) {
                    accMeta.setDisplayName(plugin.getConfigManager().color("&cFunctional bar slot"));
                    noAccess.setItemMeta(accMeta);
                }
                selector.setItem(i, noAccess);
                continue;
            }

            boolean isInteriorBorder = (i < 9 || i >= 36 || (i % 9 == 0) || (i % 9 == 8));
            
            if (isInteriorBorder) {
                // Top/bottom rows and side columns are reserved
                ItemStack borderItem = new ItemStack(Material.IRON_BARS);
                ItemMeta bMeta = borderItem.getItemMeta();
                if (bMeta != null) {
                    bMeta.setDisplayName(plugin.getConfigManager().color("&cSlot reserved by border"));
                    borderItem.setItemMeta(bMeta);
                }
                selector.setItem(i, borderItem);
            } else {
                // Interior slot: check whether an existing kit already uses it
                Kit occupiedKit = null;
                for (Kit existing : plugin.getKitManager().getKits()) {
                    if (existing.getSlot() == i) {
                        occupiedKit = existing;
                        break;
                    }
                }

                if (occupiedKit != null) {
                    ItemStack bound = new ItemStack(Material.RED_STAINED_GLASS_PANE);
                    ItemMeta taken = bound.getItemMeta();
                    if (taken != null) {
                        taken.setDisplayName(plugin.getConfigManager().color("&cSlot " + i + " (Occupied by: " + occupiedKit.getId() + ")"));
                        bound.setItemMeta(taken);
                    }
                    selector.setItem(i, bound);
                } else {
                    // Free interior slot
                    ItemStack free = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
                    ItemMeta freeMeta = free.getItemMeta();
                    if (freeMeta != null) {
                        freeMeta.setDisplayName(plugin.getConfigManager().color("&aSlot " + i + " (Free)"));
                        free.setItemMeta(freeMeta);
                    }
                    selector.setItem(i, free);
                }
            }
        }
        p.openInventory(selector);
    }

    /**
     * Splits seconds into days, hours, minutes and seconds and shows only the nonzero parts. 90061
     * gives "1d 1h 1m 1s", 3600 gives "1h", and zero or negative input gives "NONE". The trailing
     * space after the last part is removed by trim.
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
}
