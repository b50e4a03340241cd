/*
 * Drives the app's main screen end to end under Robolectric: skipping login, a failing then
 * retried home load, playback through the queue, favourites, playlists, downloads, the exit dialog
 * and offline start from device songs. The tests share static state with the app:
 * AppState.baseUrl, AppState.isOnline and AppState.playQueue, and PlayerService.player. Clicks
 * that start the player service need runStartedService() before playback is checked. Clicks that
 * wait on the server need idle() before the screen is read. The nested provider stands in for
 * MediaStore so that offline start has device songs to queue.
 */
package com.zenroro.song;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.fragment.DashboardFragment;

import com.Music.Love.Forever.Song.R;
import com.zenroro.utils.AppState;
import com.zenroro.utils.PlaylistDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainFrameTest extends AppTestCase {

    /**
     * Reads the title shown in the player panel, which the tests use to tell which queue entry is
     * current.
     */
    private static String panelTitle(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_player_title)).getText().toString();
    }

    @Test
    public void skipOpensMainWithDrawerAndDashboard() {
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.button_skip).performClick();
        MainActivity main = follow(login, MainActivity.class);
        // After Skip the drawer must offer the online all-songs entry, and the dashboard fragment
        // must be registered under the dashboard string as its tag.
        assertTrue(main.navigationView.getMenu().findItem(R.id.nav_allsongs).isVisible());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.dashboard)) instanceof DashboardFragment);
        assertEquals("Home", main.getSupportActionBar().getTitle());
    }

    @Test
    public void unreachableServerShowsItsErrorOnHomeAndRetryLoadsHome() throws Exception {
        // Keeps the working address so that it can be put back before the retry; the home load
        // before that goes to an address that cannot answer.
        String url = AppState.baseUrl;
        AppState.baseUrl = deadUrl();
        MainActivity main = startMain();
        View home = screen(main, R.string.home);
        assertTrue(texts(home).contains(main.getString(R.string.err_server)));
        // Restored before the click, so the retry reaches the working server and replaces the
        // error with the home data.
        AppState.baseUrl = url;
        home.findViewById(R.id.btn_empty_try).performClick();
        // Lets the retried request's reply reach the main thread before the texts are read.
        idle();
        assertTrue(texts(home).contains("Iron Heart"));
        assertFalse(texts(home).contains(main.getString(R.string.err_server)));
    }

    @Test
    public void tappedSongPlaysAndPanelMovesThroughQueue() {
        MainActivity main = startMain();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.home));
        // Row index 1 is the second home song; the panel title checks below show the queue order
        // around it: Love in Minor, then Late Train after next, and back after previous.
        tapRow(list(home.getView(), R.id.rv_home_songs), 1);
        // Runs the service that the tap started; until then PlayerService.player does not reflect
        // the tap.
        runStartedService();
        assertTrue(PlayerService.player.isPlaying());
        assertEquals("Love in Minor", panelTitle(main));
        main.findViewById(R.id.btn_player_next).performClick();
        runStartedService();
        assertEquals("Late Train", panelTitle(main));
        main.findViewById(R.id.btn_player_previous).performClick();
        runStartedService();
        assertEquals("Love in Minor", panelTitle(main));
        assertTrue(PlayerService.player.isPlaying());
    }

    @Test
    public void favouritePlaylistAndDownloadReachTheirScreens() {
        MainActivity main = startMain();
        // Before any tap, the panel shows Iron Heart as the current song.
        assertEquals("Iron Heart", panelTitle(main));
        main.findViewById(R.id.btn_player_favourite).performClick();
        // The same button toggles, and its text flips to Unfavourite once the song is stored.
        assertEquals("Unfavourite", ((TextView) main.findViewById(R.id.btn_player_favourite)).getText().toString());
        Fragment favourites = openDrawer(main, R.id.nav_favourite, R.string.favourite);
        assertTrue(texts(list(favourites.getView(), R.id.rv_song_by_cat)).contains("Iron Heart"));

        // One device playlist (false) and one online playlist (true); the picker lists only one
        // entry, so only one kind is offered for this song.
        new PlaylistDb(main).addPlaylist("Device mix", false);
        new PlaylistDb(main).addPlaylist("Road", true);
        main.findViewById(R.id.btn_player_add_playlist).performClick();
        ListView choices = (ListView) main.dialog.findViewById(R.id.lv_select_playlist);
        assertEquals(1, choices.getCount());
        // Index 0 picks the only entry, Road; the song is added and the dialog closes, and the
        // Road screen below confirms it.
        choices.performItemClick(null, 0, 0);
        assertFalse(main.dialog.isShowing());
        Fragment playlists = openDrawer(main, R.id.nav_myplaylist, R.string.myplaylist);
        tapRow(list(playlists.getView(), R.id.rv_myplaylist), 0);
        SongByMyPlaylistActivity road = follow(main, SongByMyPlaylistActivity.class);
        assertTrue(texts(list(road.findViewById(android.R.id.content), R.id.rv_song_by_cat)).contains("Iron Heart"));

        // Granted up front so the download does not stop to ask for storage permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.btn_player_download).performClick();
        idle();
        // The downloaded file is expected under external storage, in a temp folder inside a folder
        // named after the app, as 5.mp3; a length above zero shows the body was written.
        File file = new File(Environment.getExternalStorageDirectory(), main.getString(R.string.app_name) + "/temp/5.mp3");
        assertTrue(file.length() > 0);
        Fragment downloads = openDrawer(main, R.id.nav_downloads, R.string.downloads);
        assertTrue(texts(list(downloads.getView(), R.id.rv_song_by_cat)).contains("Iron Heart"));
    }

    @Test
    public void backOnDashboardAsksBeforeExit() {
        MainActivity main = startMain();
        main.onBackPressed();
        // Back on the dashboard opens a confirmation dialog instead of finishing; only its
        // positive button finishes the activity.
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(main.isFinishing());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    /** The device's MediaStore: its songs, their albums and their artist, as the app queries them. */
    public static class DeviceSongs extends ContentProvider {
        // id, title, artist, duration, path, album id, album, artist id
        static final String[][] SONGS = {{"31", "Attic Tape", "Me", "60000", "/sdcard/Music/attic.mp3", "7", "Demos", "9"},
                {"32", "Bus Ride", "Me", "90000", "/sdcard/Music/bus.mp3", "8", "Roads", "9"}};
        public boolean onCreate() { return true; }
        /**
         * Answers by the last path segment and fills rows by position, so the caller's projection
         * must list columns in the order the rows are built. albums gives one row per song,
         * artists gives one row only, because both songs share artist 9, and media filters songs.
         * With args {"8"} and a selection starting with "album", only Bus Ride matches; with null
         * args both songs match.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String table = uri.getLastPathSegment();
            for (String[] s : SONGS) {
                if (table.equals("albums"))
                    cursor.addRow(new Object[]{s[5], s[6], s[2], "/art/" + s[5] + ".png", 1});
                else if (table.equals("artists") && s == SONGS[0])
                    cursor.addRow(new Object[]{s[7], s[2]});
                else if (table.equals("media") && (args == null || args[0].equals(selection.startsWith("album") ? s[5] : s[7])))
                    cursor.addRow(new Object[]{s[0], s[1], s[2], s[3], s[4]});
            }
            return cursor;
        }
        /**
         * Writes and type lookups do nothing, so the provider is read-only.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void noNetworkOpensOfflineWithDeviceSongsQueued() {
        // Registers the fake under the MediaStore authority, so the app's MediaStore queries
        // return SONGS.
        Robolectric.setupContentProvider(DeviceSongs.class, MediaStore.AUTHORITY);
        setOffline();
        MainActivity main = startMain();
        assertFalse(AppState.isOnline);
        // Offline, the queue holds both device songs in SONGS order, so index 1 is Bus Ride and
        // the panel shows Attic Tape first.
        assertEquals(2, AppState.playQueue.size());
        assertEquals("/sdcard/Music/bus.mp3", AppState.playQueue.get(1).getPath());
        assertEquals("Attic Tape", panelTitle(main));
        // Online-only drawer entries are hidden, and favourites stays visible.
        assertFalse(main.navigationView.getMenu().findItem(R.id.nav_allsongs).isVisible());
        assertFalse(main.navigationView.getMenu().findItem(R.id.nav_albums).isVisible());
        assertTrue(main.navigationView.getMenu().findItem(R.id.nav_favourite).isVisible());
        main.findViewById(R.id.btn_player_play).performClick();
        runStartedService();
        assertTrue(PlayerService.player.isPlaying());
    }
}
