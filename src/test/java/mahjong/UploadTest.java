package mahjong;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import scores.ScoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 13: Upload score, through the score server stand-in that the proxy setting points at. */
public class UploadTest {

    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ScoreServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** Opens Upload score from the menu, types name and presses Upload. */
    private static String upload(String name) {
        Phone.menu();
        Phone.select("Upload score");
        Phone.awaitCurrent(UploadForm.class);
        TextField field = (TextField) ((Form) Phone.current()).get(0);
        assertEquals(MahjongCanvas.rankUserId, field.getString());
        field.setString(name);
        Phone.command("Upload");
        Phone.awaitCurrent(ConfirmForm.class);
        return Phone.current().getTitle();
    }

    @Test
    public void uploadReachesServerThenOkKeepsNameAsId() {
        int printed = Phone.printed().length();
        assertEquals("Upload successfully", upload("Tester"));
        String got = Phone.printedSince(printed);
        String[] fields = {"id=", "pw=", "name=", "score=", "win=", "lose="};
        for (int i = 0; i < fields.length; i++) {
            assertTrue(fields[i], got.indexOf("[ScoreServer]   " + fields[i]) > 0);
        }
        Phone.command("OK");
        Phone.awaitCurrent(MainMenu.class);
        assertEquals("Tester", MahjongCanvas.rankUserId);
    }

    @Test
    public void uploadFailsWithServerDownAndBackReturns() throws Exception {
        HttpServer down = ScoreServer.start(0);
        System.setProperty("http.proxyPort", "" + down.getAddress().getPort());
        down.stop(0);
        try {
            assertEquals("Upload failed", upload("Nobody"));
        } finally {
            System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        }
        Phone.command("OK");
        Phone.awaitCurrent(MainMenu.class);

        String id = MahjongCanvas.rankUserId;
        Phone.select("Upload score");
        Phone.awaitCurrent(UploadForm.class);
        Phone.command("Back");
        Phone.awaitCurrent(MainMenu.class);
        assertEquals(id, MahjongCanvas.rankUserId);
    }
}
