/*
 * Runs a background thread that fetches URLs from an eight-slot ring queue over HTTP and passes
 * each non-empty trimmed reply to the canvas's receive method. All state is static, so
 * constructing a worker resets the single shared queue, and setGame must run before any fetch so
 * that canvas is set. enqueue fills the queue and wakes the worker loop, which then drains it.
 * After each five-second pause with an empty queue, the standing request set by setRequest is
 * queued again while the canvas log text is empty. fetch is also called directly from other code
 * and reads into the same shared buffer.
 */
package mahjong;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

/**
 * 线程网络类。
 *
 */
class NetworkWorker implements Runnable {

    /**
     * The loop in run keeps going only while this field still points at the running thread, so
     * stop ends it after the current sleep or fetch.
     */
    private Thread worker = null;
    private static mjonline game;
    private static MahjongCanvas canvas;

    /** request buffer size */
    private static final int BUFFER_SIZE = 1024;
    /** HTTP connection */
    private static HttpConnection connection = null;
    /** Input stream from HTTP connection. */
    private static InputStream input = null;
    /** Buffer for fetched data. */
    private static byte[] buffer = null;

    static {
        buffer = new byte[BUFFER_SIZE];
    }

    public static String status;
    private static String request;
    private static String[] queue;
    /**
     * head is the slot fetched last and tail is the slot filled last; they are equal when nothing
     * is pending. Indexes wrap with & 7 over the eight slots, so at most seven URLs can be
     * waiting.
     */
    private static int head;
    private static int tail;
    /**
     * Stays false until the first enqueue; until then the loop only sleeps in five-second steps.
     */
    private static boolean active;

    NetworkWorker() {

        queue = new String[8];
        head = 0;
        tail = 0;
        request = "";
        active = false;
        status = "";
        for (int i = 0; i < queue.length; i++) {
            queue[i] = "";
        }

        
    }

    public static void setGame(mjonline g) {
        game = g;
        canvas = mjonline.gameCanvas;
    }

    public synchronized void start() {
        worker = new Thread(this);
        // start the worker thread
        worker.start();
    }

    public synchronized void stop() {
        worker = null;
    }

    public void run() {

        Thread t = Thread.currentThread();

        while (t == worker) {
            try {
                if (!active) {
                    Thread.sleep(5000);
                    continue;
                }

                while (head != tail) {
                    // head is moved forward before the read because it marks the slot already
                    // done, so the next pending URL is one slot further on.
                    head = (head + 1) & 7;
                    System.out.println("[NET] " + queue[head]);
                    fetch(queue[head]);
                }
                Thread.sleep(5000);
                System.out.println("Cur=" + head + "/Last=" + tail + "/Req=" + request);
                // Once the queue is empty, a non-empty request is queued again whenever the canvas
                // log is empty, so the same URL is polled about every five seconds.
                if (head == tail) {
                    if (!request.equals("")) {
                        if (MahjongCanvas.logText.equals("")) {
                            enqueue(request);
                        }
                    }
                }
            } catch(Exception ex) {
             
            }
        }

    }

    /**
     * Passing an empty string stops the repeated polling in run.
     */
    public static void setRequest(String url) {
        request = url;
    }

    public static void enqueue(String url) {
        // The slot is written before tail moves on to it, so the worker never fetches it empty.
        queue[(tail + 1) & 7] = url;
        tail = (tail + 1) & 7;
        active = true;
    }

    /**
     * Returns the number of body bytes kept, which is 0 for an empty body. Connection and read
     * failures are thrown to the caller after the stream and connection are closed. The reply goes
     * to canvas.receive before returning.
     */
    public static int fetch(String url) throws IOException {
        int length = 0;
        DataInputStream input = null;
        HttpConnection connection = null;
        if (buffer == null) {
            buffer = new byte[BUFFER_SIZE];
        }
        //Clean buffer.
        buffer[0] = 0;
        try {
            connection = (HttpConnection) Connector.open(url);

            input = new DataInputStream(connection.openInputStream());


            // getLength returns -1 when the server gives no length, and that case takes the
            // byte-by-byte branch below.
            length = (int) connection.getLength();
            // If contents to fetch...
            if (length > 0) {
                // Read the announced number of bytes, up to what the buffer holds, however many
                // pieces they come in.
                if (length > BUFFER_SIZE - 2) {
                    // The cap of BUFFER_SIZE - 2 (1022) leaves room for two zero bytes; an
                    // announced length of 5000 reads only the first 1022 bytes.
                    length = BUFFER_SIZE - 2;
                }
                input.readFully(buffer, 0, length);
            } else {
                // Read unavailable length content.
                int ch;
                int index = 0;
                // Read from socket stream.
                while ((ch = input.read()) != -1) {
                    // This branch keeps at most BUFFER_SIZE - 1 (1023) bytes and stops reading at
                    // that point.
                    if (index < BUFFER_SIZE - 1) {
                        buffer[index] = (byte) ch;
                        index++;
                    } else {
                        break;
                    }
                }
                length = index;
            }
            // Append string terminator.
            if (length < BUFFER_SIZE) {
                buffer[length] = 0;
            }
            if (length + 1 < BUFFER_SIZE) {
                buffer[length + 1] = 0;
            }
        } finally {

            // Cleans all.
            if (input != null) {
                input.close();
            }
            if (connection != null) {
                connection.close();
            }
            input = null;
            connection = null;
        }

        // Only the first length bytes are turned into text, so the zero terminators are never part
        // of it; trim then strips leading and trailing whitespace.
        String result = new String(buffer, 0, length);
        result = result.trim();

        if (result != null && !result.equals("")) {
            canvas.receive(result);
        }
        return (length);
    }
}
