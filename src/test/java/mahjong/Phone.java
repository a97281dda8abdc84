package mahjong;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Test helper: runs the MIDlet in MicroEmulator's Headless host and plays it as a player would,
 * with keys sent through the host to the current screen and commands sent to the current form.
 */
class Phone {

    /**
     * Arrows and soft keys are negative codes; digits, '*' and '#' are sent as their chars.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** A hand of three seats that claims nothing the tests discard and never wins. */
    static final int[] QUIET = {1, 4, 7, 11, 14, 17, 19, 31, 31, 32, 32, 34, 34};

    /**
     * All console output since boot; printedSince takes offsets into it, so it is never reset.
     */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private static boolean booted;

    /** Starts the MIDlet once in this JVM, the way the host does, printing into printed(). */
    static void boot() {
        // The host runs once per JVM, so every test starts from the state the previous test left.
        if (booted) {
            return;
        }
        booted = true;
        final PrintStream out = System.out;
        // A tee: output still reaches the console and is also recorded; game and test threads both
        // print, hence the lock.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                synchronized (printed) {
                    printed.write(b);
                }
            }
        }, true));
        // Through the system class loader, the MIDlet's MahjongGame and MahjongCanvas statics are
        // the ones the tests read and set.
        Headless.main(new String[] {"--usesystemclassloader", "mahjong.mjonline"});
    }

    /** Boots the MIDlet and presses a key on its title screen: the main menu is then current. */
    static void menu() {
        boot();
        // Past the title the menu or the game is already up, and a key here would act on it.
        if (get("state") <= MahjongCanvas.STATE_TITLE) {
            await("state", MahjongCanvas.STATE_TITLE);
            key('5');
            awaitCurrent(MainMenu.class);
        }
    }

    /** The host starts the MIDlet again, as its launcher does after the MIDlet ended. */
    static void restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    }

    static String printed() {
        synchronized (printed) {
            return printed.toString();
        }
    }

    /** What was printed since printed() had this length. */
    static String printedSince(int from) {
        return printed().substring(from);
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /**
     * A key press, delivered by the host's event thread to the current screen and handled. In
     * play (ACT_PLAY) the key is sent holding the game's busy flag, as the game's own dialog
     * handlers do: the discard does not take it, and a game thread step that ran during the
     * discard could see the next seat's turn before the claims begin.
     */
    static void key(int code) {
        boolean hold = get("state") == MahjongCanvas.ACT_PLAY && current() instanceof MahjongCanvas;
        if (hold) {
            MahjongCanvas.takeBusy();
        }
        // one lookup: a key that ends the MIDlet leaves no display to look up afterwards
        DisplayAccess display = display();
        display.keyPressed(code);
        final Object handled = new Object();
        synchronized (handled) {
            // callSerially runs after the queued key event, so its notify marks the key as
            // handled; after 10 s the wait gives up and the test carries on.
            display.getDisplay().callSerially(new Runnable() {
                public void run() {
                    synchronized (handled) {
                        handled.notify();
                    }
                }
            });
            try {
                handled.wait(10000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            } finally {
                // busy is released even if the wait is interrupted.
                if (hold) {
                    setBusy(false);
                }
            }
        }
    }

    private static void setBusy(boolean busy) {
        try {
            // busy is a static field, so there is no instance to pass.
            field("busy").setBoolean(null, busy);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static void keys(String typed) {
        for (int i = 0; i < typed.length(); i++) {
            key(typed.charAt(i));
        }
    }

    /** Picks the first item of the current list that starts with item, as the select key does. */
    static void select(String item) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).startsWith(item)) {
                // Selecting the item and then firing SELECT_COMMAND is what the select key does on
                // a List.
                list.setSelectedIndex(i, true);
                display().commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        fail("no item " + item + " in " + list.getTitle());
    }

    /** On the Setting menu, opens item's menu, picks choice and waits to be back on Setting. */
    static void setting(String item, Class menu, String choice) {
        select(item);
        awaitCurrent(menu);
        select(choice);
        awaitCurrent(SettingsMenu.class);
    }

    /** Runs the command with this label on the current screen. */
    static void command(String label) {
        Displayable d = current();
        // Commands are read from the host's UI for the screen; the MIDP Displayable has no getter
        // for them.
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                display().commandAction(c, d);
                return;
            }
        }
        fail("no command " + label + " on " + d.getTitle());
    }

    /** A private static field of the canvas, as an int. */
    static int get(String name) {
        Object value = value(name);
        // Booleans read as 1 or 0, so busy and the like compare as ints.
        return value instanceof Boolean ? (((Boolean) value).booleanValue() ? 1 : 0)
                : ((Number) value).intValue();
    }

    static Object value(String name) {
        try {
            return field(name).get(null);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(String name) {
        try {
            Field f = MahjongCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }

    /** The win screen's lines, label and value in turn, are these. */
    static void assertResultLines(String[] expected) {
        Vector lines = (Vector) value("resultLines");
        assertEquals(expected.length, lines.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], lines.elementAt(i));
        }
    }

    /** Waits until the field holds value and the game thread's step that set it is done. */
    static void await(String name, int value) {
        // Up to 300 × 50 ms = 15 s, and busy must be 0 as well; the assert afterwards checks only
        // the value.
        for (int i = 0; i < 300 && (get(name) != value || get("busy") != 0); i++) {
            pause(50);
        }
        assertTrue(name + " is " + get(name) + ", not " + value, get(name) == value);
    }

    static void awaitCurrent(Class screen) {
        // Up to 200 × 50 ms = 10 s.
        for (int i = 0; i < 200 && !screen.isInstance(current()); i++) {
            pause(50);
        }
        assertTrue(current() + " is not a " + screen.getName(), screen.isInstance(current()));
    }

    /** Waits until play waits for the player's discard, with the game thread's step done. */
    static void awaitTurn() {
        // Up to 20 s for all three at once; the await calls after it then report which field is
        // off.
        for (int i = 0; i < 400 && !(get("state") == MahjongCanvas.ACT_PLAY
                && get("turnSeat") == get("mySeat") && get("busy") == 0); i++) {
            pause(50);
        }
        await("state", MahjongCanvas.ACT_PLAY);
        await("turnSeat", get("mySeat"));
    }

    /**
     * Starts a new game from the menu, again until the player sits at the dealer's seat 0, and
     * waits for the player's first discard with the 14 dealt tiles.
     */
    static void newGame() {
        menu();
        // A game is running on the canvas, so right soft pauses it to the menu first.
        if (!(current() instanceof List)) {
            key(SOFT_RIGHT);
            awaitCurrent(MainMenu.class);
        }
        select(Strings.mainMenuItems[0]);
        awaitCurrent(MahjongCanvas.class);
        // The seat is chosen at random; leave and start again until it is 0.
        while (get("mySeat") != 0) {
            key(SOFT_RIGHT);
            awaitCurrent(MainMenu.class);
            select(Strings.mainMenuItems[0]);
            awaitCurrent(MahjongCanvas.class);
        }
        awaitTurn();
    }

    /**
     * Sets the player's hand, the computer seats' hands and the next tiles of the wall through
     * MahjongGame's own tables, while play waits for the player.
     */
    static void table(int[] player, int[] seat1, int[] seat2, int[] seat3, int[] wall) {
        hand(0, player);
        hand(1, seat1);
        hand(2, seat2);
        hand(3, seat3);
        for (int i = 0; i < wall.length; i++) {
            // The next draw reads wallIndex + 1, so wall[0] is the first tile drawn.
            MahjongGame.wall[MahjongGame.wallIndex + 1 + i] = wall[i];
        }
        // Ask for a repaint so the screen shows the new hands.
        MahjongCanvas.needsRepaint = true;
    }

    /** Replaces a seat's hand and melds with these tiles, sorted as the game sorts. */
    static void hand(int seat, int[] tiles) {
        // Every slot is blanked, not just the used ones, so no tile of an earlier hand stays in
        // the table.
        for (int i = 0; i < MahjongGame.hands[seat].length; i++) {
            Tile t = MahjongGame.hands[seat][i];
            t.suit = 16;
            t.rank = 0;
            t.revealed = false;
            t.flagged = false;
        }
        MahjongGame.handSizes[seat] = 0;
        // Melds are dropped too; the new tiles all go into the hand unrevealed.
        MahjongGame.meldCounts[seat] = 0;
        for (int i = 0; i < tiles.length; i++) {
            MahjongGame.addTile(seat, tiles[i], false);
        }
        // Tests read tiles by index, so the hand must be in the game's own order.
        MahjongGame.sortHandOf(seat);
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
