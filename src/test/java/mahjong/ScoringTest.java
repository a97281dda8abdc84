/*
 * Runs a hand in which seat 2 wins on the player's discard, then checks the score screen's lines,
 * the seat scores, the static totals on MahjongCanvas and the saved record, and finally presses
 * keys to leave the screen. Each test calls Phone.newGame before the helper, which only deals the
 * table and presses keys.
 */
package mahjong;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 6: the win screen, the payments, the saved record, and the end after four hands. */
public class ScoringTest {

    /** Seat 2 waits on the player's 33 and takes it at once. */
    private static void seat2WinsOnPlayersDiscard() {
        // Seat 2 gets three runs, a pair of 5s and a pair of 33s, the other seats get Phone.QUIET,
        // and the wall is empty.
        Phone.table(PlayTest.PLAYER, Phone.QUIET,
                new int[] {1, 2, 3, 5, 5, 11, 12, 13, 21, 22, 23, 33, 33}, Phone.QUIET, new int[0]);
        Phone.key('5');
        Phone.await("state", MahjongCanvas.ACT_SCORE);
        assertEquals(2, Phone.get("actorSeat"));
        Phone.await("subStep", 10);
    }

    @Test
    public void winScreenListsFansDiscarderPaysTwiceRecordSavedThenNextHand() {
        Phone.newGame();
        int played = MahjongCanvas.played;
        int wins = MahjongCanvas.wins;
        seat2WinsOnPlayersDiscard();
        Phone.assertResultLines(new String[] {"Wind", "1 Fan", "Total:", "1 Fan"});
        int[] scores = (int[]) Phone.value("seatScores");
        // The earnTotal of 80 is the 20 each from seats 1 and 3 plus 40, twice that, from the
        // player who discarded.
        assertEquals(80, Phone.get("earnTotal"));
        assertEquals(MahjongCanvas.START_SCORE + 80, scores[2]);
        assertEquals(MahjongCanvas.START_SCORE - 20, scores[1]);
        assertEquals(MahjongCanvas.START_SCORE - 20, scores[3]);
        assertEquals(scores[0], MahjongCanvas.score);
        assertEquals(played + 1, MahjongCanvas.played);
        // Played grows by one but wins stays the same, because seat 2 won, not the player.
        assertEquals(wins, MahjongCanvas.wins);
        assertTrue(MahjongCanvas.saveStore.readLastRecord().indexOf(
                "@" + MahjongCanvas.score + "@" + wins + "@" + (played + 1) + "@") > 0);

        // the game thread reads these keys and clears lastKey
        Phone.key('8');
        Phone.await("lastKey", 0);
        // '8' moves the list to -18 and DOWN leaves it there, so -18 is the lowest offset for
        // these lines; UP brings it back to 0.
        assertEquals(-18, Phone.get("scrollOffset"));
        Phone.key(Phone.DOWN);
        Phone.await("lastKey", 0);
        assertEquals(-18, Phone.get("scrollOffset"));
        Phone.key(Phone.UP);
        Phone.await("lastKey", 0);
        assertEquals(0, Phone.get("scrollOffset"));
        int round = Phone.get("roundCount");
        Phone.key('1');
        Phone.await("state", MahjongCanvas.ACT_DICE);
        assertEquals(round + 1, Phone.get("roundCount"));
    }

    @Test
    public void fourthHandShowsFinalScoresThenMenu() {
        Phone.newGame();
        // setRound(3) makes this the last hand, so the same '1' that leads to ACT_DICE in the
        // other test opens ACT_END_GAME here.
        mjonline.gameCanvas.setRound(3);
        seat2WinsOnPlayersDiscard();
        Phone.key('1');
        Phone.await("state", MahjongCanvas.ACT_END_GAME);
        Phone.key('1');
        Phone.awaitCurrent(MainMenu.class);
        assertEquals(-1, MahjongCanvas.returnState);
        assertEquals(Strings.mainMenuItems[0], ((MainMenu) Phone.current()).getString(0));
    }
}
