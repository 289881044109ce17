/*
 * Each test writes config.yml or kits.yml into a fresh temporary folder, starts a ConsoleServer on
 * it and feeds it input lines as a player would type them. It then checks the text the server
 * printed or the files the plug-in wrote. All output goes into one buffer that run clears first,
 * so each assertion sees only what its own lines produced. Players must join before they act, and
 * the words after their name are their permissions, with op granting every permission.
 */
package pl.MileTix.ultraKits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import consoleserver.ConsoleServer;

/** Runs the plug-in in the console server, as a player types and clicks. */
class UltraKitsTest {
    // Kit VIP: permission, icon default taken from loadKits; claim and preview at menu slot 20.
    static final String VIP = """
            kits:
              VIP:
                displayName: '&6Vip'
                slot: 20
                cooldown: 3600
                description: '&aFood|&bSword'
                icon: {type: DIAMOND, amount: 1}
                items:
                  0: {type: BREAD, amount: 5}
                  13: {type: DIAMOND_SWORD, amount: 1}
            """;

    /**
     * JUnit gives each test a new, empty folder, so files written in one test never reach another.
     * file() resolves names in plugins/UltraKits below this folder.
     */
    @TempDir
    File dir;
    /**
     * This buffer is shared by the server's PrintStream and by run. Autoflush is on, so each
     * println is in the buffer before run reads it.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private ConsoleServer server;

    /**
     * Some tests call this twice. The second call builds a new server and plug-in instance, which
     * can only know what the first one saved to disk.
     */
    private void start() throws Exception {
        server = new ConsoleServer(dir, new PrintStream(output, true, StandardCharsets.UTF_8));
        server.start();
    }

    /**
     * After each line, handle also runs the tasks the plug-in scheduled, so delayed work appears
     * in the same result.
     */
    private String run(String... lines) {
        output.reset();
        for (String line : lines) server.handle(line);
        return output.toString(StandardCharsets.UTF_8);
    }

    private Path file(String name) {
        return dir.toPath().resolve("plugins/UltraKits/" + name);
    }

    private void write(String name, String text) throws IOException {
        Files.createDirectories(file(name).getParent());
        Files.writeString(file(name), text);
    }

    /**
     * Substring checks are used because output also holds other lines, such as join notices. On
     * failure the message prints the whole output.
     */
    private static void assertHas(String output, String... parts) {
        for (String part : parts) assertTrue(output.contains(part), "no \"" + part + "\" in:\n" + output);
    }

    /**
     * With no files present, start saves the default config.yml. kits.yml exists but is empty.
     */
    @Test
    void startWritesDefaultFilesAndRegistersCommands() throws Exception {
        start();
        assertHas(Files.readString(file("config.yml")), "title: \"&8Select an Available Kit\"");
        assertEquals("", Files.readString(file("kits.yml")));
        // The &8 in the default title becomes a section-sign code, which plain strips, so the
        // printed title has no colour code.
        assertHas(run("join Admin op", "Admin /kit", "show Admin"), "open: Select an Available Kit");
        assertHas(run("Admin /adminkit", "show Admin"), "open: Admin Panel » Kits");
    }

    @Test
    void loadKitsTakesDefaultsAndSkipsBadItemKeys() throws Exception {
        // Key abc is not a number, and '1' maps to text rather than an item, so only slot 0 is
        // kept. BREAD with no amount comes back as one.
        write("kits.yml", "kits:\n  Bare:\n    items:\n      '0': {type: BREAD}\n      abc: {type: STONE}\n      '1': text\n");
        start();
        // These are the defaults for a kit with no settings: the name is the id, menu slot 10, a
        // CHEST icon, no cooldown, and permission kity. followed by the lower-case id.
        assertHas(run("join Admin op", "Admin /adminkit", "show Admin"),
                "10 CHEST x1 \"ID: Bare\" Menu Name: Bare | Position: Slot 10 | Cooldown: NONE | Permission: kity.bare");
        String preview = run("Admin /kit", "click Admin 10 RIGHT", "show Admin");
        assertHas(preview, "open: Preview: Bare", "0 BREAD x1");
        // A slot 1 item would be listed as two spaces, the index 1 and a space, so the text "  1 "
        // would appear.
        assertFalse(preview.contains("STONE") || preview.contains("  1 "), preview);
    }

