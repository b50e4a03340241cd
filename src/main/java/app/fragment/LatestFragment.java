/*
 * Shows the latest songs from the server one page at a time, adding the next page as the list is
 * scrolled to its end, and plays a tapped song through PlayerService. loadSongs sends the current
 * page number through SongListTask; its callback adds the results to songs, moves page forward and
 * either binds a new FavoriteAdapter or notifies the bound one, depending on appendMode. Tapping a
 * row copies songs into the shared AppState play queue unless the queue already came from this
 * list. While the fragment is started it is registered on the event bus, where a sticky Album
 * event refreshes the rows and a sticky Playlist event is posted when a new page enlarges the
 * queue.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.songs.adapter.FavoriteAdapter;
import app.songs.model.Album;
import app.songs.model.Playlist;
import app.songs.model.Song;
import app.network.task.SongListTask;
import app.songs.callback.ItemClickListener;
import app.songs.callback.OnItemClickListener;
import app.songs.callback.SongsResultCallback;

import com.Music.Love.Forever.Song.R;
import com.zenroro.song.PlayerService;
import com.zenroro.utils.AppState;
import com.zenroro.utils.BusProvider;
import com.zenroro.utils.EndlessScrollListener;
import com.zenroro.utils.ItemClickHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LatestFragment extends Fragment {


    //Views-----------------------------------------------------------
    private RecyclerView        songList;
    private CircularProgressBar progressBar;
    private FrameLayout         emptyContainer;

    //Var-------------------------------------------------------------
    private String              songType = "lat";
    private FavoriteAdapter     adapter;
    private ArrayList<Song>     songs;
    /**
     * Page number sent with the next request, starting at 1 and raised only after a page that
     * returned songs, so a failed or offline attempt asks for the same page again.
     */
    private int                 page = 1;

    private ItemClickHelper     requestHelper;
    private String              emptyMessage;
    /**
     * Set by an empty page; once true, scrolling starts no further loads.
     */
    private Boolean             noMoreSongs = false;
    /**
     * False for the first load, so refreshSongs binds a new adapter; set true by the first scroll
     * load, after which refreshSongs only notifies the bound adapter.
     */
    private Boolean             appendMode  = false;
    private SearchView          searchView;
    /**
     * Keeps a second scroll load from starting while one is in flight; the request callback and
     * the offline branch clear it.
     */
    private Boolean loading = false;


    public  LatestFragment() {
        // Required empty public constructor
    }


    /**
     * Subscriptions are active only between onStart and onStop; sticky events posted while stopped
     * are delivered on registration.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Register this class instance for bus events
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        // Un-register this class instance
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    // Performs action when equilizer is updated
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void onEquilizerChange(Album album) {
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {e.printStackTrace();}
        BusProvider.getBus().removeStickyEvent(album);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);

        setHasOptionsMenu(true);

        requestHelper = new ItemClickHelper(getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(int pos, String type) {
                AppState.isOnline = true;
                // Replace the play queue only when it came from another list
                if (!AppState.currentSource.equals(songType)) {
                   AppState.playQueue.clear();
                   AppState.playQueue.addAll(songs);
                   AppState.currentSource = songType;
                   AppState.queueChanged = true;
                }
                // A filtered list's row is found in the full list that the queue copies.
                AppState.playPosition = songs.indexOf(adapter.getItem(pos));
                // The service is started with the action "action.ACTION_PLAY" after playQueue and
                // playPosition are set.
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });

        songs       = new ArrayList<>();
        progressBar = view.findViewById(R.id.pb_latest);
        songList    = view.findViewById(R.id.rv_latest);
        LinearLayoutManager layoutManager   = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        songList.setNestedScrollingEnabled(false);
        emptyContainer = view.findViewById(R.id.fl_empty);
        // The listener's currentPage argument is not used; the field page decides what is fetched,
        // and loading is set before posting so that further scroll events while the load is queued
        // do nothing. The zero-delay post runs the load on a later turn of the main thread rather
        // than inside the scroll callback.
        songList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemCount) {
                if (!noMoreSongs && !loading) {
                    loading = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            appendMode = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });
        // This first load runs with appendMode false, so its result creates the adapter.
        loadSongs();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    /**
     * When the network is available it requests the "latest" list for the current page; otherwise
     * it shows the no-connection message. Any callback status other than "1" is shown as a server
     * error.
     */
    private void loadSongs()
    {
        if (requestHelper.isNetworkAvailable())
        {
            new SongListTask(new SongsResultCallback() {
                @Override
                public void onResult(String status, String responseCode, String message, ArrayList<Song> result) {
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            // With status "1", a responseCode of "-1" means unauthorized access. The
                            // dialog is given the message and nothing is added to the list.
                            if (responseCode.equals("-1")) {
                                requestHelper.showErrorDialog(getString(R.string.error_unauth_access),message);
                            } else {
                                // An empty page ends paging. showEmptyState shows a message only
                                // when no songs are loaded at all, so an empty page 3 after 40
                                // songs keeps the list on screen.
                                if (result.size() == 0) {
                                    noMoreSongs = true;
                                    emptyMessage = getString(R.string.err_no_songs_found);
                                    showEmptyState();
                                } else {
                                    songs.addAll(result);
                                    // When a scroll load grows the list that the play queue was
                                    // copied from, the queue is refilled with all songs and a
                                    // sticky Playlist with empty fields is posted on the bus.
                                    if (appendMode && AppState.currentSource.equals(songType)) {
                                        AppState.playQueue.clear();
                                        AppState.playQueue.addAll(songs);
                                        try { BusProvider.getBus().postSticky(new Playlist("","",null)); } catch (Exception e) {e.printStackTrace();}
                                    }
                                    page++;
                                    refreshSongs();
                                }
                            }
                        } else {
                            emptyMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Both run for every result that reaches an attached fragment, including
                        // errors and unauthorized access, so the next scroll can load again.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                // Only the first load, while the list is still empty, hides the list and shows the
                // spinner; later page loads leave the rows visible.
                @Override
                public void onStart() {
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        songList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, requestHelper.buildRequest("latest", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null))
                    .execute();
        } else {
            // Offline, loading is cleared so that a later scroll triggers another load.
            loading = false;
            emptyMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    /**
     * Not in append mode, a new adapter is built over songs and bound; in append mode the bound
     * adapter is only notified of the added rows.
     */
    private void refreshSongs()
    {
        if (!appendMode) {
            adapter = new FavoriteAdapter(getActivity(), songs, new ItemClickListener() {
                @Override
                public void onDataChanged() {

                }

                @Override
                public void onItemClick(int position) {
                    requestHelper.handleItemClick(position,"");
                }
            }, "online");
            songList.setAdapter(adapter);
            showEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The message layout is chosen by comparing emptyMessage with the no-songs, no-connection and
     * server-error strings. Its retry button calls loadSongs again with the current page and
     * appendMode, and the old message view is removed first so messages do not stack.
     */
    public void showEmptyState() {
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = null;
            if (emptyMessage.equals(getString(R.string.err_no_songs_found))) {
                layout = inflater.inflate(R.layout.layout_err_nodata, null);

            } else if (emptyMessage.equals(getString(R.string.err_internet_not_conn))) {
                layout = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (emptyMessage.equals(getString(R.string.err_server))) {
                layout = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView emptyLoadMsg = (TextView) layout.findViewById(R.id.tv_empty_msg);
            emptyLoadMsg.setText(emptyMessage);
            View emptyLoadTry = layout.findViewById(R.id.btn_empty_try);
            emptyLoadTry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadSongs();
                }
            });
            emptyContainer.addView(layout);
        }
    }
}
