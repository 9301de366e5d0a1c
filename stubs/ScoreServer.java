/*
 * Stand-in for the online score board's server (the game's own server,
 * www.scoreserver.example, which is not available and is not rebuilt here),
 * for local runs and tests only. It keeps uploaded scores in memory and
 * answers the two requests HighScoreCanvas makes, in the format its
 * parseResponse reads.
 *
 * Run:  java stubs/ScoreServer.java [port]          (default 8765, binds 127.0.0.1)
 * Use it as the emulator JVM's HTTP proxy:
 *       -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8765
 * (a proxied request line carries the absolute URI; HttpServer matches the
 * context on its path, so plain and proxy-form requests both work).
 *
 * POST /scorewithprize/upload.aspx
 *   body:   phone=<phone>&str=ZZ 0*SCO_<playerId>_<gameId>_N7210_<score>_<name>_<pin>
 *           (a URL-encoded form, as both bodies are; the name may hold '_')
 *   answer: 200 "OK" (the MIDlet only needs a 2xx; it ignores the body)
 * POST /scorewithprize/download.aspx
 *   body:   mc=<playerId>&score=<score>&gameid=<gameId>
 *   answer: ":|<best>:<bestRank>|<rankOfScore>:" then "<rank>|<name>|<score>|"
 *           for each of the top 5, e.g. ":|1500:1|2:1|Ann|1500|2|Bob|900|"
 *           (UTF-8; an empty list means "no player has uploaded yet").
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    static final int TOP = 5; // HighScoreCanvas shows at most 5 entries (maxEntries)

    static final class Entry {
        String name;
        int best;
        Entry(String name, int best) { this.name = name; this.best = best; }
    }

    /** gameId -> (playerId -> that player's best), in order of first upload. */
    static final Map<String, Map<String, Entry>> boards = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/scorewithprize/upload.aspx", ex -> handle(ex, true));
        server.createContext("/scorewithprize/download.aspx", ex -> handle(ex, false));
        server.start();
        System.out.println("ScoreServer on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange ex, boolean upload) throws IOException {
        String answer;
        int status = 200;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = upload ? upload(body) : download(body);
        } catch (RuntimeException e) {
            status = 400;
            answer = "bad request: " + e.getMessage();
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status + " " + answer);
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The fields of a URL-encoded form body, decoded. */
    static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        for (String kv : body.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8).trim(),
                    URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8).trim());
        }
        return p;
    }

    static synchronized String upload(String body) {
        String str = form(body).get("str");
        if (str == null) throw new IllegalArgumentException("no str");
        String[] f = str.split("_", -1);
        // ZZ 0*SCO _ id _ game _ N7210 _ score _ name(may contain '_') _ pin
        if (f.length < 7 || !f[0].endsWith("SCO")) throw new IllegalArgumentException("bad str");
        String id = f[1], game = f[2];
        int score = Integer.parseInt(f[4].trim());
        String name = String.join("_", java.util.Arrays.asList(f).subList(5, f.length - 1));
        // '|' splits the list and "P?:"/"R?:" are markers for parseResponse: keep them out of names
        name = name.replace('|', '_').replace(':', '_');
        Map<String, Entry> board = boards.computeIfAbsent(game, k -> new LinkedHashMap<>());
        Entry e = board.get(id);
        if (e == null) {
            board.put(id, new Entry(name, score));
        } else {
            e.name = name;
            e.best = Math.max(e.best, score);
        }
        return "OK";
    }

    static synchronized String download(String body) {
        Map<String, String> p = form(body);
        String id = p.get("mc"), game = p.get("gameid");
        if (id == null || game == null || p.get("score") == null) throw new IllegalArgumentException("need mc, score, gameid");
        int score = Integer.parseInt(p.get("score"));
        Map<String, Entry> board = boards.getOrDefault(game, new LinkedHashMap<>());

        List<Entry> sorted = new ArrayList<>(board.values());
        sorted.sort((a, b) -> Integer.compare(b.best, a.best)); // stable: earlier uploader first on ties
        Entry mine = board.get(id);

        StringBuilder sb = new StringBuilder(":|");
        sb.append(mine == null ? 0 : mine.best).append(':');
        sb.append(mine == null ? "-" : String.valueOf(rankOf(sorted, mine.best, null))).append('|');
        sb.append(rankOf(sorted, score, mine)).append(':');
        for (int i = 0; i < sorted.size() && i < TOP; i++) {
            Entry e = sorted.get(i);
            sb.append(rankOf(sorted, e.best, null)).append('|').append(e.name).append('|').append(e.best).append('|');
        }
        return sb.toString();
    }

    /** 1 + number of players (other than skip) whose best is higher than score. */
    static int rankOf(List<Entry> sorted, int score, Entry skip) {
        int rank = 1;
        for (Entry e : sorted) {
            if (e != skip && e.best > score) rank++;
        }
        return rank;
    }
}