    @Test
    void kitMenuShowsFrameAndKitsAndRefusesConsole() throws Exception {
        write("config.yml", "gui:\n  title: '&cMy Kits'\n");
        write("kits.yml", VIP);
        start();
        // Alex has no permissions yet still sees VIP. The description is split at | into lore
        // lines, followed by an empty line and the status line.
        assertHas(run("join Alex", "Alex /kit", "show Alex"), "open: My Kits", "0 ORANGE_STAINED_GLASS_PANE",
                "9 YELLOW_STAINED_GLASS_PANE", "20 DIAMOND x1 \"Vip\" Food | Sword |  |  Status: READY TO CLAIM");
        // The console reaches the executor but is turned away because it is not a player.
        assertHas(run("console /kit"), "console: Ta komenda moze byc wywolana tylko przez gracza w grze!");
    }

    @Test
    void claimGivesItemsAndStartsCooldown() throws Exception {
        write("kits.yml", VIP);
        start();
        // After the claim the menu is closed. The items fill inventory slots 0 and 1, not the
        // kit's slots 0 and 13.
        String claim = run("join Bea kity.vip", "Bea /kit", "click Bea 20", "show Bea");
        assertHas(claim, "Bea: Received kit: Vip", "(no open inventory)", "0 BREAD x5", "1 DIAMOND_SWORD x1");
        // The 3600-second cooldown keeps the kit locked right after the claim, so reopening the
        // menu shows the time left.
        assertHas(run("Bea /kit", "show Bea"), "Status: LOCKED |  Available in: ⏳ ");
    }

    @Test
    void claimIsRefusedWithoutPermissionAndDuringCooldownUnlessBypassed() throws Exception {
        write("kits.yml", VIP);
        start();
        assertHas(run("join Alex", "Alex /kit", "click Alex 20", "show Alex"),
                "Alex: You do not have permission for this kit!", "(no open inventory)");
        // A claim closes the menu, so /kit is typed again before the second click.
        assertHas(run("join Bea kity.vip", "Bea /kit", "click Bea 20", "Bea /kit", "click Bea 20", "show Bea"),
                "Bea: You must wait another ", "(no open inventory)");
        String bypass = run("join Cid kity.vip kity.cooldown.bypass", "Cid /kit", "click Cid 20", "Cid /kit", "click Cid 20");
        // Splitting the output on a word that appears n times gives n+1 parts, so a result of 2
        // means both claims went through despite the cooldown.
        assertEquals(2, bypass.split("Received kit").length - 1, bypass);
    }

    @Test
    void itemsThatDoNotFitAreDroppedAndOwnInventoryClicksClaimNothing() throws Exception {
        StringBuilder big = new StringBuilder(VIP + "  Big:\n    slot: 10\n    items:\n");
        // Thirty-six stone stacks fill Bea's inventory, so the later VIP claim has no room for its
        // items.
        for (int i = 0; i < 36; i++) big.append("      ").append(i).append(": {type: STONE}\n");
        write("kits.yml", big.toString());
        start();
        run("join Bea kity.vip kity.big", "Bea /kit", "click Bea 10");
        // Own inventory slot 20 (raw 65) holds stone; the kit at menu slot 20 stays unclaimed.
        assertEquals("", run("Bea /kit", "click Bea 65"));
        // The menu is still open after the ignored click, so slot 20 now claims VIP. Each item
        // that does not fit goes to World.dropItemNaturally, which the console player prints.
        assertHas(run("click Bea 20"), "Bea: dropped at your feet: BREAD x5", "Bea: dropped at your feet: DIAMOND_SWORD x1");
    }

    @Test
    void previewShowsItemsAndCancelsClicks() throws Exception {
        write("kits.yml", VIP);
        start();
        // The left click on slot 0 of the preview is cancelled. The server swaps cursor and slot
        // only for uncancelled clicks, so the empty cursor shows nothing was taken.
        assertHas(run("join Bea kity.vip", "Bea /kit", "click Bea 20 RIGHT", "click Bea 0", "show Bea"),
                "open: Preview: Vip", "0 BREAD x5", "13 DIAMOND_SWORD x1", "cursor: empty");
    }

