/*
 * These tests tap rows in the song lists and check four AppState fields. playQueue must equal the
 * shown list, playPosition the tapped row, and currentSource the list's tag; queueChanged tells
 * whether the tap replaced the queue. Each test seeds PlaylistDb before starting MainActivity.
 * Further checks cover narrowed and later-changed lists, search results, and how sticky Album
 * events on the bus refresh a list and move the All songs loading row.
 */
package app.fragment;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.songs.adapter.BaseListAdapter;
import app.songs.model.Album;
import app.songs.model.Song;

import com.Music.Love.Forever.Song.R;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.zenroro.song.AppTestCase;
import com.zenroro.song.MainActivity;
import com.zenroro.utils.AppState;
import com.zenroro.utils.BusProvider;
import com.zenroro.utils.PlaylistDb;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The play-queue rule of the song lists, their song events and the loading row of All songs. */
public class QueueRulesTest extends AppTestCase {

    private static Song song(String id) {
        return new Song(id, "1", "Pop", "Artist", "http://x/" + id + ".mp3", "", "", "Song " + id,
                "3:00", "", "0", "0", "0", "0");
    }

    private static ArrayList<String> ids(List<Song> songs) {
        ArrayList<String> out = new ArrayList<>();
        for (Song song : songs)
            out.add(song == null ? null : song.getId());
        return out;
    }

    private static ArrayList<String> shown(RecyclerView list) {
        ArrayList<Song> songs = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            songs.add((Song) ((BaseListAdapter<?>) list.getAdapter()).getItem(i));
        return ids(songs);
    }

    /** Taps a row and checks the queue holds the list, at the row, from source; changed tells if replaced. */
    private static void tap(RecyclerView list, int row, String source, boolean changed) {
        // Cleared first so the assertion below sees only what this tap did.
        AppState.queueChanged = false;
        tapRow(list, row);
        // The queue must match the shown rows exactly, in order.
        assertEquals(shown(list), ids(AppState.playQueue));
        assertEquals(row, AppState.playPosition);
        assertEquals(source, AppState.currentSource);
        assertEquals(changed, AppState.queueChanged);
    }

    private static void tab(MainActivity main, int index) {
        ((SpaceNavigationView) main.findViewById(R.id.space)).changeCurrentItem(index);
        idle();
    }

    /**
     * Each id is added separately, so the recent list reads newest first: adding 2, 4, 9 shows 9,
     * 4, 2.
     */
    private void addRecent(String... ids) {
        for (String id : ids)
            new PlaylistDb(context()).addRecent(song(id), true);
    }

    @Test
    public void homeTrendingAndRecentEachKeepTheirQueue() {
        addRecent("2", "4", "9");
        MainActivity main = startMain();
        View home = screen(main, R.string.home);
        RecyclerView trending = list(home, R.id.rv_home_songs), recent = list(home, R.id.rv_home_recent);
        // The first tap on a list replaces the queue, and a second tap on the same list keeps it.
        // Switching to the other list replaces it, and so does switching back.
        tap(trending, 1, "trend", true);
        tap(trending, 3, "trend", false);
        tap(recent, 0, "recent", true);
        tap(recent, 2, "recent", false);
        tap(trending, 0, "trend", true);
    }

