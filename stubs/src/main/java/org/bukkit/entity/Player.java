// Stand-in for the Bukkit API: a player on the server.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends HumanEntity, CommandSender {
    UUID getUniqueId();

    void openInventory(Inventory inventory);

    void closeInventory();

    PlayerInventory getInventory();

    World getWorld();

    Location getLocation();
}
