/*
 * Handles the admin kit command. It first turns away senders without the admin permission. With
 * the reload argument it reloads configuration and kits for any permitted sender, console
 * included. Otherwise it opens the admin kit menu, which only players can use.
 */
package pl.MileTix.ultraKits.command;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.MileTix.ultraKits.UltraKitsPlugin;

public class AdminKitCommand implements CommandExecutor {
    private final UltraKitsPlugin plugin;

    public AdminKitCommand(UltraKitsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("ultrakits.admin")) {
            sender.sendMessage(plugin.getConfigManager().color("&cBrak uprawnień do korzystania z panelu administratora."));
            return true;
        }

        // Przeładowanie konfiguracji oraz zestawów
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            plugin.getKitManager().reloadPlugin();
            
            sender.sendMessage(plugin.getConfigManager().color("&a[UltraKits] Pomyślnie przeładowano pliki konfiguracyjne oraz baze zestawów!"));
            return true;
        }

        // The reload branch runs before this check so the console can reload. Every other use
        // opens an inventory, so it needs an in-game player.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Ta komenda moze byc wywolana tylko przez gracza w grze!");
            return true;
        }

        plugin.getKitManager().openAdminMenu(player);
        return true;
    }
}