    @Test
    public void eachSongListReplacesTheQueueOfAnother() {
        addRecent("2", "4", "9");
        PlaylistDb db = new PlaylistDb(context());
        db.addFavorite(song("7"));
        db.addFavorite(song("11"));
        File temp = new File(Environment.getExternalStorageDirectory(), context().getString(R.string.app_name) + "/temp");
        temp.mkdirs();
        for (String id : new String[]{"6", "8"}) {
            db.addDownload(song(id));
            new File(temp, id + ".mp3").mkdir();
        }
        shadowOf((Application) context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        tab(main, 3);
        RecyclerView latest = list(screen(main, R.string.latest), R.id.rv_latest);
        tap(latest, 1, "lat", true);
        tap(latest, 0, "lat", false);
        tab(main, 1);
        RecyclerView recent = list(screen(main, R.string.recently_played), R.id.rv_recent);
        tap(recent, 1, "recent", true);
        tap(recent, 0, "recent", false);
        int[][] drawer = {{R.id.nav_allsongs, R.string.all_songs}, {R.id.nav_favourite, R.string.favourite},
                {R.id.nav_downloads, R.string.downloads}};
        // Source tags pair by index with the drawer entries above.
        String[] sources = {"all", "fav", "download"};
        for (int i = 0; i < drawer.length; i++) {
            RecyclerView songs = list(openDrawer(main, drawer[i][0], drawer[i][1]).getView(), R.id.rv_song_by_cat);
            tap(songs, 1, sources[i], true);
            tap(songs, 0, sources[i], false);
        }
    }

    /** Narrows a list to the title of its last song and taps it: the player gets that song. */
    private static void playsNarrowedLast(MainActivity main, RecyclerView list) {
        // The last row's song is taken before searching, since the search narrows the same list.
        Song last = (Song) ((BaseListAdapter<?>) list.getAdapter()).getItem(list.getAdapter().getItemCount() - 1);
        search(main, last.getTitle());
        tapRow(list, 0);
        // The song at playPosition is compared instead of the position, because row 0 of the
        // narrowed list is not row 0 of the full queue.
        assertEquals(last.getId(), AppState.playQueue.get(AppState.playPosition).getId());
    }

    @Test
    public void aNarrowedOrChangedListPlaysTheTappedSong() {
        addRecent("2", "4");
        PlaylistDb db = new PlaylistDb(context());
        db.addFavorite(song("7"));
        db.addFavorite(song("11"));
        File temp = new File(Environment.getExternalStorageDirectory(), context().getString(R.string.app_name) + "/temp");
        temp.mkdirs();
        db.addDownload(song("6"));
        new File(temp, "6.mp3").mkdir();
        db.addDownload(song("8"));
        shadowOf((Application) context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        tab(main, 3);
        playsNarrowedLast(main, list(screen(main, R.string.latest), R.id.rv_latest));
        // each local list plays once, changes in the store, and is opened again
        tab(main, 1);
        // A first tap makes recent the current queue before the store changes. Adding 9 and
        // reopening the tab gives 9, 4, 2, so the narrowed last song is Song 2.
        tapRow(list(screen(main, R.string.recently_played), R.id.rv_recent), 0);
        addRecent("9");
        tab(main, 0);
        tab(main, 1);
        playsNarrowedLast(main, list(screen(main, R.string.recently_played), R.id.rv_recent));
        tapRow(list(openDrawer(main, R.id.nav_favourite, R.string.favourite).getView(), R.id.rv_song_by_cat), 0);
        // A favourite is added while favourites is the queue; reopening the drawer screen must
        // show it.
        db.addFavorite(song("3"));
        playsNarrowedLast(main, list(openDrawer(main, R.id.nav_favourite, R.string.favourite).getView(), R.id.rv_song_by_cat));
        tapRow(list(openDrawer(main, R.id.nav_downloads, R.string.downloads).getView(), R.id.rv_song_by_cat), 0);
        // The file for song 8 is made only after the first tap, so the reopened downloads screen
        // differs from the one that filled the queue.
        new File(temp, "8.mp3").mkdir();
        playsNarrowedLast(main, list(openDrawer(main, R.id.nav_downloads, R.string.downloads).getView(), R.id.rv_song_by_cat));
    }

    @Test
    public void searchResultsAlwaysReplaceTheQueue() {
        MainActivity main = startMain();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.home));
        RecyclerView trending = list(home.getView(), R.id.rv_home_songs);
        tap(trending, 1, "trend", true);
        // Submits the query straight to home's listener instead of going through the search view.
        home.queryListener.onQueryTextSubmit("love");
        idle();
        RecyclerView found = list(screen(main, R.string.search), R.id.rv_search_songs);
        tap(found, 0, "search", true);
        // On search results, every tap replaces the queue, even a second tap on the same list.
        tap(found, 2, "search", true);
        main.onBackPressed();
        idle();
        tap(trending, 0, "trend", true);
    }

    @Test
    public void songEventsRefreshEachListOnceAndTheLoadingRowGoesAtTheEnd() {
        MainActivity main = startMain();
        // a song started before a list screen opens: the screen takes the event before its rows come
        BusProvider.getBus().postSticky(new Album("1", "Morning Light", "", ""));
        tab(main, 1);
        assertNull(BusProvider.getBus().getStickyEvent(Album.class));
        final int[] refreshes = {0};
        list(screen(main, R.string.recently_played), R.id.rv_recent).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        BusProvider.getBus().postSticky(new Album("1", "Morning Light", "", ""));
        idle();
        // A single posted event must cause exactly one full refresh and must not stay sticky.
        assertEquals(1, refreshes[0]);
        assertNull(BusProvider.getBus().getStickyEvent(Album.class));

        tab(main, 0);
        BusProvider.getBus().postSticky(new Album("1", "Morning Light", "", ""));
        View all = openDrawer(main, R.id.nav_allsongs, R.string.all_songs).getView();
        assertNull(BusProvider.getBus().getStickyEvent(Album.class));
        final RecyclerView songs = (RecyclerView) all.findViewById(R.id.rv_song_by_cat);
        final ArrayList<String> events = new ArrayList<>();
        songs.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                events.add("insert " + start + " " + count + " " + ((BaseListAdapter<?>) songs.getAdapter()).getItem(start));
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                events.add("remove " + start + " " + count);
            }

            @Override
            public void onChanged() {
                events.add("changed");
            }
        });
        list(all, R.id.rv_song_by_cat);
        idle();
        // Expected order: a null loading row is inserted after the first five songs, then it is
        // removed, then one full refresh follows.
        assertEquals(Arrays.asList("insert 5 1 null", "remove 5 1", "changed"), events);
    }
}