    @Test
    void adminkitIsRefusedWithoutPermission() throws Exception {
        start();
        // Without op or the admin permission, the panel is refused and no inventory opens.
        assertHas(run("join Alex", "Alex /adminkit", "show Alex"),
                "Alex: Brak uprawnień do korzystania z panelu administratora.", "(no open inventory)");
    }

    @Test
    void reloadReadsTheFilesAgain() throws Exception {
        start();
        run("join Alex", "Alex /kit");
        write("config.yml", "gui:\n  title: '&cMy Kits'\n");
        write("kits.yml", VIP);
        // The console holds every permission, so the reload is allowed. It reads both files
        // written after Alex's menu first opened.
        assertHas(run("console /adminkit reload"), "console: [UltraKits] Pomyślnie przeładowano");
        assertHas(run("Alex /kit", "show Alex"), "open: My Kits", "20 DIAMOND x1 \"Vip\"");
    }

    @Test
    void adminPanelListsKitsAndRefusesConsole() throws Exception {
        write("kits.yml", VIP);
        start();
        // The permission ultrakits.admin alone opens the panel. The first kit row sits at panel
        // slot 10 while showing the kit's own slot 20, and 3600 seconds shows as 1h.
        assertHas(run("join Admin ultrakits.admin", "Admin /adminkit", "show Admin"),
                "10 DIAMOND x1 \"ID: VIP\" Menu Name: Vip | Position: Slot 20 | Cooldown: 1h | Permission: kity.vip",
                "49 EMERALD x1 \"[+] Create New Kit\"");
        assertHas(run("console /adminkit"), "console: Ta komenda moze byc wywolana tylko przez gracza w grze!");
    }

    @Test
    void createdKitIsSavedAndReadBackFromKitsYml() throws Exception {
        start();
        // The 49 click starts a new kit, and the chat reply loses its dash and space, giving
        // Starter1. BREAD goes to item slot 0 and the DIAMOND stack of 3 becomes the icon, which
        // later shows as one. Slot 47 takes the description in chat, slot 48 opens the slot picker
        // where 20 is chosen, SHIFT_LEFT on 51 adds an hour, and 50 saves.
        assertHas(run("join Admin op", "Admin /adminkit", "click Admin 49", "chat Admin Start-er 1",
                "cursor Admin BREAD 5", "click Admin 0", "cursor Admin DIAMOND 3", "click Admin 49",
                "click Admin 47", "chat Admin &aA|&bB", "click Admin 48", "click Admin 20",
                "click Admin 51 SHIFT_LEFT", "click Admin 50"), "Admin: Kit Starter1 has been successfully saved!");
        start();
        // The | in the typed description splits into two lore lines, A and B.
        assertHas(run("join Bea kity.starter1", "Bea /kit", "show Bea"), "20 DIAMOND x1 \"Starter1\" A | B");
        assertHas(run("click Bea 20 RIGHT", "show Bea"), "open: Preview: Starter1", "0 BREAD x5");
        // Cooldown 1h confirms that SHIFT_LEFT added 3600 seconds.
        assertHas(run("join Admin op", "Admin /adminkit", "show Admin"), "Position: Slot 20 | Cooldown: 1h");
    }

