/*
 * Boots the MIDlet, follows it through the loading state to the title, checks which images were
 * loaded, and opens the main menu with a key.
 */
package mahjong;

import javax.microedition.lcdui.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** Job 1: the loading bar, the title, and any key to the main menu. */
public class LaunchTest {

    @Test
    public void loadsToTitleAndAnyKeyOpensMenu() {
        Phone.boot();
        Phone.awaitCurrent(MahjongCanvas.class);
        assertSame(mjonline.gameCanvas, Phone.current());
        Phone.await("state", MahjongCanvas.STATE_LOADING);
        Phone.await("state", MahjongCanvas.STATE_TITLE);
        // At the title, imageCounter reads 12, and only image slots 0, 1, 3, 4 and 6 are checked
        // as filled, while slot 2 stays empty.
        assertEquals(12, Phone.get("imageCounter"));
        Object[] images = (Object[]) Phone.value("images");
        int[] loaded = {0, 1, 3, 4, 6};
        for (int i = 0; i < loaded.length; i++) {
            assertNotNull("Image0" + loaded[i], images[loaded[i]]);
        }
        assertNull(images[2]);

        // '#' stands for any key; the title does not wait for a particular one.
        Phone.key('#');
        Phone.awaitCurrent(MainMenu.class);
        List menu = (List) Phone.current();
        String[] items = {"Start game", "Record", "Instruction", "Setting", "Upload score", "Exit"};
        assertEquals(items.length, menu.size());
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], menu.getString(i));
        }
    }
}
