/*
 * Checks MahjongGame's rules directly on hands set by Phone.hand, with no key presses: the winning
 * test, thirteen orphans, chow and kong options, fan scoring, the computer's discard choice and
 * the wall. The rules read MahjongGame's shared static tables, so each test replaces the seat's
 * hand first. Where a fan depends on it, the test also resets kongCount.
 */
package mahjong;

import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that play rests on, in MahjongGame. */
public class MahjongGameTest {

    /**
     * Only isWinning is called through an instance; every other rule used here is static.
     */
    private final MahjongGame game = new MahjongGame();

    private static void assertLines(String[] expected, Vector lines) {
        assertEquals(expected.length, lines.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], lines.elementAt(i));
        }
    }

    @Test
    public void winningHandAndNearMiss() {
        // 9 completes 7-8-9 and 6 completes 6-7-8 beside the pair 5-5; neither 4 nor 19 gives four
        // sets and a pair.
        Phone.hand(0, new int[] {1, 2, 3, 5, 5, 7, 8, 11, 12, 13, 21, 22, 23});
        assertTrue(game.isWinning(0, 9));
        assertTrue(game.isWinning(0, 6));
        assertFalse(game.isWinning(0, 4));
        assertFalse(game.isWinning(0, 19));
        // with no tile added, the hand is checked as it is
        MahjongGame.addTile(0, 9, false);
        assertTrue(game.isWinning(0, 0));
    }

    @Test
    public void thirteenOrphansWinsWithAllFourteenAndScoresEight() {
        int[] orphans = {1, 9, 11, 19, 21, 29, 31, 32, 33, 34, 35, 36, 37};
        Phone.hand(0, orphans);
        assertTrue(game.isWinning(0, 37));
        assertTrue(MahjongGame.isThirteenOrphans);
        // Replacing the last distinct tile with 27 breaks the set, and the flag is cleared again.
        orphans[12] = 27;
        Phone.hand(0, orphans);
        assertFalse(game.isWinning(0, 37));
        assertFalse(MahjongGame.isThirteenOrphans);

        orphans[12] = 37;
        Phone.hand(0, orphans);
        // Adding 1 pairs one of the 13 distinct tiles, making the 14 tiles that are scored.
        MahjongGame.addTile(0, 1, false);
        assertLines(new String[] {"13 Head", "8 Fan", "Total:", "8 Fan"},
                MahjongGame.calculateFan(0, false, 0, false));
        assertEquals(8, MahjongGame.totalFan);
    }

    @Test
    public void chowOptionsStopAtSuitEdgesAndHonours() {
        Phone.hand(1, new int[] {2, 3, 7, 8, 9, 12, 13, 32, 33});
        // From 1 the only chow is 1-2-3; a 0 after the starts ends the list of options.
        assertTrue(MahjongGame.canChow(1, 1));
        assertEquals(1, MahjongGame.chowOptions[0]);
        assertEquals(0, MahjongGame.chowOptions[1]);
        assertTrue(MahjongGame.canChow(1, 9));
        assertEquals(7, MahjongGame.chowOptions[0]);
        assertEquals(0, MahjongGame.chowOptions[1]);
        // 9 and 10 are no neighbours of 11
        assertTrue(MahjongGame.canChow(1, 11));
        assertEquals(11, MahjongGame.chowOptions[0]);
        assertEquals(0, MahjongGame.chowOptions[1]);
        // 31 gives no chow although 32 and 33 are in the hand; 5 gives none because 4 and 6 are
        // absent.
        assertFalse(MahjongGame.canChow(1, 31));
        assertFalse(MahjongGame.canChow(1, 5));
    }

    @Test
    public void kongFromFourInHandOrFromPong() {
        Phone.hand(2, new int[] {5, 5, 9, 9, 9, 21});
        assertTrue(MahjongGame.canKong(2, 9));
        // Three 9s in hand with a fourth offered give option 2; after a pong of 5 the option for 5
        // is 1, and a lone 21 gives 0.
        assertEquals(2, MahjongGame.getKongOption(2, 9));
        assertFalse(MahjongGame.canKong(2, 5));
        assertTrue(MahjongGame.canPong(2, 5));
        MahjongGame.applyPong(2, 5, MahjongGame.addTile(2, 5, true));
        assertEquals(1, MahjongGame.getKongOption(2, 5));
        assertEquals(0, MahjongGame.getKongOption(2, 21));
    }

    @Test
    public void fansAddUpAndTotalIsCappedAtEight() {
        Phone.hand(0, new int[] {31, 31, 31, 32, 35, 35, 35, 36, 36, 36, 37, 37, 37});
        assertTrue(game.isWinning(0, 32));
        MahjongGame.addTile(0, 32, false);
        // kongCount is static and can be left set by earlier play, which would change the fans.
        MahjongGame.kongCount = 0;
        // The fans add up to 8 + 1 + 1 + 3 = 13, which is capped and shown as Full 8 Fan.
        assertLines(new String[] {"Kan kan wu", "8 Fan", "Chong", "1 Fan", "Wind", "1 Fan",
                "Three Word", "3 Fan", "Total:", "Full 8 Fan"},
                MahjongGame.calculateFan(0, false, 0, false));
        assertEquals(8, MahjongGame.totalFan);
    }

    @Test
    public void kongCountsOnceThoughTilesGroupTwoWaysAndEachDragonPongIsAFan() {
        // 1 1 1 2 2 2 3 3 3 are three pongs or three chows; the pongs come first and are scored
        Phone.hand(0, new int[] {27, 27, 27, 1, 1, 1, 2, 2, 2, 3, 3, 3, 15});
        MahjongGame.kongCount = 0;
        // Adds the fourth 27 and makes it a kong, then re-sorts so the rest of the hand is in
        // order for isWinning.
        MahjongGame.addTile(0, 27, true);
        MahjongGame.applyGon(0, 27);
        MahjongGame.sortHandOf(0);
        assertTrue(game.isWinning(0, 15));
        assertTrue(MahjongGame.winningMelds.length > 1);
        MahjongGame.addTile(0, 15, false);
        // 3 + 2 + 1 = 6, under the cap, so the plain total is shown.
        assertLines(new String[] {"Pair wu", "3 Fan", "Quadruplet+ Flower", "2 Fan",
                "Visible Quadruplet", "1 Fan", "Total:", "6 Fan"},
                MahjongGame.calculateFan(0, false, 0, false));

        Phone.hand(0, new int[] {35, 35, 35, 36, 36, 36, 1, 2, 3, 11, 12, 13, 5});
        assertTrue(game.isWinning(0, 5));
        MahjongGame.addTile(0, 5, false);
        MahjongGame.kongCount = 0;
        // With two pongs from 35 to 37 instead of three, Three Word scores 2 Fan rather than 3.
        assertLines(new String[] {"Three Word", "2 Fan", "Total:", "2 Fan"},
                MahjongGame.calculateFan(0, false, 0, false));
    }

    @Test
    public void computerDiscardsHighestLoneTileElseTheLast() {
        Phone.hand(3, new int[] {1, 2, 3, 5, 5, 11, 12, 13, 17, 21, 22, 23, 27, 28});
        // 27 and 28 are neighbours, so 17 at index 8 is the highest lone tile.
        assertEquals(8, MahjongGame.findDiscardIndex(3, false));
        Phone.hand(3, new int[] {1, 2, 3, 5, 5, 11, 12, 13, 17, 21, 22, 23, 27, 33});
        // 27 and 33 are both lone here, and the higher one, 33, is at index 13.
        assertEquals(13, MahjongGame.findDiscardIndex(3, false));
        Phone.hand(3, new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14, 15});
        // No tile is lone, so the last index, 13, is discarded.
        assertEquals(13, MahjongGame.findDiscardIndex(3, false));
    }

    @Test
    public void wallHoldsFourOfEachTileAndEndsBeforeItsLastEight() {
        MahjongGame.buildWall();
        int[] counts = new int[40];
        for (int i = 0; i < MahjongGame.TOTAL_TILES; i++) {
            counts[MahjongGame.wall[i]]++;
        }
        // Ids 1 to 37 without 10, 20 and 30 are 34 ids, four of each making 136 tiles, while 8
        // slots of the wall hold 0.
        assertEquals(8, counts[0]);
        for (int id = 1; id < 38; id++) {
            assertEquals("tile " + id, id % 10 == 0 ? 0 : 4, counts[id]);
        }
        int drawn = 0;
        while (MahjongGame.drawTile() > 0) {
            drawn++;
        }
        // Only 134 draws succeed from a fresh wall before drawTile returns -1.
        assertEquals(134, drawn);
        assertEquals(-1, MahjongGame.drawTile());
    }
}
