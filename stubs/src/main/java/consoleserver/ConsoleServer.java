// Stand-in for a Minecraft server: a console program that loads the plug-in named by plugin.yml on
// the classpath, with its data folder in plugins/<name>/ under the working folder, and lets a
// person play the players' part, one line at a time (see README.md).
package consoleserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Every line is handled on the calling thread. Events, AsyncPlayerChatEvent included, go straight
 * to the listeners, and scheduled tasks run only through runPending after the line. A real server
 * fires chat off the main thread and runs tasks on later ticks.
 */
public class ConsoleServer {
    private final File workFolder;
    private final PrintStream out;
    private final Map<String, ConsolePlayer> players = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(String message) {
            print("console", message);
        }
    };
    private JavaPlugin plugin;

    public ConsoleServer(File workFolder, PrintStream out) {
        this.workFolder = workFolder;
        this.out = out;
    }

    /** Loads the plug-in as a server does: plugin.yml, the main class, then onEnable. */
    @SuppressWarnings("unchecked")
    public void start() throws ReflectiveOperationException, java.io.IOException {
        Bukkit.start();
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main"))).getDeclaredConstructor().newInstance();
        Map<String, Object> commands = (Map<String, Object>) description.getOrDefault("commands", Map.of());
        plugin.init(name, new File(workFolder, "plugins/" + name), commands.keySet());
        plugin.onEnable();
        print("server", "enabled " + name + " " + description.get("version"));
    }

    /** Runs one input line, then the tasks the plug-in scheduled. */
    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "", "#" -> { }
            case "join" -> {
                players.put(words[1], new ConsolePlayer(words[1], new HashSet<>(Arrays.asList(words).subList(2, words.length))));
                print("server", words[1] + " joined");
            }
            case "cursor" -> player(words[1]).cursor = new ItemStack(Material.valueOf(words[2]),
                    words.length > 3 ? Integer.parseInt(words[3]) : 1);
            case "click" -> click(player(words[1]), Integer.parseInt(words[2]),
                    words.length > 3 ? ClickType.valueOf(words[3]) : ClickType.LEFT);
            case "chat" -> {
                String text = line.trim().split("\\s+", 3)[2];
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player(words[1]), text);
                Bukkit.getPluginManager().callEvent(event);
                if (!event.isCancelled()) print("chat", "<" + words[1] + "> " + text);
            }
            case "show" -> show(player(words[1]));
            default -> {
                if (words.length < 2 || !words[1].startsWith("/")) {
                    print("server", "unknown input: " + line);
                    break;
                }
                CommandSender sender = words[0].equals("console") ? console : player(words[0]);
                String label = words[1].substring(1);
                PluginCommand command = plugin.getCommand(label);
                if (command == null) {
                    sender.sendMessage("Unknown command: /" + label);
                } else {
                    command.execute(sender, label, Arrays.copyOfRange(words, 2, words.length));
                }
            }
        }
        Bukkit.getScheduler().runPending();
    }

    private ConsolePlayer player(String name) {
        ConsolePlayer player = players.get(name);
        if (player == null) throw new IllegalArgumentException("no player " + name + " (join first)");
        return player;
    }

    // Fires the click; when no listener cancels it, the cursor and the slot's stack swap.
    private void click(ConsolePlayer player, int rawSlot, ClickType click) {
        if (player.view == null) {
            print("server", player.name + " has no open inventory");
            return;
        }
        InventoryClickEvent event = new InventoryClickEvent(player.view, player, player.cursor, rawSlot, click);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            Inventory clicked = event.getClickedInventory();
            ItemStack taken = clicked.getItem(event.getSlot());
            // Any uncancelled click swaps cursor and slot, whatever its type. On a real server a
            // right click picks up half a stack, equal items merge, and shift-clicks move stacks.
            clicked.setItem(event.getSlot(), player.cursor);
            player.cursor = taken;
        }
    }

    private void show(ConsolePlayer player) {
        if (player.view == null) {
            print(player.name, "(no open inventory)");
        } else {
            print(player.name, "open: " + player.view.getTitle());
            list(player.view.getTopInventory());
        }
        print(player.name, "cursor: " + (player.cursor == null ? "empty" : describe(player.cursor)));
        print(player.name, "inventory:");
        list(player.inventory);
    }

    private void list(Inventory inventory) {
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) != null) out.println("  " + i + " " + plain(describe(inventory.getItem(i))));
        }
    }

    private static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        String text = item.getType() + " x" + item.getAmount();
        if (meta != null && !meta.getDisplayName().isEmpty()) text += " \"" + meta.getDisplayName() + "\"";
        if (meta != null && meta.getLore() != null) text += " " + String.join(" | ", meta.getLore());
        return text;
    }

    private static String plain(String text) {
        return text.replaceAll("§.", "");
    }

    private void print(String who, String text) {
        out.println(who + ": " + plain(text));
    }

    public static void main(String[] args) throws Exception {
        ConsoleServer server = new ConsoleServer(new File(args.length > 0 ? args[0] : "."), System.out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                server.handle(line);
            } catch (RuntimeException e) {
                server.print("server", "error: " + e + (e.getCause() != null ? " caused by " + e.getCause() : ""));
            }
        }
    }

    // A player at the console: an op holds every permission.
    private class ConsolePlayer implements org.bukkit.entity.Player {
        private final String name;
        private final Set<String> permissions;
        private final UUID uniqueId = UUID.randomUUID();
        private final PlayerInventory inventory = new PlayerInventory();
        private ItemStack cursor;
        private InventoryView view;

        ConsolePlayer(String name, Set<String> permissions) {
            this.name = name;
            this.permissions = permissions;
        }

        @Override
        public boolean hasPermission(String permission) {
            // Here the literal word op grants every permission. On a real server, ops get only the
            // permissions whose default includes ops.
            return permissions.contains("op") || permissions.contains(permission);
        }

        @Override
        public void sendMessage(String message) {
            print(name, message);
        }

        @Override
        public UUID getUniqueId() {
            return uniqueId;
        }

        @Override
        public void openInventory(Inventory inventory) {
            view = new InventoryView(inventory, this.inventory);
        }

        @Override
        public void closeInventory() {
            view = null;
        }

        @Override
        public void setItemOnCursor(ItemStack item) {
            cursor = item;
        }

        @Override
        public PlayerInventory getInventory() {
            return inventory;
        }

        @Override
        public World getWorld() {
            // Dropping only prints the item; nothing appears in any world.
            return (location, item) -> print(name, "dropped at your feet: " + describe(item));
        }

        @Override
        public Location getLocation() {
            return new Location();
        }
    }
}
