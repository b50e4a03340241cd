/*
 * Runs the app's network AsyncTasks one by one, outside their screens, and checks the arguments
 * each hands to its callback. req builds a form body through ItemClickHelper.buildRequest, rec
 * makes a dynamic-proxy callback that stores onResult's arguments in got, and run executes a task,
 * drains the main looper and returns got. What each position of got means depends on the callback
 * kind, and rows compares list positions by title or name. The last tests point AppState.baseUrl
 * at a local HttpServer that answers one fixed body, so later requests in that test go there.
 */
package app.network.task;

import android.app.Dialog;
import android.os.AsyncTask;

import app.songs.callback.AlbumResultCallback;
import app.songs.callback.ArtistResultCallback;
import app.songs.callback.HomeDataCallback;
import app.songs.callback.MessageResultCallback;
import app.songs.callback.MixedSongsCallback;
import app.songs.callback.PlaylistResultCallback;
import app.songs.callback.SongListResultCallback;
import app.songs.callback.SongsResultCallback;
import app.songs.callback.StringsResultCallback;
import app.songs.item.UserItem;
import app.songs.model.Banner;
import app.songs.model.Song;
import app.songs.task.LoginTask;

import com.Music.Love.Forever.Song.R;
import com.sun.net.httpserver.HttpServer;
import com.zenroro.song.AppTestCase;
import com.zenroro.song.MainActivity;
import com.zenroro.song.SettingActivity;
import com.zenroro.utils.AppState;
import com.zenroro.utils.ItemClickHelper;

import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Each task run as its screen runs it, against the API server replacement. */
public class TasksTest extends AppTestCase {

    /**
     * Static, so one HttpServer, bound once to a free loopback port, serves every test in the JVM;
     * reply is volatile because the server's handler thread reads it while the test thread writes
     * it.
     */
    private static HttpServer fixed;
    private static volatile String reply;
    /**
     * Built fresh before each test from a launched SettingActivity; only its buildRequest is used.
     */
    private ItemClickHelper helper;
    /**
     * Arguments of the latest onResult; run clears it first, so a task that never calls onResult
     * leaves null and indexing it throws NullPointerException.
     */
    private Object[] got;

    @Before
    public void createHelper() {
        // Under JUnit 4 the superclass @Before runs first, so AppState is already reset and
        // baseUrl points at the shared server when this activity starts.
        helper = new ItemClickHelper(launch(SettingActivity.class, null));
    }

    /**
     * Fills the buildRequest parameters these tests use and passes "" for the rest and null for
     * the last, so the argument order must match buildRequest's.
     */
    private RequestBody req(String method, int page, String userId, String id, String text, String type, String name, String email, String password) {
        return helper.buildRequest(method, page, userId, id, text, type, name, "", "", "", "", email, password, "", "", "", "", null);
    }

    /**
     * Shortcut for list and search requests, leaving userId, name, email and password empty.
     */
    private RequestBody req(String method, int page, String id, String text, String type) {
        return req(method, page, "", id, text, type, "", "", "");
    }

