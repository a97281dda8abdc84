/*
 * Plays through the deal, a round of discards, an empty wall, the discard view, pause and resume,
 * debug mode and a host pause. The tests use Phone to deal a fixed table through MahjongGame's
 * static tables and send keys. They wait on the canvas's state, turn and busy fields between
 * steps, so that each check runs after the game thread's step is done.
 */
package mahjong;

import java.util.Iterator;

import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 2, 3, 7, 8, 9 and 16: the deal, the turns, the draw game, the discards, pause, debug. */
public class PlayTest {

    /** The player's hand: 33 is the highest tile, under the cursor at index 13. */
    static final int[] PLAYER = {1, 2, 3, 5, 5, 11, 12, 13, 17, 21, 22, 23, 27, 33};
    /** The tiles that seats 1, 2 and 3 draw and discard at once, then the player's draw. */
    static final int[] WALL = {35, 36, 37, 26};

    @Test
    public void startGameRollsDiceBuildsWallAndDeals() {
        Phone.newGame();
        assertEquals(14, MahjongGame.handSizes[0]);
        for (int seat = 1; seat < 4; seat++) {
            assertEquals(13, MahjongGame.handSizes[seat]);
        }
        // 53 tiles dealt from a wall of 136 that ends at 135
        assertEquals(53, MahjongGame.wallIndex);
        assertEquals(135, MahjongGame.wallEnd);
        byte[] dice = (byte[]) Phone.value("diceValues");
        // Each of the three dice is stored as 0 to 5.
        for (int i = 0; i < 3; i++) {
            assertTrue(dice[i] >= 0 && dice[i] < 6);
        }
        boolean[] human = (boolean[]) Phone.value("humanSeat");
        assertTrue(human[0] && !human[1] && !human[2] && !human[3]);
    }

    @Test
    public void playerMovesCursorAndDiscardsThenSeatsPlayAndNextDraws() {
        Phone.newGame();
        Phone.table(PLAYER, Phone.QUIET, Phone.QUIET, Phone.QUIET, WALL);
        // The player's hand sorts 33 last, and the cursor starts on it at index 13.
        assertEquals(13, Phone.get("cursorIndex"));
        Phone.key('4');
        assertEquals(12, Phone.get("cursorIndex"));
        Phone.key(Phone.RIGHT);
        assertEquals(13, Phone.get("cursorIndex"));
        Phone.key('2');
        // '2' moves the cursor from 13 to 5 and DOWN from 5 to 11; two presses of '6' bring it
        // back to 13.
        assertEquals(5, Phone.get("cursorIndex"));
        Phone.key(Phone.DOWN);
        assertEquals(11, Phone.get("cursorIndex"));
        Phone.key('6');
        Phone.key('6');
        assertEquals(13, Phone.get("cursorIndex"));

        // The stack top before the discard, so the next four entries are the player's 33 and the
        // three seats' discards.
        int stack = MahjongGame.stackTop;
        Phone.key(Phone.SOFT_LEFT);
        assertEquals(33, MahjongGame.discardStack[stack]);
        Phone.awaitTurn();
        int[] discarded = {33, 35, 36, 37};
        for (int i = 0; i < 4; i++) {
            assertEquals(discarded[i], MahjongGame.discardStack[stack + i]);
        }
        assertEquals(14, MahjongGame.handSizes[0]);
        // 33 left the hand, so the drawn 26 sorts into index 13.
        assertEquals(26, MahjongGame.hands[0][13].rank);
    }

    @Test
    public void emptyWallIsDrawGameThatCountsAsPlayed() {
        Phone.newGame();
        Phone.table(PLAYER, Phone.QUIET, Phone.QUIET, Phone.QUIET, WALL);
        // Leaves the wall with no tile for the next draw, so the round after the player's discard
        // ends in a draw game.
        MahjongGame.wallIndex = MahjongGame.wallEnd - 1;
        int played = MahjongCanvas.played;
        Phone.key('5');
        Phone.await("state", MahjongCanvas.ACT_DRAW_GAME);
        assertEquals(played + 1, MahjongCanvas.played);
        Phone.key('1');
        Phone.await("state", MahjongCanvas.ACT_DEAL);
        Phone.awaitTurn();
        // A new deal has run, so the wall index is back at 53.
        assertEquals(53, MahjongGame.wallIndex);
    }