    @Test
    void creatorRefusesEmptyIdBorderSlotAndSaveWithoutPosition() throws Exception {
        write("kits.yml", VIP);
        start();
        // "!!!" keeps no characters, so the id is empty and the creator closes instead of opening.
        assertHas(run("join Admin op", "Admin /adminkit", "click Admin 49", "chat Admin !!!", "show Admin"),
                "Admin: Error! Kit ID cannot be empty.", "(no open inventory)");
        // Leaving an edit of VIP (slot 20) unsaved must not hand its slot to the new kit.
        run("Admin /adminkit", "click Admin 10", "Admin /adminkit", "click Admin 49", "chat Admin New");
        // Saving without a slot is refused, and the creator stays open.
        assertHas(run("click Admin 50", "show Admin"), "You must choose a GUI position slot", "open: Kit Creator: New");
        // In the slot picker, slot 20 is shown as taken by VIP.
        assertHas(run("click Admin 48", "show Admin"), "20 RED_STAINED_GLASS_PANE x1 \"Slot 20 (Occupied by: VIP)\"");
        // Slot 9 lies on the picker's border, so the choice is refused and the picker stays open.
        assertHas(run("click Admin 9", "show Admin"), "This slot is part of the border", "open: Select a Slot");
        // Choosing 21 returns to the creator. Two clicks on 49 with a DIAMOND on the cursor end
        // with the icon reset to the placeholder pane.
        assertHas(run("click Admin 21", "cursor Admin DIAMOND", "click Admin 49", "click Admin 49", "show Admin"), "Icon reset",
                "Current slot: 21", "49 BLACK_STAINED_GLASS_PANE x1 \"Drop an item here to set as icon\"");
    }

    @Test
    void cooldownClockStepsAndNeverGoesBelowZero() throws Exception {
        start();
        run("join Admin op", "Admin /adminkit", "click Admin 49", "chat Admin New");
        // The clock starts at NONE, and RIGHT at zero leaves it there. MIDDLE adds a day,
        // SHIFT_LEFT an hour and LEFT a minute. RIGHT removes a minute and SHIFT_RIGHT an hour, so
        // 1d becomes 23h, and DROP clears the clock to NONE.
        String[][] steps = {{"RIGHT", "NONE"}, {"MIDDLE", "1d"}, {"SHIFT_LEFT", "1d 1h"}, {"LEFT", "1d 1h 1m"},
                {"RIGHT", "1d 1h"}, {"SHIFT_RIGHT", "1d"}, {"SHIFT_RIGHT", "23h"}, {"DROP", "NONE"}, {"MIDDLE", "1d"}};
        for (String[] step : steps) {
            // The trailing newline stops "1d" from matching inside "1d 1h".
            assertHas(run("click Admin 51 " + step[0], "show Admin"), "Current cooldown: " + step[1] + "\n");
        }
    }

    @Test
    void editLoadsTheKitAndKeepsItsDescription() throws Exception {
        write("kits.yml", VIP);
        start();
        // A left click on a panel row opens the creator filled from that kit, with its description
        // shown split at |.
        assertHas(run("join Admin op", "Admin /adminkit", "click Admin 10", "show Admin"), "open: Kit Creator: VIP",
                "0 BREAD x5", "13 DIAMOND_SWORD x1", "49 DIAMOND x1", "Current slot: 20", "Current cooldown: 1h",
                "Current description: | Food | Sword");
        // This places STONE in item slot 1 and adds a minute with LEFT on 51, so 3600 becomes
        // 3660. The unedited description is written back unchanged.
        run("cursor Admin STONE", "click Admin 1", "click Admin 51", "click Admin 50");
        // Item keys are stored as strings, so YAML writes them quoted, as '1'.
        assertHas(Files.readString(file("kits.yml")), "cooldown: 3660", "description: '&aFood|&bSword'",
                "'1':\n        type: STONE");
    }

    @Test
    void deleteAsksFirstAndRemovesTheKit() throws Exception {
        write("kits.yml", VIP);
        start();
        // A right click on a row asks for confirmation before deleting.
        assertHas(run("join Admin op", "Admin /adminkit", "click Admin 10 RIGHT", "show Admin"), "open: Confirm: Delete VIP?");
        // Slot 15 cancels the delete: the panel returns and VIP is still listed.
        assertHas(run("click Admin 15", "show Admin"), "open: Admin Panel » Kits", "ID: VIP");
        // Slot 11 confirms the delete, and the panel reopens.
        assertHas(run("click Admin 10 RIGHT", "click Admin 11", "show Admin"), "Deleted kit VIP", "open: Admin Panel » Kits");
        assertFalse(Files.readString(file("kits.yml")).contains("VIP"));
        // The player menu no longer lists the kit's display name.
        assertFalse(run("Admin /kit", "show Admin").contains("Vip"));
    }
}