    /** A callback of the given kind that keeps the arguments of onResult in got. */
    private <T> T rec(Class<T> type) {
        // The proxy implements only the given interface and returns null from every method, which
        // suits void callback methods.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Only onResult is recorded; if a task called it twice, the later arguments would
            // remain.
            if (method.getName().equals("onResult"))
                got = args;
            return null;
        }));
    }

    /**
     * AppTestCase swaps the AsyncTask executor for Runnable::run, so execute() does the background
     * work in line, and idle() then runs the main-looper messages where the callback fires.
     */
    private Object[] run(AsyncTask<String, String, String> task) {
        got = null;
        task.execute();
        idle();
        return got;
    }

    private Object[] songs(String method, int page, String id, String text, String type) {
        return run(new SongListTask(rec(SongsResultCallback.class), req(method, page, id, text, type)));
    }

    /**
     * A Song is named by getTitle and any other item by a reflective getName call, so an item
     * class without a public getName throws NoSuchMethodException.
     */
    private static List<String> names(Object list) throws Exception {
        List<String> names = new ArrayList<>();
        for (Object o : (List<?>) list)
            names.add((String) o.getClass().getMethod(o instanceof Song ? "getTitle" : "getName").invoke(o));
        return names;
    }

    /**
     * Called with no expected strings it asserts an empty list, as the page past the end does.
     */
    private static void rows(Object list, String... expected) throws Exception {
        assertEquals(Arrays.asList(expected), names(list));
    }

    /** The test's own server, answering the given body to every request. */
    private void answer(String body) throws Exception {
        // Created on the first answer call and kept for the whole run; port 0 lets the system pick
        // a free port.
        if (fixed == null) {
            fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            fixed.createContext("/", exchange -> {
                // reply is read per request, so a later answer call changes the body without a
                // restart; the length sent is the UTF-8 byte count, not the character count.
                byte[] bytes = reply.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            fixed.start();
        }
        // Re-pointed on every call because AppTestCase's @Before resets baseUrl to its own server
        // before each test.
        reply = body;
        AppState.baseUrl = "http://127.0.0.1:" + fixed.getAddress().getPort() + "/api.php";
    }

    @Test
    public void homeDeliversBannersAlbumsArtistsAndTrending() throws Exception {
        // got holds a status, then banners, albums, artists and trending songs, in that order.
        run(new HomeDataTask(rec(HomeDataCallback.class), req("home", 0, "", "", "")));
        assertEquals("1", got[0]);
        rows(got[1], "Summer Hits", "Quiet Evenings");
        // Each banner carries its own song list.
        ArrayList<Song> quiet = ((Banner) ((List<?>) got[1]).get(1)).getSongs();
        rows(quiet, "Blue Room", "Smoke Rings", "Paper Boats", "Harbour Song");
        // The image file name contains a space, which is expected to arrive percent-encoded.
        assertTrue(quiet.get(2).getImageSmall().endsWith("/images/cover%20art.png"));
        rows(got[2], "Morning Light", "Night Roads", "Iron and Rust", "Blue Rooms");
        rows(got[3], "Nora Vale", "The Copper Lines", "Milo Sands", "Ivy Harbour");
        rows(got[4], "Iron Heart", "Love in Minor", "Late Train", "Blue Room", "Sunrise Walk");
    }

    @Test
    public void listsComePageByPageUntilAnEmptyPage() throws Exception {
        // Pages hold five rows; the list sits at position 3.
        songs("all_songs", 1, "", "", "");
        assertEquals("1", got[0]);
        rows(got[3], "Sunrise Walk", "Paper Boats", "Late Train", "Street Lamps", "Iron Heart");
        rows(songs("all_songs", 2, "", "", "")[3], "Rust Belt Love", "Copper Wire", "Blue Room", "Smoke Rings", "Love in Minor");
        // A page past the end still reports status "1" with an empty list, so a caller stops on an
        // empty page, not on the status.
        songs("all_songs", 4, "", "", "");
        assertEquals("1", got[0]);
        rows(got[3]);
        rows(songs("latest", 1, "", "", "")[3], "First Love", "Harbour Song", "Love in Minor", "Smoke Rings", "Blue Room");
        rows(run(new CategoryListTask(rec(ArtistResultCallback.class), req("cat_list", 1, "", "", "")))[3], "Pop", "Rock", "Jazz", "Folk");
        rows(run(new AlbumListTask(rec(SongListResultCallback.class), req("album_list", 1, "", "", "")))[3], "Morning Light", "Night Roads", "Iron and Rust", "Blue Rooms");
        rows(run(new ArtistLoader(rec(AlbumResultCallback.class), req("artist_list", 1, "", "", "")))[3], "Nora Vale", "The Copper Lines", "Milo Sands", "Ivy Harbour");
        rows(run(new PlaylistTask(rec(PlaylistResultCallback.class), req("playlist", 1, "", "", "")))[3], "Workout", "Chill", "Road Trip");
    }

    @Test
    public void songsOfOneItemAndAnArtistsAlbums() throws Exception {
        // The id picks which album, category or artist's songs come back.
        rows(songs("album_songs", 1, "1", "", "")[3], "Sunrise Walk", "Paper Boats");
        rows(songs("cat_songs", 1, "3", "", "")[3], "Blue Room", "Smoke Rings", "Love in Minor");
        rows(songs("artist_songs", 1, "4", "", "")[3], "Harbour Song", "First Love");
        // An artist's albums reuse AlbumListTask, with the artist id in the request.
        rows(run(new AlbumListTask(rec(SongListResultCallback.class), req("artist_album_list", 1, "1", "", "")))[3], "Morning Light", "Night Roads");
    }

    @Test
    public void searchFindsEachKindAndOneKindByType() throws Exception {
        // Without a type, SearchTask returns songs, artists and albums at positions 1 to 3; "IN"
        // matches "Late Train" and "The Copper Lines", so matching ignores case.
        run(new SearchTask(rec(MixedSongsCallback.class), req("song_search", 1, "", "IN", "")));
        assertEquals("1", got[0]);
        rows(got[1], "Late Train", "Smoke Rings", "Love in Minor");
        rows(got[2], "The Copper Lines");
        rows(got[3], "Morning Light");
        // A type narrows the search to one kind, read through that kind's own task.
        rows(run(new ArtistLoader(rec(AlbumResultCallback.class), req("song_search", 1, "", "ivy", "artist")))[3], "Ivy Harbour");
        rows(run(new AlbumListTask(rec(SongListResultCallback.class), req("song_search", 1, "", "rooms", "album")))[3], "Blue Rooms");
        rows(songs("song_search", 1, "", "love", "songs")[3], "Rust Belt Love", "Love in Minor", "First Love");
    }

    @Test
    public void accountRequestsAnswerAsTheScreensShow() {
        // Login results come as five strings; on a wrong password the last two are empty.
        run(new LoginTask(rec(StringsResultCallback.class), req("user_login", 0, "", "", "", "", "", "alice@example.com", "alice123")));
        assertEquals(Arrays.asList("1", "1", "Welcome back, Alice Reed", "1", "Alice Reed"), Arrays.asList(got));
        run(new LoginTask(rec(StringsResultCallback.class), req("user_login", 0, "", "", "", "", "", "alice@example.com", "wrong")));
        assertEquals(Arrays.asList("1", "0", "Wrong password", "", ""), Arrays.asList(got));
        run(new LoginTask(rec(StringsResultCallback.class), req("user_login", 0, "", "", "", "", "", "nobody@example.com", "x")));
        assertEquals("0", got[1]);
        // An unknown user id gives "-1" and a known one "1".
        run(new StatusTask(rec(MessageResultCallback.class), req("user_status", 0, "99", "", "", "", "", "", "")));
        assertEquals("-1", got[1]);
        run(new StatusTask(rec(MessageResultCallback.class), req("user_status", 0, "2", "", "", "", "", "", "")));
        assertEquals("1", got[1]);
        run(new StatusTask(rec(MessageResultCallback.class), req("forgot_pass", 0, "", "", "", "", "", "bob@example.com", "")));
        assertEquals("1", got[1]);
        run(new StatusTask(rec(MessageResultCallback.class), req("forgot_pass", 0, "", "", "", "", "", "nobody@example.com", "")));
        assertEquals("0", got[1]);
        // nanoTime makes the email new on each run, so the first registration succeeds however
        // many accounts earlier runs left; the identical second one gets "0".
        String email = "tb" + System.nanoTime() + "@example.com";
        run(new StatusTask(rec(MessageResultCallback.class), req("user_register", 0, "", "", "", "", "Tess", email, "pw1234")));
        assertEquals("1", got[1]);
        run(new StatusTask(rec(MessageResultCallback.class), req("user_register", 0, "", "", "", "", "Tess", email, "pw1234")));
        assertEquals("0", got[1]);
        // The new account can log in at once, and its name comes back at position 4.
        run(new LoginTask(rec(StringsResultCallback.class), req("user_login", 0, "", "", "", "", "", email, "pw1234")));
        assertEquals("Tess", got[4]);
    }

    @Test
    public void replyRules() throws Exception {
        // With five rows to a page, six playlist songs split into five on page 1 and one on page
        // 2.
        rows(songs("playlist_songs", 1, "1", "", "")[3], "Iron Heart", "Copper Wire", "Rust Belt Love", "Sunrise Walk", "First Love");
        rows(songs("playlist_songs", 2, "1", "", "")[3], "Late Train");
        Song paper = ((ArrayList<Song>) songs("album_songs", 1, "1", "", "")[3]).get(1);
        assertTrue(paper.getImageBig().endsWith("/images/cover%20art.png"));
        assertTrue(paper.getImageSmall().endsWith("/images/cover%20art.png"));

        // With a logged-in user whose id the server does not know, the list still arrives but
        // position 1 holds "-1".
        AppState.isLoggedIn = true;
        AppState.currentUser = new UserItem("99", "Ghost", "ghost@example.com", "");
        songs("all_songs", 1, "", "", "");
        assertEquals(Arrays.asList("1", "-1"), Arrays.asList(got[0], got[1]));
        assertEquals(5, ((List<?>) got[3]).size());
        run(new AlbumListTask(rec(SongListResultCallback.class), req("album_list", 1, "", "", "")));
        assertEquals("-1", got[1]);

        // From here requests go to the fixed server; of the two status objects, the tasks report
        // the values of the last one, "1" and "last".
        answer("{\"ONLINE_MP3\":[{\"success\":\"-1\",\"msg\":\"first\"},{\"success\":\"1\",\"msg\":\"last\"}]}");
        songs("all_songs", 1, "", "", "");
        assertEquals(Arrays.asList("1", "1", "last"), Arrays.asList(got).subList(0, 3));
        run(new CategoryListTask(rec(ArtistResultCallback.class), req("cat_list", 1, "", "", "")));
        assertEquals(Arrays.asList("1", "1", "last"), Arrays.asList(got).subList(0, 3));
        // A search reply holding only empty album and artist arrays gives status "0".
        answer("{\"ONLINE_MP3\":{\"search_album\":[],\"search_artist\":[]}}");
        run(new SearchTask(rec(MixedSongsCallback.class), req("song_search", 1, "", "x", "")));
        assertEquals("0", got[0]);
    }

    @Test
    public void unknownUserGetsTheUnauthorisedDialogOnAList() {
        MainActivity main = startMain();
        // The user is set after MainActivity starts, unlike the start-up session check in
        // AccountTest, so the dialog found comes from opening All songs.
        AppState.isLoggedIn = true;
        AppState.currentUser = new UserItem("99", "Ghost", "ghost@example.com", "");
        openDrawer(main, R.id.nav_allsongs, R.string.all_songs);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.error_unauth_access)));
    }
}
