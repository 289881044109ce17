// Stand-in for the Bukkit API: the base of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the server that loads the plug-in, before onEnable. */
    public final void init(String name, File dataFolder, Collection<String> commandNames) {
        this.dataFolder = dataFolder;
        this.logger = Logger.getLogger(name);
        commandNames.forEach(command -> commands.put(command, new PluginCommand()));
    }

    public void onEnable() {
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    /** A command declared in plugin.yml, or null. */
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /** Reads config.yml from the data folder again. */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    /** Copies config.yml from the plug-in's jar into the data folder when it is missing there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        dataFolder.mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
