/*
 * Starts a score server on a free local port and points the JVM's HTTP proxy at it, so the game's
 * fixed RANK_URL reaches that server. The tests then judge each upload by the console lines
 * printed after a remembered offset. The proxy port is shared state: any test that switches it
 * restores the original in a finally block, so later tests still reach the shared server.
 */
package mahjong;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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
        // Port 0 lets the system pick a free port, which getAddress().getPort() reads back.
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
        // The form's first item is the name field, and it opens holding the current rankUserId.
        TextField field = (TextField) ((Form) Phone.current()).get(0);
        assertEquals(MahjongCanvas.rankUserId, field.getString());
        field.setString(name);
        Phone.command("Upload");
        Phone.awaitCurrent(ConfirmForm.class);
        // Returns the ConfirmForm title, which is "Upload successfully" or "Upload failed".
        return Phone.current().getTitle();
    }

    @Test
    public void uploadReachesServerThenOkKeepsNameAsId() {
        int printed = Phone.printed().length();
        assertEquals("Upload successfully", upload("Tester"));
        String got = Phone.printedSince(printed);
        String[] fields = {"id=", "pw=", "name=", "score=", "win=", "lose="};
        for (int i = 0; i < fields.length; i++) {
            // ScoreServer prints each raw query field on its own line after this prefix. The
            // result is > 0 because its "upload from" line comes first.
            assertTrue(fields[i], got.indexOf("[ScoreServer]   " + fields[i]) > 0);
        }
        Phone.command("OK");
        Phone.awaitCurrent(MainMenu.class);
        assertEquals("Tester", MahjongCanvas.rankUserId);
    }

    @Test
    public void uploadReceivesAnswerThatComesInTwoPieces() throws Exception {
        // This server answers any path with a declared 10-byte body, sent as two 5-byte halves 300
        // ms apart. The test passes only if the game keeps reading until all ten bytes arrive, not
        // just the first half.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, 10);
                OutputStream out = exchange.getResponseBody();
                out.write("ABCDE".getBytes("US-ASCII"));
                out.flush();
                Phone.pause(300);
                out.write("FGHIJ".getBytes("US-ASCII"));
                out.close();
            }
        });
        slow.start();
        System.setProperty("http.proxyPort", "" + slow.getAddress().getPort());
        int printed = Phone.printed().length();
        try {
            assertEquals("Upload successfully", upload("Tester"));
        } finally {
            // Restored even when the assertion fails, so the other tests reach the shared server
            // again.
            System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
            slow.stop(0);
        }
        Phone.command("OK");
        Phone.awaitCurrent(MainMenu.class);
        assertTrue(Phone.printedSince(printed).indexOf("[RECEIVE] ABCDEFGHIJ") >= 0);
    }

    @Test
    public void workerFetchesWhatIsQueued() {
        Phone.boot();
        int printed = Phone.printed().length();
        NetworkWorker.enqueue(MahjongCanvas.RANK_URL + "?id=queued");
        // Polls for up to 300 × 50 ms, 15 s in all, for the "OK" body that ScoreServer sends back.
        for (int i = 0; i < 300 && Phone.printedSince(printed).indexOf("[RECEIVE] OK") < 0; i++) {
            Phone.pause(50);
        }
        assertTrue(Phone.printedSince(printed).indexOf("[ScoreServer]   id=queued") >= 0);
        assertTrue(Phone.printedSince(printed).indexOf("[RECEIVE] OK") >= 0);
    }

    @Test
    public void uploadFailsWithServerDownAndBackReturns() throws Exception {
        HttpServer down = ScoreServer.start(0);
        System.setProperty("http.proxyPort", "" + down.getAddress().getPort());
        // Stopped straight after starting, so the port is known but nothing listens on it and the
        // upload fails.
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
        // Back leaves rankUserId as it was, while OK after a successful upload stores the typed
        // name.
        assertEquals(id, MahjongCanvas.rankUserId);
    }
}
