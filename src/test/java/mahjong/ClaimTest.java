/*
 * Plays claims on a discard through the Phone helper and checks the melds and hand sizes left in
 * MahjongGame's static tables. Each player test first calls seat3Discards, which deals a fixed
 * table so that the player's 33 passes seats 1 and 2 and seat 3 then discards the tile under test.
 * The test then answers the claim dialog with keys. The last test gives seat 2 the claim instead,
 * so play goes on with no dialog for the player.
 */
package mahjong;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Job 4: claims on a discard. The player discards 33, seats 1 and 2 discard what they draw, and
 * seat 3 draws and discards the tile the player may claim.
 */
public class ClaimTest {

    /** Plays the player's 33 and waits for the dialog that seat 3's discard of tile opens. */
    private static void seat3Discards(int[] player, int tile, int dialog) {
        Phone.newGame();
        // The wall's first three tiles are drawn and discarded at once by seats 1, 2 and 3, whose
        // QUIET hands keep none of them, so seat 3 throws tile; 26 is the player's next draw if
        // nothing is claimed.
        Phone.table(player, Phone.QUIET, Phone.QUIET, Phone.QUIET, new int[] {35, 36, tile, 26});
        Phone.key('5');
        Phone.await("state", dialog);
        // Confirms that the open dialog is about seat 3's discard and not an earlier one.
        assertEquals(tile, Phone.get("lastTile"));
    }

    private static void assertMeld(int seat, int type, int tile) {
        // Requires exactly one meld for the seat, then checks the type and rank of its first meld.
        assertEquals(1, MahjongGame.meldCounts[seat]);
        assertEquals(type, MahjongGame.melds[seat][0].type);
        assertEquals(tile, MahjongGame.melds[seat][0].rank);
    }

    @Test
    public void playerWinsOnDiscard() {
        // With 33 gone, the claimed 9 gives 1-2-3, 7-8-9, 11-12-13, 21-22-23 and the pair 5-5.
        seat3Discards(new int[] {1, 2, 3, 5, 5, 7, 8, 11, 12, 13, 21, 22, 23, 33}, 9,
                MahjongCanvas.SCREEN_CONFIRM_CLAIM_WIN);
        Phone.key('5');
        Phone.await("state", MahjongCanvas.ACT_SCORE);
        assertEquals(0, Phone.get("actorSeat"));
        // The 13 tiles left after discarding 33, plus the claimed 9.
        assertEquals(14, MahjongGame.handSizes[0]);
    }

    @Test
    public void playerKongsDiscardAndDrawsAgain() {
        seat3Discards(new int[] {1, 2, 3, 5, 7, 9, 9, 9, 11, 12, 13, 21, 22, 33}, 9,
                MahjongCanvas.SCREEN_CONFIRM_KONG);
        Phone.key('5');
        Phone.awaitTurn();
        assertMeld(0, MahjongGame.MELD_GON, 9);
        assertEquals(MahjongGame.MELD_GON, MahjongGame.melds[0][0].kongType);
        // The four 9s stay counted in the hand array: 13 after the discard, plus the claimed 9,
        // plus the replacement draw 26 at index 14.
        assertEquals(15, MahjongGame.handSizes[0]);
        assertEquals(26, MahjongGame.hands[0][14].rank);
    }

    @Test
    public void playerDeclinesKongWithRightSoftThenPong() {
        seat3Discards(new int[] {1, 2, 3, 5, 7, 9, 9, 9, 11, 12, 13, 21, 22, 33}, 9,
                MahjongCanvas.SCREEN_CONFIRM_KONG);
        // Declining the kong still offers a pong of the same 9; declining that too lets play pass
        // and the player draw 26.
        Phone.key(Phone.SOFT_RIGHT);
        Phone.await("state", MahjongCanvas.SCREEN_CONFIRM_PONG);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.awaitTurn();
        assertEquals(0, MahjongGame.meldCounts[0]);
        assertEquals(14, MahjongGame.handSizes[0]);
    }

    @Test
    public void playerPongsDiscardWithYes() {
        seat3Discards(new int[] {1, 2, 3, 5, 9, 9, 11, 12, 13, 15, 21, 22, 25, 33}, 9,
                MahjongCanvas.SCREEN_CONFIRM_PONG);
        // RIGHT moves the choice to index 1; '4' moves it back, so '5' confirms the pong at index
        // 0.
        Phone.key(Phone.RIGHT);
        assertEquals(1, Phone.get("menuIndex"));
        Phone.key('4');
        Phone.key('5');
        Phone.awaitTurn();
        assertMeld(0, 3, 9);
        assertEquals(14, MahjongGame.handSizes[0]);
    }

    @Test
    public void playerPassesPongWithNoAndDraws() {
        seat3Discards(new int[] {1, 2, 3, 5, 9, 9, 11, 12, 13, 15, 21, 22, 25, 33}, 9,
                MahjongCanvas.SCREEN_CONFIRM_PONG);
        // '6' moves to the other choice and '5' passes, so 26 is drawn into index 13 with no meld.
        Phone.key('6');
        Phone.key('5');
        Phone.awaitTurn();
        assertEquals(0, MahjongGame.meldCounts[0]);
        assertEquals(26, MahjongGame.hands[0][13].rank);
    }

    @Test
    public void playerPicksOneOfTheOfferedChows() {
        seat3Discards(new int[] {1, 2, 3, 5, 11, 12, 13, 15, 17, 21, 22, 24, 25, 33}, 23,
                MahjongCanvas.SCREEN_CONFIRM_CHOW);
        // For the discarded 23 the hand offers chows starting at 21 (21-22-23), 22 (22-23-24) and
        // 23 (23-24-25).
        assertEquals(21, MahjongGame.chowOptions[0]);
        assertEquals(22, MahjongGame.chowOptions[1]);
        assertEquals(23, MahjongGame.chowOptions[2]);
        // LEFT wraps from 0 to 3 and DOWN wraps 3 back to 0, so the menu holds a fourth item after
        // the three chows.
        Phone.key(Phone.LEFT);
        assertEquals(3, Phone.get("menuIndex"));
        Phone.key(Phone.DOWN);
        assertEquals(0, Phone.get("menuIndex"));
        Phone.key('8');
        Phone.key('6');
        Phone.key('5');
        Phone.awaitTurn();
        // The chosen chow is stored with rank 22; the hand holds 13 tiles after the discard plus
        // the claimed 23.
        assertMeld(0, 4, 22);
        assertEquals(14, MahjongGame.handSizes[0]);
    }

    @Test
    public void computerSeatPongsAtOnce() {
        Phone.newGame();
        // Seat 2 holds two 33s, so it pongs the player's 33 at once.
        Phone.table(PlayTest.PLAYER, Phone.QUIET,
                new int[] {1, 4, 7, 11, 14, 17, 19, 31, 31, 33, 33, 34, 34}, Phone.QUIET,
                new int[] {35, 26});
        Phone.key('5');
        Phone.awaitTurn();
        assertMeld(2, 3, 33);
        // Seat 2's discard after the pong, 19, lies under seat 3's discard of the wall's 35.
        assertEquals(19, MahjongGame.discardStack[MahjongGame.stackTop - 2]);
        assertEquals(26, MahjongGame.hands[0][13].rank);
    }
}
