/*
 * Stands in for the app's remote API server (api.php), which cannot be had. A small HTTP server on
 * the JDK's com.sun.net.httpserver: it answers every API method the app sends (POST form, reply
 * {"ONLINE_MP3": ...}) by computing it from the request and stubs/apistub/data.json (read relative
 * to the working directory), and serves the addresses it hands out: /images/<name> (the one
 * placeholder picture stubs/apistub/cover.png) and /mp3/<id>.mp3 (a half-second tone made in
 * memory). Registered users live only as long as the server.
 *   ApiServer server = ApiServer.start(0); AppState.baseUrl = server.url(); ... server.stop();
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiServer implements HttpHandler {

    private static final int PAGE_SIZE = 5;

    private HttpServer server;
    private JSONObject data;
    private String base;

    /** Starts on the given port of 127.0.0.1 (0 = any free port). */
    public static ApiServer start(int port) {
        try {
            ApiServer api = new ApiServer();
            api.data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/apistub/data.json")), "UTF-8"));
            api.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            api.server.createContext("/", api);
            api.server.start();
            api.base = "http://127.0.0.1:" + api.server.getAddress().getPort() + "/";
            return api;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String url() {
        return base + "api.php";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type;
        if (path.startsWith("/images/")) {
            body = Files.readAllBytes(Paths.get("stubs/apistub/cover.png"));
            type = "image/png";
        } else if (path.startsWith("/mp3/")) {
            body = sound();
            type = "audio/wav";
        } else {
            try {
                Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
                body = new JSONObject().put("ONLINE_MP3", answer(form)).toString().getBytes("UTF-8");
            } catch (Exception e) {
                throw new IOException(e);
            }
            type = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Object answer(Map<String, String> form) throws Exception {
        String method = field(form, "method");
        String id = field(form, "id");
        String userId = field(form, "user_id");
        int page = Math.max(1, Integer.parseInt(form.containsKey("page") ? form.get("page") : "1"));
        switch (method) {
            case "home":
                return home();
            case "all_songs":
                return page(items("songs", all("songs")), page, userId);
            case "latest":
                List<JSONObject> latest = all("songs");
                Collections.reverse(latest);
                return page(items("songs", latest), page, userId);
            case "cat_list":
                return page(items("categories", all("categories")), page, userId);
            case "album_list":
                return page(items("albums", all("albums")), page, userId);
            case "artist_list":
                return page(items("artists", all("artists")), page, userId);
            case "playlist":
                return page(items("playlists", all("playlists")), page, userId);
            case "cat_songs":
                return page(items("songs", where("songs", "cat_id", id)), page, userId);
            case "album_songs":
                return page(items("songs", where("songs", "album_id", id)), page, userId);
            case "artist_songs":
                return page(items("songs", where("songs", "artist_id", id)), page, userId);
            case "artist_album_list":
                return page(items("albums", where("albums", "artist_id", id)), page, userId);
            case "playlist_songs":
                return playlistSongs(id, page, userId);
            case "song_search":
                return search(field(form, "search_text"), field(form, "search_type"), page, userId);
            case "user_login":
                return login(field(form, "email"), field(form, "password"));
            case "user_register":
                return register(form);
            case "forgot_pass":
                if (find("users", "email", field(form, "email")) == null)
                    return status("0", "No account found for " + field(form, "email"));
                return status("1", "A new password has been sent to " + field(form, "email"));
            case "user_status":
                if (unknownUser(userId))
                    return status("-1", "This account no longer exists, please log in again");
                return status("1", "Active");
            case "user_profile":
                return profile(userId);
            case "song_suggest":
                if (field(form, "song_title").isEmpty())
                    return status("0", "Please name the song");
                return status("1", "Thank you, your suggestion \"" + field(form, "song_title") + "\" was received");
        }
        return status("0", "Unknown method: " + method);
    }

    /** One page of the items; a user id the server does not hold adds a "-1" status entry. */
    private JSONArray page(List<JSONObject> items, int page, String userId) throws Exception {
        JSONArray array = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < items.size() && i < page * PAGE_SIZE; i++)
            array.put(items.get(i));
        if (unknownUser(userId))
            array.put(entry("-1", "Unauthorised access: this account no longer exists"));
        return array;
    }

    /** Banners with their songs, the first page of albums and artists, the most played songs. */
    private JSONObject home() throws Exception {
        JSONArray banners = new JSONArray();
        for (JSONObject b : all("banners")) {
            banners.put(new JSONObject()
                    .put("bid", b.getString("id"))
                    .put("banner_name", b.getString("name"))
                    .put("banner_image", image(b))
                    .put("songs_list", new JSONArray(items("songs", byIds(b.getJSONArray("songs"))))));
        }
        List<JSONObject> trending = all("songs");
        Collections.sort(trending, (a, b) -> Integer.parseInt(b.optString("views")) - Integer.parseInt(a.optString("views")));
        return new JSONObject()
                .put("banners", banners)
                .put("albums", page(items("albums", all("albums")), 1, ""))
                .put("artists", page(items("artists", all("artists")), 1, ""))
                .put("trending_songs", page(items("songs", trending), 1, ""));
    }

    /** The playlist wrapped with its songs under "songs_list". */
    private JSONArray playlistSongs(String id, int page, String userId) throws Exception {
        JSONObject p = find("playlists", "id", id);
        if (p == null)
            return page(new ArrayList<JSONObject>(), page, userId);
        return new JSONArray().put(new JSONObject()
                .put("pid", id)
                .put("playlist_name", p.getString("name"))
                .put("songs_list", page(items("songs", byIds(p.getJSONArray("songs"))), page, userId)));
    }

    /** The app sends spaces as %20; the name or title must contain the text, any case. */
    private Object search(String text, String type, int page, String userId) throws Exception {
        text = text.replace("%20", " ").toLowerCase();
        if (type.isEmpty()) {
            return new JSONObject()
                    .put("search_album", page(items("albums", matching("albums", text)), page, ""))
                    .put("search_artist", page(items("artists", matching("artists", text)), page, ""))
                    .put("search_songs", page(items("songs", matching("songs", text)), page, ""));
        }
        String kind = type.equals("artist") ? "artists" : type.equals("album") ? "albums" : "songs";
        return page(items(kind, matching(kind, text)), page, userId);
    }

    private JSONArray login(String email, String password) throws Exception {
        JSONObject user = find("users", "email", email);
        if (user == null)
            return status("0", "No account found for " + email);
        if (!user.getString("password").equals(password))
            return status("0", "Wrong password");
        return new JSONArray().put(entry("1", "Welcome back, " + user.getString("name"))
                .put("user_id", user.getString("id"))
                .put("name", user.getString("name")));
    }

    private JSONArray register(Map<String, String> form) throws Exception {
        if (find("users", "email", field(form, "email")) != null)
            return status("0", "This email is already registered");
        data.getJSONArray("users").put(new JSONObject()
                .put("id", String.valueOf(all("users").size() + 1))
                .put("name", field(form, "name"))
                .put("email", field(form, "email"))
                .put("password", field(form, "password"))
                .put("phone", field(form, "phone")));
        return status("1", "Registered, you can log in now");
    }

    private JSONArray profile(String userId) throws Exception {
        JSONObject user = find("users", "id", userId);
        if (user == null)
            return status("-1", "Unauthorised access: this account no longer exists");
        return new JSONArray().put(entry("1", "Profile of " + user.getString("name"))
                .put("user_id", user.getString("id"))
                .put("name", user.getString("name"))
                .put("email", user.getString("email"))
                .put("phone", user.getString("phone")));
    }

    /** A data entry in the API's keys for its kind. */
    private JSONObject item(String kind, JSONObject o) throws Exception {
        String id = o.getString("id");
        String name = o.getString("name");
        String image = image(o);
        switch (kind) {
            case "songs":
                return new JSONObject()
                        .put("id", id)
                        .put("cat_id", o.getString("cat_id"))
                        .put("category_name", find("categories", "id", o.getString("cat_id")).getString("name"))
                        .put("mp3_artist", find("artists", "id", o.getString("artist_id")).getString("name"))
                        .put("mp3_title", name)
                        .put("mp3_url", base + "mp3/" + id + ".mp3")
                        .put("mp3_description", o.getString("description"))
                        .put("mp3_duration", o.getString("duration"))
                        .put("mp3_thumbnail_b", image)
                        .put("mp3_thumbnail_s", image)
                        .put("total_rate", o.getString("rate_total"))
                        .put("rate_avg", o.getString("rate_avg"))
                        .put("total_views", o.getString("views"))
                        .put("total_download", o.getString("downloads"));
            case "albums":
                return new JSONObject().put("aid", id).put("album_name", name).put("album_image", image).put("album_image_thumb", image);
            case "artists":
                return new JSONObject().put("id", id).put("artist_name", name).put("artist_image", image).put("artist_image_thumb", image);
            case "categories":
                return new JSONObject().put("cid", id).put("category_name", name).put("category_image", image).put("category_image_thumb", image);
            default:
                return new JSONObject().put("pid", id).put("playlist_name", name).put("playlist_image", image).put("playlist_image_thumb", image);
        }
    }

    private List<JSONObject> items(String kind, List<JSONObject> list) throws Exception {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject o : list)
            items.add(item(kind, o));
        return items;
    }

    private String image(JSONObject o) throws Exception {
        return base + "images/" + o.getString("image");
    }

    private List<JSONObject> all(String list) throws Exception {
        JSONArray array = data.getJSONArray(list);
        List<JSONObject> all = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            all.add(array.getJSONObject(i));
        return all;
    }

    private List<JSONObject> where(String list, String key, String value) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : all(list))
            if (o.getString(key).equals(value))
                found.add(o);
        return found;
    }

    private JSONObject find(String list, String key, String value) throws Exception {
        List<JSONObject> found = where(list, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private List<JSONObject> matching(String list, String text) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : all(list))
            if (o.getString("name").toLowerCase().contains(text))
                found.add(o);
        return found;
    }

    private List<JSONObject> byIds(JSONArray ids) throws Exception {
        List<JSONObject> songs = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++)
            songs.add(find("songs", "id", ids.getString(i)));
        return songs;
    }

    private boolean unknownUser(String userId) throws Exception {
        return !userId.isEmpty() && find("users", "id", userId) == null;
    }

    private JSONObject entry(String success, String msg) throws Exception {
        return new JSONObject().put("success", success).put("msg", msg);
    }

    private JSONArray status(String success, String msg) throws Exception {
        return new JSONArray().put(entry(success, msg));
    }

    private static String field(Map<String, String> form, String key) {
        return form.containsKey(key) ? form.get(key) : "";
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    /** Half a second of a 440 Hz tone as a 16-bit mono WAV. */
    private static byte[] sound() {
        int rate = 8000;
        int samples = rate / 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        wav.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++)
            wav.putShort((short) (Math.sin(2 * Math.PI * 440 * i / rate) * 8000));
        return wav.array();
    }
}
