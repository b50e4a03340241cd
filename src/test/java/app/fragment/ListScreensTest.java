/*
 * These Robolectric tests seed PlaylistDb and files in the app's temp folder, then open each list
 * screen of MainActivity the way a user would. They check row counts, paging to the end, the
 * no-internet and server error states, search narrowing, and that tapping a song puts that list
 * into AppState's play queue. The network state and AppState.baseUrl are shared and changed
 * mid-test, so each step restores the online state and the real URL before moving on. The
 * AppTestCase helpers idle(), list(), texts(), search() and tapRow() drive the app between the
 * checks.
 */
package app.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.songs.adapter.BaseListAdapter;
import app.songs.model.Song;

import com.Music.Love.Forever.Song.R;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.zenroro.song.AppTestCase;
import com.zenroro.song.MainActivity;
import com.zenroro.song.MainFrameTest;
import com.zenroro.song.OfflineMusicActivity;
import com.zenroro.song.PlayerService;
import com.zenroro.song.SongByCatActivity;
import com.zenroro.song.SongByMyPlaylistActivity;
import com.zenroro.song.SongByOFFPlaylistActivity;
import com.zenroro.song.SongByOfflineActivity;
import com.zenroro.song.SongByServerPlaylistActivity;
import com.zenroro.song.SongListActivity;
import com.zenroro.utils.AppState;
import com.zenroro.utils.PlaylistDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The list screens of the drawer and the bottom bar, each reached as a user reaches it. */
public class ListScreensTest extends AppTestCase {

    /**
     * Scrolls a list, one row high, up and down to its end, twice a round (some lists hide their
     * loading row only on the scroll after the last page), until no further page comes; no loading
     * row is left; returns its rows.
     */
    private static int scrollToEnd(RecyclerView list) {
        // Every list these tests scroll is expected to use a BaseListAdapter; any other adapter
        // fails here with a ClassCastException.
        BaseListAdapter<?> adapter = (BaseListAdapter<?>) list.getAdapter();
        // n starts at -1 so at least one round runs, and the loop stops after a round leaves the
        // count unchanged. Example: 10 rows, then a page of 2 arrives; round one ends with 12, and
        // round two sees 12 again and stops.
        for (int n = -1; n != adapter.getItemCount(); ) {
            n = adapter.getItemCount();
            for (int row : new int[]{0, n - 1, 0, n - 1}) {
                list.scrollToPosition(row);
                // The list is laid out only one pixel high, so the row at the scroll position is
                // the one laid out; visiting row n-1 lays out the last row, and row 0 moves the
                // list away from it between visits.
                list.layout(0, 0, 1080, 1);
                idle();
            }
        }
        // View type 1 is what this check treats as the loading row; the last row must be some
        // other type.
        assertNotEquals("loading row at the end of " + texts(list), 1, adapter.getItemViewType(adapter.getItemCount() - 1));
        return adapter.getItemCount();
    }

