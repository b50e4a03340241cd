/*
 * Holds one song list for its subclasses: a subclass calls super.onCreate, then either showSongs
 * with a ready list or loadSongs, which fetches pages through SongListTask as the user scrolls to
 * the end. Both go through init, which fixes the source key and builds the adapter over the songs
 * list, so later changes to that list need only a notify call. A tap copies the list into
 * AppState's play queue when the sources differ and starts PlayerService; an event bus
 * subscription redraws rows when a song starts.
 */
package com.zenroro.song;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.task.SongListTask;
import app.songs.adapter.FavoriteAdapter;
import app.songs.callback.ItemClickListener;
import app.songs.callback.OnItemClickListener;
import app.songs.callback.SongsResultCallback;
import app.songs.model.Album;
import app.songs.model.Song;

import com.Music.Love.Forever.Song.R;
import com.zenroro.utils.AppState;
import com.zenroro.utils.BusProvider;
import com.zenroro.utils.EndlessScrollListener;
import com.zenroro.utils.ItemClickHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The shared part of the SongBy* screens: a list of songs under a toolbar titled with its name.
 * The songs are at hand (showSongs) or come from the server page by page (loadSongs), with a null
 * entry as the loading row; a tap plays from this list.
 */
public abstract class SongListActivity extends AppCompatActivity {

