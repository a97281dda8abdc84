package mahjong;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Jobs 1 and 14: right soft on the title saves and quits; the next start restores the record. */
public class TitleQuitTest {

    @Test
    public void rightSoftOnTitleSavesAndQuits() {
        Phone.boot();
        Phone.await("state", MahjongCanvas.STATE_TITLE);
        String id = MahjongCanvas.rankUserId;
        Phone.key(Phone.SOFT_RIGHT);
        // A null gameCanvas shows the quit went through.
        assertNull(mjonline.gameCanvas);
        Phone.restart();
        // The same id after restart shows the record was saved and read back.
        assertEquals(id, MahjongCanvas.rankUserId);
    }
}