    private static void setOnline() {
        // Makes the shadow ConnectivityManager report a connected Wi-Fi network as the active one.
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Taps the retry of an online screen: its first page comes, and its list reaches its last row,
     * with no network; then the network comes back.
     */
    private static void retryEndOffline(View root, int id) {
        root.findViewById(R.id.btn_empty_try).performClick();
        // The network is cut after the tap but before idle(), and restored only after the scroll
        // to the last row has been laid out and idled.
        setOffline();
        idle();
        RecyclerView list = list(root, id);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // A full-screen layout lays out rows down to the scrolled-to last position.
        list.layout(0, 0, 1080, 1920);
        idle();
        setOnline();
    }

    private static Song song(String id, String title) {
        // Only the id and title vary between test songs; url and images are empty.
        return new Song(id, "1", "Pop", "Nora Vale", "", "", "", title, "3:00", "", "", "", "", "");
    }

    @Test
    public void eachListShowsItsRowsLoadsItsPagesShowsItsErrorsAndNarrowsToItsSearch() throws Exception {
        // Seeds two songs into favourites, online recents and downloads, each with an empty
        // <id>.mp3 in the temp folder, plus two online playlists. This gives the 2-row counts that
        // the four local screens expect in the table below.
        PlaylistDb db = new PlaylistDb(context());
        File folder = new File(Environment.getExternalStorageDirectory(), context().getString(R.string.app_name) + "/temp");
        folder.mkdirs();
        for (Song song : new Song[]{song("1", "Late Train"), song("12", "Blue Room")}) {
            db.addFavorite(song);
            db.addRecent(song, true);
            db.addDownload(song);
            new File(folder, song.getId() + ".mp3").createNewFile();
        }
        db.addPlaylist("Gym", true);
        db.addPlaylist("Road", true);
        // Screens that read the external storage folder need this permission granted in the shadow
        // application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The real base URL is kept so it can be restored after the dead-URL retry.
        String url = AppState.baseUrl, dead = deadUrl();
        // open (bottom-bar tab or drawer item), title, list, rows, a row; search text, the title and list it narrows to, the row left
        Object[][] screens = {
                {2, R.string.categories, R.id.rv_cat, 4, "Pop", "ja", R.string.categories, R.id.rv_cat, "Jazz"},
                {3, R.string.latest, R.id.rv_latest, 12, "First Love", "smoke", R.string.latest, R.id.rv_latest, "Smoke Rings"},
                {R.id.nav_allsongs, R.string.all_songs, R.id.rv_song_by_cat, 12, "Sunrise Walk", "rust", R.string.search, R.id.rv_search_songs, "Rust Belt Love"},
                {R.id.nav_artist, R.string.artist, R.id.rv_cat, 4, "Nora Vale", "ivy", R.string.search_artist, R.id.rv_cat, "Ivy Harbour"},
                {R.id.nav_albums, R.string.albums, R.id.rv_albums, 4, "Morning Light", "blue", R.string.search_albums, R.id.rv_albums, "Blue Rooms"},
                {R.id.nav_playlist, R.string.playlist, R.id.rv_albums, 3, "Workout", "chi", R.string.playlist, R.id.rv_albums, "Chill"},
                {1, R.string.recently_played, R.id.rv_recent, 2, "Blue Room", "late", R.string.recently_played, R.id.rv_recent, "Late Train"},
                {R.id.nav_myplaylist, R.string.myplaylist, R.id.rv_myplaylist, 2, "Gym", "ro", R.string.myplaylist, R.id.rv_myplaylist, "Road"},
                {R.id.nav_favourite, R.string.favourite, R.id.rv_song_by_cat, 2, "Late Train", "blue", R.string.favourite, R.id.rv_song_by_cat, "Blue Room"},
                {R.id.nav_downloads, R.string.downloads, R.id.rv_song_by_cat, 2, "Late Train", "blue", R.string.downloads, R.id.rv_song_by_cat, "Blue Room"}};
        // One MainActivity is reused for every screen, so each pass must leave it on a screen from
        // which the next pass can navigate.
        MainActivity main = startMain();
        for (int i = 0; i < screens.length; i++) {
            Object[] s = screens[i];
            // The first six table entries are the online screens and get the error and retry
            // checks; the last four read only the local store. The table's order therefore
            // matters.
            boolean online = i < 6;
            if (online)
                setOffline();
            int open = (Integer) s[0];
            // Values below 10 are bottom-bar tab indexes, and larger ones are drawer menu ids. For
            // tabs, home is first selected through the drawer, then the bar's current item is
            // changed.
            if (open < 10) {
                main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_home));
                idle();
                ((SpaceNavigationView) main.findViewById(R.id.space)).changeCurrentItem(open);
            } else {
                main.onNavigationItemSelected(main.navigationView.getMenu().findItem(open));
            }
            idle();
            View root = screen(main, (Integer) s[1]);
            if (online) {
                assertTrue(texts(root).contains(main.getString(R.string.err_internet_not_conn)));
                setOnline();
                // With the dead URL, the retry reaches no server and must show the server error;
                // the real URL is put back before the paging check.
                AppState.baseUrl = dead;
                root.findViewById(R.id.btn_empty_try).performClick();
                idle();
                assertTrue(texts(root).contains(main.getString(R.string.err_server)));
                AppState.baseUrl = url;
                retryEndOffline(root, (Integer) s[2]);
            }
            RecyclerView list = list(root, (Integer) s[2]);
            assertTrue(s[4] + " in " + texts(list), texts(list).contains(s[4]));
            // The screen's title is the assertion message, and s[3] is the number of rows expected
            // once every page has loaded.
            assertEquals(main.getString((Integer) s[1]), s[3], scrollToEnd(list));
            search(main, (String) s[5]);
            // The narrowed screen is found by the fragment tag equal to its title. For All songs
            // that is the separate search screen; the other screens narrow their own list.
            Fragment narrowed = main.getSupportFragmentManager().findFragmentByTag(main.getString((Integer) s[6]));
            list = list(narrowed.getView(), (Integer) s[7]);
            // Each search text is chosen to leave exactly one row, checked after paging to the
            // end.
            assertEquals((String) s[5], 1, scrollToEnd(list));
            assertTrue(texts(list).contains(s[8]));
            // the same search once more, on the screen it narrowed to, loads to its end again
            search(main, (String) s[5]);
            assertEquals((String) s[5], 1, scrollToEnd(list(narrowed.getView(), (Integer) s[7])));
            // Back is pressed only when search opened another fragment, as for All songs, so the
            // next pass starts from the main screen.
            if (!narrowed.getView().equals(root))
                main.onBackPressed();
            idle();
        }
    }

    /** The song titles of a list, loaded to its end. */
    private static ArrayList<String> titles(RecyclerView list) {
        // Pages the list to its end first, so every loaded row is a Song and the cast below holds.
        scrollToEnd(list);
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            out.add(((Song) ((BaseListAdapter<?>) list.getAdapter()).getItem(i)).getTitle());
        return out;
    }

    /** Taps the last song of a list: the player gets that song of this list. */
    private void playsLast(RecyclerView list) {
        BaseListAdapter<?> adapter = (BaseListAdapter<?>) list.getAdapter();
        // Taps the last row, then runs the service that the tap started before checking the
        // player.
        tapRow(list, adapter.getItemCount() - 1);
        runStartedService();
        assertTrue(PlayerService.player.isPlaying());
        // The whole list, in shown order, must become the queue, with the position at the tapped
        // last row.
        assertEquals(titles(list), titlesOf(AppState.playQueue));
        assertEquals(adapter.getItemCount() - 1, AppState.playPosition);
    }

    private static ArrayList<String> titlesOf(ArrayList<Song> songs) {
        ArrayList<String> out = new ArrayList<>();
        for (Song song : songs)
            out.add(song.getTitle());
        return out;
    }

    /** The songs screen that from opened last: its title and songs; a tap on the last plays it. */
    private void opensSongs(Activity from, Class<? extends SongListActivity> type, String title, String... songs) {
        // Follows the activity most recently started from `from`, which must be of the given type.
        SongListActivity screen = follow(from, type);
        assertEquals(title, screen.getSupportActionBar().getTitle());
        RecyclerView list = list(screen.findViewById(android.R.id.content), R.id.rv_song_by_cat);
        // With no expected songs, only the empty view's message is checked and nothing is played.
        if (songs.length == 0) {
            assertTrue(texts(screen.findViewById(R.id.fl_empty)).contains(screen.getString(R.string.err_no_songs_found)));
            return;
        }
        assertEquals(Arrays.asList(songs), titles(list));
        playsLast(list);
    }

    @Test
    public void eachItemOpensItsSongsAndASongTapPlays() {
        PlaylistDb db = new PlaylistDb(context());
        // The first online playlist created is at index 0 of the returned list, so its id gets the
        // single song.
        db.addToPlaylist(db.addPlaylist("Gym", true).get(0).getId(), song("2", "Paper Boats"));
        // A second online playlist with no songs, opened below as row 1 to check the empty
        // message.
        db.addPlaylist("Empty", true);
        MainActivity main = startMain();
        ViewPager banners = (ViewPager) screen(main, R.string.home).findViewById(R.id.viewPager_home);
        // The first banner on home opens a category song screen.
        banners.getChildAt(0).performClick();
        opensSongs(main, SongByCatActivity.class, "Summer Hits", "Iron Heart", "Love in Minor", "Late Train");
        ((SpaceNavigationView) main.findViewById(R.id.space)).changeCurrentItem(2);
        idle();
        tapRow(list(screen(main, R.string.categories), R.id.rv_cat), 1);
        opensSongs(main, SongByCatActivity.class, "Rock", "Iron Heart", "Rust Belt Love", "Copper Wire");
        tapRow(list(openDrawer(main, R.id.nav_albums, R.string.albums).getView(), R.id.rv_albums), 1);
        opensSongs(main, SongByCatActivity.class, "Night Roads", "Late Train", "Street Lamps");
        RecyclerView artists = list(openDrawer(main, R.id.nav_artist, R.string.artist).getView(), R.id.rv_cat);
        // The artist is tapped offline so the albums-by-artist screen opens in its error state;
        // retryEndOffline then loads it and pages to its end with the network cut.
        setOffline();
        tapRow(artists, 2);
        setOnline();
        retryEndOffline(screen(main, R.string.albums), R.id.rv_albums);
        RecyclerView byArtist = list(screen(main, R.string.albums), R.id.rv_albums);
        scrollToEnd(byArtist);
        tapRow(byArtist, 0);
        opensSongs(main, SongByCatActivity.class, "Blue Rooms", "Blue Room", "Smoke Rings", "Love in Minor");
        tapRow(list(openDrawer(main, R.id.nav_playlist, R.string.playlist).getView(), R.id.rv_albums), 0);
        opensSongs(main, SongByServerPlaylistActivity.class, "Workout",
                "Iron Heart", "Copper Wire", "Rust Belt Love", "Sunrise Walk", "First Love", "Late Train");
        RecyclerView mine = list(openDrawer(main, R.id.nav_myplaylist, R.string.myplaylist).getView(), R.id.rv_myplaylist);
        tapRow(mine, 0);
        opensSongs(main, SongByMyPlaylistActivity.class, "Gym", "Paper Boats");
        tapRow(mine, 1);
        opensSongs(main, SongByMyPlaylistActivity.class, "Empty");

        // Search starts from home, and the see-all link of the search screen opens the full song
        // search.
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_home));
        idle();
        search(main, "love");
        screen(main, R.string.search).findViewById(R.id.tv_search_songs_all).performClick();
        idle();
        RecyclerView found = list(screen(main, R.string.search_songs), R.id.rv_song_by_cat);
        // Only songs whose titles contain "love" are expected, in the order listed.
        assertEquals(Arrays.asList("Rust Belt Love", "Love in Minor", "First Love"), titles(found));
        playsLast(found);
    }

    @Test
    public void musicLibraryListsDeviceAlbumsArtistsAndPlaylists() {
        // Registers the fake device-song provider under the MediaStore authority, so device
        // queries read the songs it serves.
        Robolectric.setupContentProvider(MainFrameTest.DeviceSongs.class, MediaStore.AUTHORITY);
        Song bus = song("32", "Bus Ride");
        bus.setPath("/sdcard/Music/bus.mp3");
        PlaylistDb db = new PlaylistDb(context());
        // A device playlist (online = false) holding a song with a local path.
        db.addToPlaylist(db.addPlaylist("Car", false).get(0).getId(), bus);
        // An online playlist; the device playlist page must not list it.
        db.addPlaylist("Web", true);
        MainActivity main = startMain();
        ArrayList<View> centre = new ArrayList<>();
        // The bar's centre button is found by its content description and opens the device music
        // library.
        main.findViewById(R.id.space).findViewsWithText(centre, "Centre button", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        centre.get(0).performClick();
        OfflineMusicActivity library = follow(main, OfflineMusicActivity.class);
        ViewPager pages = (ViewPager) library.findViewById(R.id.viewpager_offline_music);
        RecyclerView albums = list(library.findViewById(android.R.id.content), R.id.rv_albums);
        assertEquals(Arrays.asList("Demos", "Roads"), texts(albums));
        tapRow(albums, 1);
        opensSongs(library, SongByOfflineActivity.class, "Roads", "Bus Ride");
        // Opening a device song screen leaves AppState.isOnline false.
        assertFalse(AppState.isOnline);
        pages.setCurrentItem(1);
        idle();
        RecyclerView artists = list(library.findViewById(android.R.id.content), R.id.rv_cat);
        assertEquals(Arrays.asList("Me"), texts(artists));
        tapRow(artists, 0);
        opensSongs(library, SongByOfflineActivity.class, "Me", "Attic Tape", "Bus Ride");
        pages.setCurrentItem(2);
        idle();
        RecyclerView playlists = list(library.findViewById(android.R.id.content), R.id.rv_myplaylist);
        // Only the device playlist appears; "Delete" is other text shown in its row.
        assertEquals(Arrays.asList("Car", "Delete"), texts(playlists));
        tapRow(playlists, 0);
        opensSongs(library, SongByOFFPlaylistActivity.class, "Car", "Bus Ride");
        pages.setCurrentItem(0);
        idle();
        // Returning to the first page must still show the same albums.
        assertEquals(Arrays.asList("Demos", "Roads"), texts(list(library.findViewById(android.R.id.content), R.id.rv_albums)));
    }
}
