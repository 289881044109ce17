/*
 * Handles the player's kit command: it opens the kit menu, which only players can use.
 */
package pl.MileTix.ultraKits.command;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.MileTix.ultraKits.UltraKitsPlugin;

/**
 * Any sender that is not a player, such as the console, gets a fixed Polish message and nothing
 * more. A player is passed to KitManager.openKitsMenu. onCommand returns true in both cases, so
 * the server never prints the command's usage text.
 */
public class KitCommand implements CommandExecutor {
    private final UltraKitsPlugin plugin;

    public KitCommand(UltraKitsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Ta komenda moze byc wywolana tylko przez gracza w grze!");
            return true;
        }

        plugin.getKitManager().openKitsMenu(player);
        return true;
    }
}