    @Test
    public void starShowsDiscardsAndAKeyGoesBack() {
        Phone.newGame();
        Phone.key('*');
        // The state changes while the key is handled, so it is checked at once with no wait.
        assertEquals(MahjongCanvas.ACT_DISCARDS, Phone.get("state"));
        Phone.key('1');
        Phone.awaitTurn();
    }

    @Test
    public void rightSoftPausesAndResumeReturnsToSamePoint() {
        Phone.newGame();
        Phone.key(Phone.SOFT_RIGHT);
        Phone.awaitCurrent(MainMenu.class);
        List menu = (List) Phone.current();
        // Resume is added before the six items of the main menu, giving seven.
        assertEquals(7, menu.size());
        assertEquals("Resume", menu.getString(0));
        Phone.select("Resume");
        Phone.awaitCurrent(MahjongCanvas.class);
        Phone.awaitTurn();
        assertEquals(14, MahjongGame.handSizes[0]);
    }

    @Test
    public void debugCodeShowsHandsAndStepsAndPrintsTiles() {
        Phone.newGame();
        Phone.table(PLAYER, Phone.QUIET, Phone.QUIET, Phone.QUIET, WALL);
        // The code "5390" switches debug mode on, and entering it again at the end switches it
        // off.
        Phone.keys("5390");
        assertEquals(1, Phone.get("debugMode"));
        Phone.awaitTurn();
        Phone.key('3');
        // From the drawn 26 at index 13, '3' gives 27 and two presses of '1' give 25.
        assertEquals(27, MahjongGame.hands[0][13].rank);
        Phone.key('1');
        Phone.key('1');
        assertEquals(25, MahjongGame.hands[0][13].rank);
        Phone.key('7');
        // '7' prints the player's tiles, with 25 in place of 26 and a 0 after them.
        assertTrue(Phone.printed().indexOf("1/2/3/5/5/11/12/13/17/21/22/23/27/25/0/") >= 0);
        Phone.key('9');
        assertTrue(Phone.printed().indexOf("\n26/") >= 0);
        Phone.keys("5390");
        assertEquals(0, Phone.get("debugMode"));
    }

    /** The threads that run the canvas's game loop now. */
    private static int gameLoops() {
        // Counts stack frames, not threads: a thread that showed MahjongCanvas.run twice would
        // count twice.
        int loops = 0;
        Iterator stacks = Thread.getAllStackTraces().values().iterator();
        while (stacks.hasNext()) {
            StackTraceElement[] stack = (StackTraceElement[]) stacks.next();
            for (int i = 0; i < stack.length; i++) {
                if (stack[i].getClassName().equals(MahjongCanvas.class.getName())
                        && stack[i].getMethodName().equals("run")) {
                    loops++;
                }
            }
        }
        return loops;
    }

    @Test
    public void hostPauseEndsTheGameLoopAndResumeRunsOneAgain() throws Exception {
        Phone.newGame();
        // Exactly one loop runs during play, so no earlier game left its loop running.
        assertEquals(1, gameLoops());
        MIDletBridge.getMIDletAccess().pauseApp();
        // Gives the loop thread time to see the pause and end.
        Phone.pause(300);
        assertEquals(0, gameLoops());
        MIDletBridge.getMIDletAccess().startApp();
        Phone.pause(300);
        // Resume starts exactly one new loop, not a second beside an old one.
        assertEquals(1, gameLoops());
        Phone.table(PLAYER, Phone.QUIET, Phone.QUIET, Phone.QUIET, WALL);
        Phone.key('5');
        Phone.awaitTurn();
        // Play goes on after the host pause: the discard is followed by the draw of 26.
        assertEquals(26, MahjongGame.hands[0][13].rank);
    }
}
