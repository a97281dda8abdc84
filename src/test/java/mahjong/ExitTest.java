/*
 * Exercises a whole session before exit: turns sound and vibration on, uploads a score under the
 * id "Keeper" to a local score server, and clears the record. It then exits through the menu and
 * restarts through the host, checking that the settings, the id and the cleared score come back.
 */
package mahjong;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import scores.ScoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 14 and 15: Exit from the menu item, and what the next start restores. */
public class ExitTest {

    @Test
    public void settingsAndIdKeptByClearComeBackAfterExit() throws Exception {
        // Port 0 lets the system pick a free port; the proxy properties send the MIDlet's HTTP
        // upload to this server.
        HttpServer server = ScoreServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        Phone.menu();
        Phone.select("Setting");
        Phone.awaitCurrent(SettingsMenu.class);
        Phone.setting("Sound", SoundMenu.class, "on");
        Phone.setting("Vibration", VibrationMenu.class, "on");
        Phone.command("Back");
        Phone.awaitCurrent(MainMenu.class);
        Phone.select("Upload score");
        Phone.awaitCurrent(UploadForm.class);
        ((TextField) ((Form) Phone.current()).get(0)).setString("Keeper");
        Phone.command("Upload");
        server.stop(0);
        Phone.awaitCurrent(ConfirmForm.class);
        Phone.command("OK");
        Phone.awaitCurrent(MainMenu.class);
        Phone.select("Record");
        Phone.awaitCurrent(RecordForm.class);
        // Clear resets the score to 5000, as MenuTest shows, but leaves the upload id in place;
        // the restart below expects both.
        Phone.command("Clear");
        Phone.command("Back");
        Phone.awaitCurrent(MainMenu.class);

        // Only output printed from here on is searched, so an earlier stop line cannot satisfy the
        // check.
        int from = Phone.printed().length();
        Phone.select("Exit");
        assertNull(mjonline.gameCanvas);
        assertTrue(Phone.printedSince(from).indexOf("[Sound] stop melody") >= 0);

        from = Phone.printed().length();
        Phone.restart();
        assertTrue(MahjongCanvas.soundOn);
        assertTrue(MahjongCanvas.vibrationOn);
        assertEquals("Keeper", MahjongCanvas.rankUserId);
        assertEquals(5000, MahjongCanvas.score);
        // Sound was saved as on, so the restarted MIDlet starts its melody again.
        assertTrue(Phone.printedSince(from).indexOf("[Sound] play melody") >= 0);
    }
}