    /**
     * The adapter is given this same list; while a further page loads, its last entry is a null
     * row.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private FavoriteAdapter adapter;
    private RecyclerView songList;
    private LinearLayoutManager layoutManager;
    private FrameLayout emptyView;
    private CircularProgressBar progressBar;
    private ItemClickHelper helper;
    /**
     * source is the key compared with AppState.currentSource; method stays null for lists at hand,
     * which hides Retry; errorMessage must be set before updateEmptyView runs on an empty list.
     */
    private String source, method, id, errorMessage;
    private boolean online;
    /**
     * Next page to ask for; it rises only after a non-empty reply, so a failed page is asked for
     * again.
     */
    private int page = 1;
    /**
     * endReached stops further pages after an empty reply; loading is true while the null row is
     * shown.
     */
    private boolean endReached = false, loading = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_by_cat);
        helper = new ItemClickHelper(this, new OnItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                // The queue is replaced only when it came from another list.
                AppState.isOnline = online;
                if (!AppState.currentSource.equals(source)) {
                    AppState.playQueue.clear();
                    AppState.playQueue.addAll(songs);
                    AppState.currentSource = source;
                    AppState.queueChanged = true;
                }
                // position is the tapped row in this list, used as the index into the play queue.
                AppState.playPosition = position;
                Intent intent = new Intent(SongListActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_song_by_cat);
        toolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emptyView = (FrameLayout) findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) findViewById(R.id.pb_song_by_cat);
        songList = (RecyclerView) findViewById(R.id.rv_song_by_cat);
        layoutManager = new LinearLayoutManager(this);
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
    }

    /**
     * Must run after onCreate, since it uses the action bar and songList set there.
     */
    private void init(String title, String source, boolean online) {
        this.source = source;
        this.online = online;
        getSupportActionBar().setTitle(title);
        // "online" or "downloads" selects the adapter's mode; taps go through the helper, which
        // passes them to the listener set in onCreate.
        adapter = new FavoriteAdapter(this, songs, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                helper.handleItemClick(position, "");
            }

            @Override
            public void onDataChanged() {
            }
        }, online ? "online" : "downloads");
        songList.setAdapter(adapter);
    }

    /**
     * Shows songs already at hand: a banner's, a local playlist's, the device's.
     */
    void showSongs(String title, String source, boolean online, ArrayList<Song> list) {
        init(title, source, online);
        songs.addAll(list);
        // Nothing is fetched, so the spinner goes and this message stands ready for an empty list.
        progressBar.setVisibility(View.GONE);
        errorMessage = getString(R.string.err_no_songs_found);
        updateEmptyView();
    }

    /**
     * Loads the songs of one server item (method cat_songs, album_songs, artist_songs or
     * playlist_songs) page by page; the page advances only after a non-empty page.
     */
    void loadSongs(String title, String method, String id) {
        // The source key is method plus id, so "cat_songs" and "12" give "cat_songs12" and two
        // screens of the same item share one queue.
        init(title, method + id, true);
        this.method = method;
        this.id = id;
        // The listener calls onLoadMore on every scroll step that shows the last row, so the flags
        // admit one page at a time and none after the end; its own page count is ignored in favour
        // of this class's.
        songList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached && !loading) {
                    loading = true;
                    // Posting moves the change past the current scroll callback, as RecyclerView
                    // objects to adapter changes made inside one; the null row then shows as the
                    // loading row.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            songs.add(null);
                            adapter.notifyItemInserted(songs.size() - 1);
                            loadPage();
                        }
                    });
                }
            }
        });
        // The first page; loading is false here, so no null row is added or removed.
        loadPage();
    }

    private void loadPage() {
        if (helper.isNetworkAvailable()) {
            new SongListTask(new SongsResultCallback() {
                @Override
                public void onResult(String status, String code, String message, ArrayList<Song> result) {
                    // Removes the loading row before any results are appended, so it never ends up
                    // among them.
                    endLoading();
                    if (status.equals("1")) {
                        // code "-1" only raises the error dialog; page and list stay as they are.
                        if (code.equals("-1")) {
                            helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                        } else if (result.size() != 0) {
                            // Example: with 20 songs shown and page 2, a reply of 10 songs gives
                            // 30 rows and page 3.
                            page++;
                            songs.addAll(result);
                            // A queue taken from this list grows with it.
                            if (AppState.currentSource.equals(source)) {
                                AppState.playQueue.clear();
                                AppState.playQueue.addAll(songs);
                            }
                            adapter.notifyDataSetChanged();
                            updateEmptyView();
                        } else {
                            // An empty reply ends paging; with songs already shown updateEmptyView
                            // keeps the list, so the no-songs message appears only for an empty
                            // first page.
                            endReached = true;
                            errorMessage = getString(R.string.err_no_songs_found);
                            updateEmptyView();
                        }
                    } else {
                        errorMessage = getString(R.string.err_server);
                        updateEmptyView();
                    }
                }

                @Override
                public void onStart() {
                    // Only the first load swaps the view for the full-screen spinner; later pages
                    // show the null row instead.
                    if (songs.size() == 0) {
                        emptyView.setVisibility(View.GONE);
                        songList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, helper.buildRequest(method, page, "", id, "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        } else {
            // The loading row still goes; with songs shown the list stays and the message waits
            // until the list is empty.
            endLoading();
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
        }
    }

    private void endLoading() {
        progressBar.setVisibility(View.GONE);
        // Only while loading is the last entry the null row. Example: 20 songs plus the null row
        // make 21 entries; removing index 20 leaves size 20, which is the removed position.
        if (loading) {
            songs.remove(songs.size() - 1);
            adapter.notifyItemRemoved(songs.size());
            loading = false;
        }
    }

    private void updateEmptyView() {
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            int layout = R.layout.layout_err_nodata;
            // The layout is picked by comparing the message text against the string resources.
            if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                layout = R.layout.layout_err_internet;
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                layout = R.layout.layout_err_server;
            }
            View view = getLayoutInflater().inflate(layout, emptyView, false);
            ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            View retry = view.findViewById(R.id.btn_empty_try);
            // Songs at hand have nothing to reload.
            if (method == null) {
                retry.setVisibility(View.GONE);
            } else {
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry asks for the same page again, since page rises only after a
                        // non-empty reply.
                        loadPage();
                    }
                });
            }
            emptyView.addView(view);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here delivers the latest sticky event at once, so rows are marked as soon as
        // the screen returns.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onStop() {
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    /**
     * A song started: the row that plays is marked anew. The sticky event stays for the screens
     * underneath.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album event) {
        // Redraws every row, since the playing row can be anywhere in the list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up acts like Back; true marks the item handled.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
