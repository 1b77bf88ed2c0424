// Stand-in for the game's score server (the setting SCORES_SEND in /s1 points the game at it).
// Run: java -cp target/classes ScoreServer [port]   (default port 8087, on localhost)
// GET /scores?game_id=..&table=..&name=..&score=..  keeps the score and answers one line:
// "<record id> <rank of all held> <rank among today's> <rank among this week's>", or "-1" when refused
// (no name, or a score that is not a number >= 0).
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final List<long[]> scores = new ArrayList<long[]>(); // {score, time}
    private HttpServer server;

    public ScoreServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String submit(String name, String score, long now) {
        long value;
        try {
            value = Long.parseLong(score);
        } catch (Exception e) {
            return "-1";
        }
        if (name == null || name.trim().length() == 0 || value < 0) {
            return "-1";
        }
        scores.add(new long[] {value, now});
        return scores.size() + " " + rank(value, now, Long.MAX_VALUE) + " " + rank(value, now, DAY) + " " + rank(value, now, 7 * DAY);
    }

    private int rank(long value, long now, long within) {
        int rank = 1;
        for (long[] s : scores) {
            if (now - s[1] < within && s[0] > value) {
                rank++;
            }
        }
        return rank;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] body = submit(query.get("name"), query.get("score"), System.currentTimeMillis()).getBytes("UTF-8");
        System.out.println("score " + query + " -> " + new String(body, "UTF-8"));
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        new ScoreServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8087);
        System.out.println("score server on http://localhost:" + (args.length > 0 ? args[0] : "8087") + "/scores");
    }
}
