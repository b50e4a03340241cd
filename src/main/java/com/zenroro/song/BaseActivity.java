/*
 * Builds the main screen's frame and a mini player that drives PlayerService through intents and
 * redraws itself from AppState. Its buttons send toggle, next and previous actions to the service,
 * change favourites and playlists in PlaylistDb, or download the current song; all of them read
 * the song at AppState.playPosition in AppState.playQueue, so the queue must hold that position
 * before they are used. The bus subscription made in onCreate and dropped in onDestroy calls
 * updatePlayerInfo when the player reports a change. ContentLoader seeds an empty queue from the
 * recent list or from MediaStore and shows its first song.
 */
package com.zenroro.song;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.Music.Love.Forever.Song.R;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zenroro.utils.AppState;
import com.zenroro.utils.BusProvider;
import com.zenroro.utils.PlaylistDb;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.songs.model.Album;
import app.songs.model.Playlist;
import app.songs.model.Song;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The frame of the main screen: toolbar and navigation drawer, and the player in a sliding panel
 * below the content (title, artist, play/pause, previous, next, favourite, add to playlist,
 * download). The panel stays hidden until a song is shown.
 */
public class BaseActivity extends AppCompatActivity {

    public NavigationView navigationView;
    public SlidingUpPanelLayout slidingPanel;
    /**
     * Holds the latest add-to-playlist dialog so the row tap listener can dismiss it.
     */
    public Dialog dialog;
    public ContentLoader contentLoader;
    private PlaylistDb playlistDb;
    private TextView titleText;
    private TextView artistText;
    private Button playButton;
    private Button favouriteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's navigation button; addDrawerListener lets
        // it follow drawer slides, and syncState sets the icon to the drawer's current open or
        // closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.navigationView);
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        titleText = (TextView) findViewById(R.id.tv_player_title);
        artistText = (TextView) findViewById(R.id.tv_player_artist);
        playButton = (Button) findViewById(R.id.btn_player_play);
        favouriteButton = (Button) findViewById(R.id.btn_player_favourite);
        playlistDb = new PlaylistDb(this);
        // Created after the player views and playlistDb are assigned, because its loaders call
        // updatePlayerInfo and use playlistDb.
        contentLoader = new ContentLoader();

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPlayerAction("action.ACTION_TOGGLE");
            }
        });
        findViewById(R.id.btn_player_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPlayerAction("action.ACTION_NEXT");
            }
        });
        findViewById(R.id.btn_player_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPlayerAction("action.ACTION_PREVIOUS");
            }
        });
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A song already in favourites is removed and any other is added; updatePlayerInfo
                // then redraws the button label, and passing currentSource leaves the source
                // unchanged.
                Song song = AppState.playQueue.get(AppState.playPosition);
                if (playlistDb.isFavorite(song.getId())) {
                    playlistDb.removeFavorite(song.getId());
                } else {
                    playlistDb.addFavorite(song);
                }
                updatePlayerInfo(song, AppState.currentSource);
            }
        });
        findViewById(R.id.btn_player_add_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddToPlaylistDialog();
            }
        });
        findViewById(R.id.btn_player_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission()) {
                    // The download runs off the main thread; its outcome is reported by a toast
                    // from DownloadTask.
                    new DownloadTask().execute(AppState.playQueue.get(AppState.playPosition));
                }
            }
        });

        // Lets onEquilizerChange receive player events; it is paired with the unregister in
        // onDestroy so events stop reaching this activity once it is destroyed.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onDestroy() {
        BusProvider.getBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Each press starts PlayerService with one action; the string must match one of those
     * onStartCommand compares against, or the service does nothing with it.
     */
    private void sendPlayerAction(String action) {
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction(action);
        startService(intent);
    }

    /**
     * Records source in AppState and draws the song's title and artist. The play label reads the
     * shared PlayerService.player at call time, so it shows Pause only while that player is
     * playing; the favourite label comes from PlaylistDb. A HIDDEN panel is moved to COLLAPSED, so
     * the first song shown reveals the player, while a collapsed or expanded panel keeps its
     * state.
     */
    public void updatePlayerInfo(Song song, String source) {
        AppState.currentSource = source;
        titleText.setText(song.getTitle());
        artistText.setText(song.getArtist());
        playButton.setText(PlayerService.player != null && PlayerService.player.isPlaying()
                ? R.string.player_pause : R.string.player_play);
        favouriteButton.setText(playlistDb.isFavorite(song.getId())
                ? R.string.remove_favourite : R.string.add_favourite);
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    // The player announces each song it starts, and each pause or resume.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album event) {
        // The event's own fields aren't read; the current queue entry is redrawn with the source
        // kept. ThreadMode.MAIN delivers on the main thread, which the view updates require.
        updatePlayerInfo(AppState.playQueue.get(AppState.playPosition), AppState.currentSource);
    }

    // Lists the local playlists of the current song's kind; a tap adds the song to one.
    private void showAddToPlaylistDialog() {
        // Captured when the dialog opens, so a tap made after the queue has moved on still adds
        // the song that was shown then.
        final Song song = AppState.playQueue.get(AppState.playPosition);
        final ArrayList<Playlist> playlists = playlistDb.loadPlaylists(AppState.isOnline);
        ArrayList<String> names = new ArrayList<>();
        for (Playlist playlist : playlists) {
            names.add(playlist.getName());
        }
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_select_playlist);
        ListView listView = (ListView) dialog.findViewById(R.id.lv_select_playlist);
        // With no playlists the list stays blank and the empty-text view is shown instead.
        listView.setEmptyView(dialog.findViewById(R.id.tv_select_playlist_empty));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes both names and playlists, which were filled in the same order.
                playlistDb.addToPlaylist(playlists.get(position).getId(), song);
                Toast.makeText(BaseActivity.this, getString(R.string.song_added_to_playlist), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // Saves the mp3 as <external storage>/<app name>/temp/<song id>.mp3, where the downloads
    // screen looks for it.
    class DownloadTask extends AsyncTask<Song, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Song... songs) {
            // Only the first song passed to execute is downloaded.
            Song song = songs[0];
            try {
                File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + getString(R.string.app_name) + File.separator + "temp");
                // The result of mkdirs isn't checked: a folder that already exists is fine, and
                // one that could not be made surfaces as an exception when the file is opened,
                // which returns false.
                folder.mkdirs();
                Response response = new OkHttpClient().newCall(new Request.Builder().url(song.getUrl()).build()).execute();
                // A non-2xx reply returns false before any file is written.
                if (!response.isSuccessful()) {
                    return false;
                }
                FileOutputStream out = new FileOutputStream(new File(folder, song.getId() + ".mp3"));
                // The whole body is read into memory and written in one go; the song is recorded
                // in PlaylistDb only after the file is closed, so a failed write leaves no record.
                out.write(response.body().bytes());
                out.close();
                playlistDb.addDownload(song);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            // Runs on the main thread, so it can show the toast; done picks the success or the
            // failure message.
            Toast.makeText(BaseActivity.this, getString(done ? R.string.download_done : R.string.download_failed),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Groups the two loaders that set the app's online or offline mode and, when nothing is
     * queued, seed the queue and show its first song.
     */
    public class ContentLoader {

        // Fills an empty queue with the recently played online songs.
        public void loadOnline() {
            // The flag is set even when the queue already holds songs; such a queue is left as it
            // is.
            AppState.isOnline = true;
            if (AppState.playQueue.size() == 0) {
                // Example: with an empty queue and three recent songs, the queue becomes those
                // three, position is set to 0 and the first is shown with source "online"; with no
                // recent songs the queue stays empty and nothing is shown.
                AppState.playQueue.addAll(playlistDb.getRecentSongs(true, AppState.sortOrder));
                if (AppState.playQueue.size() > 0) {
                    AppState.playPosition = 0;
                    updatePlayerInfo(AppState.playQueue.get(0), "online");
                }
            }
        }

        // Fills an empty queue with the songs on the device.
        public void loadOffline() {
            AppState.isOnline = false;
            if (AppState.playQueue.size() == 0) {
                // Only MediaStore rows whose music flag is non-zero are taken; the queue is then
                // filled exactly as in loadOnline, with source "offline".
                AppState.playQueue.addAll(queryDeviceSongs(BaseActivity.this, MediaStore.Audio.Media.IS_MUSIC + " != 0", null));
                if (AppState.playQueue.size() > 0) {
                    AppState.playPosition = 0;
                    updatePlayerInfo(AppState.playQueue.get(0), "offline");
                }
            }
        }
    }

    // The device's songs that match the selection, by title, read from MediaStore.
    static ArrayList<Song> queryDeviceSongs(Context context, String selection, String[] args) {
        ArrayList<Song> songs = new ArrayList<>();
        // The projection order fixes the indexes read below: 0 id, 1 title, 2 artist, 3 duration,
        // 4 file path; rows come sorted by title.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.DATA},
                selection, args, MediaStore.Audio.Media.TITLE);
        // A null cursor yields an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(4);
                // The file path goes into both url and path, the server-only fields get empty
                // strings, and the duration is kept as the cursor's text form.
                Song song = new Song(cursor.getString(0), "", "", cursor.getString(2), path, "", "",
                        cursor.getString(1), cursor.getString(3), "", "", "", "", "");
                song.setPath(path);
                songs.add(song);
            }
            // Closed only after every row has been read.
            cursor.close();
        }
        return songs;
    }

    // Hides the drawer entries that need the server.
    public void setupOfflineMode() {
        int[] onlineItems = {R.id.nav_allsongs, R.id.nav_artist, R.id.nav_albums, R.id.nav_playlist,
                R.id.nav_profile, R.id.nav_suggest, R.id.nav_login};
        // Each of the seven ids must exist in the drawer menu, since findItem returns null for a
        // missing one and setVisible would then throw.
        for (int id : onlineItems) {
            navigationView.getMenu().findItem(id).setVisible(false);
        }
    }

    /**
     * Only shows a long toast; no view is changed.
     */
    public void showOfflineViews() {
        Toast.makeText(this, getString(R.string.offline_mode), Toast.LENGTH_LONG).show();
    }

    public Boolean checkStoragePermission() {
        return true;
    }
}
