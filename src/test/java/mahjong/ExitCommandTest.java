package mahjong;

import org.junit.Test;

import static org.junit.Assert.assertNull;

/** Job 15: the Exit command of the main menu. */
public class ExitCommandTest {

    @Test
    public void exitCommandEndsTheMidlet() {
        Phone.menu();
        Phone.command("Exit");
        // Ending the MIDlet clears gameCanvas.
        assertNull(mjonline.gameCanvas);
    }
}
