/*
 * Stand-in for the game's score server behind http://java.scores.example/java/rank.upload,
 * which can't be reached from here: a small HTTP server on a local port. The game keeps its URL
 * and reaches this through the JVM's proxy setting (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT). It prints the fields of each upload as they came, decoding nothing,
 * and answers 200 with a short body.
 *
 * Run: java stubs/scores/ScoreServer.java [PORT]   (8089 when no port is given)
 */
package scores;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/java/rank.upload", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getRawQuery();
                System.out.println("[ScoreServer] upload from " + exchange.getRemoteAddress());
                String[] fields = query == null ? new String[0] : query.split("&");
                for (int i = 0; i < fields.length; i++) {
                    System.out.println("[ScoreServer]   " + fields[i]);
                }
                byte[] body = "OK".getBytes("US-ASCII");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("[ScoreServer] score server stand-in on " + server.getAddress());
    }
}
