// Stand-in for the Bukkit API: a command that a plug-in declares in plugin.yml.
package org.bukkit.command;

public class PluginCommand extends Command {
    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Called by the server when a sender types the command. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }
}
