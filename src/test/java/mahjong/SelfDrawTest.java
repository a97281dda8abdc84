/*
 * Deals the player a 14-tile hand and a short wall, discards the player's 33 with '5', and lets
 * the three quiet seats each take and throw one wall tile, so the player draws the fourth wall
 * tile. Whichever dialog opens first sets the course of the test: a self-drawn win, a concealed
 * kong, or a pong on seat 3's discard. Later keys answer that dialog, and the tests check the
 * results in MahjongGame's static arrays.
 */
package mahjong;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Job 5: a self-drawn win and a kong from the hand. The player discards 33, seats 1, 2 and 3
 * discard what they draw, and the player draws the next tile of the wall.
 */
public class SelfDrawTest {

    /**
     * Once the 33 goes, the 13 tiles left are three runs, a pair of 5s and 7, 8, so the 9 at the
     * fourth place in the wall completes the hand.
     */
    static final int[] WAITS_ON_9 = {1, 2, 3, 5, 5, 7, 8, 11, 12, 13, 21, 22, 23, 33};

    /** Plays the player's 33 and waits for the dialog that the player's draw opens. */
    private static void playerDraws(int[] player, int[] wall, int dialog) {
        Phone.newGame();
        Phone.table(player, Phone.QUIET, Phone.QUIET, Phone.QUIET, wall);
        Phone.key('5');
        Phone.await("state", dialog);
    }

    @Test
    public void playerWinsOnSelfDraw() {
        playerDraws(WAITS_ON_9, new int[] {35, 36, 37, 9}, MahjongCanvas.SCREEN_CONFIRM_SELF_WIN);
        Phone.key(Phone.SOFT_LEFT);
        Phone.await("state", MahjongCanvas.ACT_SCORE);
        assertEquals(0, Phone.get("actorSeat"));
        Phone.await("subStep", 10);
        Phone.assertResultLines(new String[] {"Ping wu", "1 Fan", "Self", "1 Fan", "Total:", "2 Fan"});
        // self-drawn: each other seat pays 10 * 2^2 for Ping wu and Self, nobody more
        int[] scores = (int[]) Phone.value("seatScores");
        assertEquals(120, Phone.get("earnTotal"));
        assertEquals(MahjongCanvas.START_SCORE - 40, scores[1]);
        assertEquals(MahjongCanvas.START_SCORE - 40, scores[2]);
        assertEquals(MahjongCanvas.START_SCORE - 40, scores[3]);
        assertEquals(MahjongCanvas.score, scores[0]);
    }

    @Test
    public void playerDeclinesSelfDrawnWinAndDiscards() {
        playerDraws(WAITS_ON_9, new int[] {35, 36, 37, 9}, MahjongCanvas.SCREEN_CONFIRM_SELF_WIN);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.awaitTurn();
        // The 14 is the 13 tiles left after the 33 plus the drawn 9, all still held while the
        // player chooses a discard.
        assertEquals(14, MahjongGame.handSizes[0]);
    }

    @Test
    public void playerDeclaresConcealedKongAndDrawsAgain() {
        playerDraws(new int[] {1, 2, 3, 5, 9, 9, 9, 11, 12, 13, 21, 22, 25, 33},
                new int[] {35, 36, 37, 9, 26}, MahjongCanvas.SCREEN_CONFIRM_SELF_KONG);
        Phone.key('5');
        Phone.awaitTurn();
        assertEquals(1, MahjongGame.meldCounts[0]);
        assertEquals(MahjongGame.MELD_GON, MahjongGame.melds[0][0].type);
        assertEquals(2, MahjongGame.melds[0][0].kongType);
        // The 15 is the 13 tiles after the discard, the fourth 9 and the replacement 26, so
        // handSizes still counts the kong's tiles; this concealed kong has kongType 2.
        assertEquals(15, MahjongGame.handSizes[0]);
    }

    @Test
    public void playerMakesPongUpToKongAndDrawsAgain() {
        // Seat 3 draws and throws the first 9, which opens the pong dialog. After the pong and the
        // player's discard, seats 1 to 3 take 37, 35 and 36, and the player draws the second 9 and
        // then 26 as the replacement, which lands in slot 14.
        playerDraws(new int[] {1, 2, 3, 5, 9, 9, 11, 12, 13, 15, 21, 22, 25, 33},
                new int[] {35, 36, 9, 37, 35, 36, 9, 26}, MahjongCanvas.SCREEN_CONFIRM_PONG);
        Phone.key('5');
        Phone.awaitTurn();
        Phone.key('5');
        Phone.await("state", MahjongCanvas.SCREEN_CONFIRM_SELF_KONG);
        Phone.key('5');
        Phone.awaitTurn();
        assertEquals(1, MahjongGame.meldCounts[0]);
        assertEquals(MahjongGame.MELD_GON, MahjongGame.melds[0][0].type);
        assertEquals(MahjongGame.MELD_GON, MahjongGame.melds[0][0].kongType);
        assertEquals(15, MahjongGame.handSizes[0]);
        assertEquals(26, MahjongGame.hands[0][14].rank);
    }
}
