/*
 * STAND-IN for the feed API and the player SDK's video service, which cannot be reached from
 * here. A small local HTTP/1.1 server on 127.0.0.1 that answers from one data file,
 * stubs/data/feed.json, by real lookups, and serves the media, subtitle and image files beside it.
 * It is not the production service: it knows only what the app and the player library ask.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** The settings that point the app and the player library at a server. */
    public static final String FEED_PROPERTY = "com.garrobex.feed.baseUrl";
    public static final String PLAYER_PROPERTY = "com.garrobex.player.serviceUrl";

    private static StandInServer running;

    private final ServerSocket server;
    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "stand-in server");
        thread.setDaemon(true);
        return thread;
    });
    private final JSONObject data;
    private final String base;

    private StandInServer() throws IOException, JSONException {
        data = new JSONObject(new String(resource("feed.json"), StandardCharsets.UTF_8));
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        base = "http://127.0.0.1:" + server.getLocalPort();
        workers.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    workers.execute(() -> serve(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /**
     * Starts the server once per class loader and points both settings at it.
     */
    public static synchronized StandInServer start() throws IOException, JSONException {
        if (running == null) {
            running = new StandInServer();
            System.setProperty(FEED_PROPERTY, running.base);
            System.setProperty(PLAYER_PROPERTY, running.base);
        }
        return running;
    }

    public String baseUrl() {
        return base;
    }

    /**
     * One request a connection. The request target is taken as it comes: the app sends its search
     * term in raw double quotes, which a strict URI parser would refuse.
     */
    private void serve(Socket client) {
        try (Socket socket = client) {
            InputStream in = socket.getInputStream();
            String[] requestLine = readLine(in).split(" ");
            int contentLength = 0;
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                    contentLength = Integer.parseInt(header.substring(15).trim());
                }
            }
            byte[] body = in.readNBytes(contentLength);
            Exchange exchange = new Exchange(requestLine[0], requestLine[1], body, socket.getOutputStream());
            handle(exchange);
        } catch (IOException | RuntimeException e) {
            // The client went away; nothing to answer.
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private void handle(Exchange exchange) throws IOException {
        try {
            String path = exchange.path;
            String[] parts = path.substring(1).split("/");
            if (path.startsWith("/media/")) {
                byte[] body = resource("media/" + parts[1]);
                send(exchange, body == null ? 404 : 200, contentType(parts[1]), body);
            } else if (path.equals("/v1.0/app/videos/aolon/search")) {
                answer(exchange, new JSONObject().put("videos", search(exchange.query("term"))));
            } else if (path.equals("/v1.0/app/templates/pages") || path.equals("/v1.0/app/pages")) {
                JSONArray pages = new JSONArray();
                for (int i = 0; i < data.getJSONArray("pages").length(); i++) {
                    JSONObject page = data.getJSONArray("pages").getJSONObject(i);
                    pages.put(new JSONObject().put("id", page.getString("id")).put("name", page.getString("name")));
                }
                answer(exchange, new JSONObject().put("pages", pages));
            } else if (path.startsWith("/v1.0/app/pages/") && parts.length == 4) {
                answer(exchange, page(parts[3]));
            } else if (path.startsWith("/v1.0/app/playlists/") && parts.length == 4) {
                answer(exchange, playlist(parts[3]));
            } else if (path.startsWith("/v1.0/app/shows/") && parts.length == 4) {
                answer(exchange, show(parts[3], true));
            } else if (path.startsWith("/v1.0/app/videos/") && parts.length == 4) {
                answer(exchange, video(parts[3]));
            } else if (path.equals("/v1.0/app/history") && exchange.method.equals("POST")) {
                // Accepted and echoed; the stand-in keeps no watch history.
                answer(exchange, new JSONObject(new String(exchange.body, StandardCharsets.UTF_8)));
            } else if (path.startsWith("/v1/videos/") && parts.length == 3) {
                send(exchange, 200, "application/json", playerVideo(parts[2]));
            } else {
                send(exchange, 404, "text/plain", bytes("no such resource: " + path));
            }
        } catch (NotFound e) {
            send(exchange, 404, "text/plain", bytes(e.getMessage()));
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "text/plain", bytes(String.valueOf(e)));
        }
    }

    private JSONArray search(String term) throws JSONException {
        // The app sends the term in double quotes: term="ocean waves".
        String needle = term == null ? "" : term.replace("\"", "").trim().toLowerCase(Locale.ROOT);
        JSONArray found = new JSONArray();
        JSONObject videos = data.getJSONObject("videos");
        for (Iterator<String> ids = videos.keys(); ids.hasNext(); ) {
            String id = ids.next();
            if (!needle.isEmpty() && videos.getJSONObject(id).getString("title").toLowerCase(Locale.ROOT).contains(needle)) {
                found.put(video(id));
            }
        }
        return found;
    }

    private JSONObject page(String id) throws JSONException {
        JSONArray pages = data.getJSONArray("pages");
        for (int i = 0; i < pages.length(); i++) {
            JSONObject page = pages.getJSONObject(i);
            if (page.getString("id").equals(id)) {
                return new JSONObject().put("id", id).put("name", page.getString("name"))
                        .put("playlists", playlists(page.getJSONArray("playlists")));
            }
        }
        throw new NotFound("page " + id);
    }

    private JSONArray playlists(JSONArray ids) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            result.put(playlist(ids.getString(i)));
        }
        return result;
    }

    private JSONObject playlist(String id) throws JSONException {
        JSONObject source = lookup("playlists", id);
        JSONObject playlist = new JSONObject().put("id", id).put("name", source.getString("name"))
                .put("playlistType", source.optString("playlistType", "NORMAL"))
                .put("seasonNumber", source.optInt("seasonNumber"));
        JSONArray items = new JSONArray();
        JSONArray ids = source.getJSONArray("items");
        for (int i = 0; i < ids.length(); i++) {
            String itemId = ids.getString(i);
            items.put(data.getJSONObject("shows").has(itemId) ? show(itemId, false) : video(itemId));
        }
        return playlist.put("items", items);
    }

    private JSONObject video(String id) throws JSONException {
        JSONObject source = lookup("videos", id);
        return new JSONObject().put("id", id).put("itemType", "VIDEO")
                .put("title", source.getString("title"))
                .put("studioName", source.optString("studioName"))
                .put("duration", source.optInt("duration"))
                .put("description", source.optString("description"))
                .put("episode", source.optInt("episode"))
                .put("shareUrl", base + "/share/" + id)
                .put("thumbnails", thumbnails(source.getString("thumbnail")));
    }

    private JSONObject show(String id, boolean withPlaylists) throws JSONException {
        JSONObject source = lookup("shows", id);
        JSONObject show = new JSONObject().put("id", id).put("itemType", "SHOW")
                .put("name", source.getString("name"))
                .put("producer", source.optString("producer"))
                .put("year", source.optInt("year"))
                .put("description", source.optString("description"))
                .put("thumbnails", thumbnails(source.getString("thumbnail")));
        return withPlaylists ? show.put("playlists", playlists(source.getJSONArray("playlists"))) : show;
    }

    /** What the player SDK's video service answers for an id. */
    private byte[] playerVideo(String id) throws JSONException {
        JSONObject source = lookup("videos", id);
        JSONObject video = new JSONObject().put("id", id).put("title", source.getString("title"))
                .put("streamUrl", base + "/media/" + source.getString("media"))
                .put("thumbnailUrl", base + "/media/" + source.getString("thumbnail"))
                .put("geometry", source.optString("geometry", "FLAT"));
        if (source.has("subtitles")) {
            video.put("subtitlesUrl", base + "/media/" + source.getString("subtitles"));
        }
        return bytes(video.toString());
    }

    private JSONObject thumbnails(String file) throws JSONException {
        String url = base + "/media/" + file;
        // One dark backdrop serves as every item's background image.
        return new JSONObject().put("450x254", url).put("original", url).put("1920x1080", base + "/media/backdrop.png");
    }

    private JSONObject lookup(String table, String id) throws JSONException {
        JSONObject rows = data.getJSONObject(table);
        if (!rows.has(id)) {
            throw new NotFound(table + " " + id);
        }
        return rows.getJSONObject(id);
    }

    private void answer(Exchange exchange, JSONObject payload) throws IOException, JSONException {
        JSONObject body = new JSONObject().put("response", new JSONObject().put("data", payload));
        send(exchange, 200, "application/json", bytes(body.toString()));
    }

    private static void send(Exchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (body == null) {
            body = bytes("not found");
        }
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : status == 404 ? " Not Found" : " Error")
                + "\r\nContent-Type: " + contentType + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        exchange.out.write(bytes(head));
        exchange.out.write(body);
        exchange.out.flush();
    }

    /** A request, and where its answer goes. */
    private static final class Exchange {
        final String method;
        final String path;
        final String rawQuery;
        final byte[] body;
        final OutputStream out;

        Exchange(String method, String target, byte[] body, OutputStream out) {
            int question = target.indexOf('?');
            this.method = method;
            this.path = question < 0 ? target : target.substring(0, question);
            this.rawQuery = question < 0 ? null : target.substring(question + 1);
            this.body = body;
            this.out = out;
        }

        String query(String name) {
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && pair.substring(0, eq).equals(name)) {
                        return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                    }
                }
            }
            return null;
        }
    }

    private static String contentType(String file) {
        if (file.endsWith(".png")) {
            return "image/png";
        } else if (file.endsWith(".mp4")) {
            return "video/mp4";
        } else if (file.endsWith(".m3u8")) {
            return "application/vnd.apple.mpegurl";
        } else if (file.endsWith(".vtt")) {
            return "text/vtt";
        }
        return "application/octet-stream";
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/stubdata/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static final class NotFound extends RuntimeException {
        NotFound(String what) {
            super("not found: " + what);
        }
    }
}
