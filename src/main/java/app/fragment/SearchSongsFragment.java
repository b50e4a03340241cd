/*
 * Shows paged song search results for AppState.searchText, fetching one page at a time through
 * SongListTask and appending each page to the songs list that the FavoriteAdapter draws.
 * Submitting a query resets the page counter and the list before loading again. Scrolling near the
 * end asks for the next page, while reachedEnd and isLoading block repeated or pointless requests.
 * updateViewState switches between the list and an error layout picked from errorMessage. The
 * fragment listens on the event bus only between onStart and onStop.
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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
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
import com.zenroro.song.MainActivity;
import com.zenroro.song.PlayerService;
import com.zenroro.utils.AppState;
import com.zenroro.utils.BusProvider;
import com.zenroro.utils.EndlessScrollListener;
import com.zenroro.utils.ItemClickHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Full paged song list for the current search text, loading the next page on scroll; a tap plays
 * the song, and search results always replace the queue.
 */
public class SearchSongsFragment extends Fragment {

    private RecyclerView songsList;

    /**
     * The same instance is handed to songsAdapter, so pages appended here show up after a notify,
     * and the tap handler copies it into the play queue at tap time.
     */
    private ArrayList<Song> songs;
    private FavoriteAdapter songsAdapter;
    private ItemClickHelper searchHelper;

    private CircularProgressBar progressBar;
    private FrameLayout emptyLayout;
    /**
     * Set before each updateViewState call that may show the empty layout; updateViewState
     * compares it against three resource strings to choose the layout.
     */
    private String errorMessage;

    /**
     * Next page to request; it grows only after a non-empty page arrives, so a failed or empty
     * answer asks for the same page again.
     */
    private int pageNumber = 1;
    /**
     * reachedEnd turns true after an empty page and stops onLoadMore; isLoading is set by
     * onLoadMore and cleared when a response or the offline branch finishes, so one
     * scroll-triggered request runs at a time.
     */
    private Boolean reachedEnd = false, isLoading = false;

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; a sticky event posted while stopped is delivered
        // on the next registration.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Redraws every row on the main thread so FavoriteAdapter re-checks which title is bold, then
     * removes the sticky event so the next onStart does not deliver it again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album event) {
        songsAdapter.notifyDataSetChanged();
        BusProvider.getBus().removeStickyEvent(event);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String s) {
            // When offline, a submit only shows a toast and keeps the previous results and search
            // text.
            if (searchHelper.isNetworkAvailable()) {
                // A new query starts again at page 1.
                pageNumber = 1;
                reachedEnd = false;
                // Spaces are percent-encoded before storing, e.g. "love song" becomes
                // "love%20song", which buildRequest then receives as the search text.
                AppState.searchText = s.replace(" ", "%20");
                // Clearing first makes songs.size() zero, so the task's onStart shows the spinner
                // instead of the old results.
                songs.clear();
                songsAdapter.notifyDataSetChanged();
                loadSongs();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves typing to the SearchView; results change only on submit.
            return false;
        }
    };

    /**
     * Requests page pageNumber for AppState.searchText and merges the answer into songs inside the
     * callback.
     */
    private void loadSongs() {
        if (searchHelper.isNetworkAvailable()) {
            new SongListTask(new SongsResultCallback() {
                @Override
                public void onResult(String status, String code, String message, ArrayList<Song> result) {
                    // The fragment may have been detached while the request ran, and getString and
                    // updateViewState need an activity.
                    if (getActivity() != null) {
                        // Any status other than "1" is treated as a server error, which shows the
                        // server layout when the list is empty.
                        if (status.equals("1")) {
                            // Code "-1" only opens a dialog titled error_unauth_access with the
                            // server's message; the list and page number stay as they were.
                            if (code.equals("-1")) {
                                searchHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else if (result.size() != 0) {
                                // The page advances only on a non-empty page: after pages 1 and 2
                                // arrive, pageNumber is 3.
                                pageNumber += 1;
                                songs.addAll(result);
                                songsAdapter.notifyDataSetChanged();
                                updateViewState();
                            } else {
                                // An empty page ends paging; the no-songs layout shows only if the
                                // list is still empty, so an empty later page just stops further
                                // loads.
                                reachedEnd = true;
                                errorMessage = getString(R.string.err_no_songs_found);
                                updateViewState();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateViewState();
                        }
                        // Runs for every outcome inside the activity check, so isLoading is reset
                        // and onLoadMore can fire again.
                        progressBar.setVisibility(View.GONE);
                        isLoading = false;
                    }
                }

                @Override
                public void onStart() {
                    // The spinner replaces the view only when nothing is shown yet.
                    if (songs.size() == 0) {
                        emptyLayout.setVisibility(View.GONE);
                        songsList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, searchHelper.buildRequest("song_search", pageNumber, "", "", AppState.searchText, "songs", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        } else {
            // No task starts on this path, so the spinner and isLoading are reset here directly.
            progressBar.setVisibility(View.GONE);
            isLoading = false;
            errorMessage = getString(R.string.err_internet_not_conn);
            updateViewState();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the views and adapter, attaches the scroll pager and starts the first load; each
        // call begins with a fresh, empty songs list.
        View rootView = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        // The adapter's row listener goes through searchHelper.handleItemClick; this callback does
        // the playing.
        searchHelper = new ItemClickHelper(getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                // playPosition indexes the copied queue, which matches the tapped row because the
                // queue is copied from songs in the same order.
                AppState.isOnline = true;
                AppState.playQueue.clear();
                AppState.playQueue.addAll(songs);
                AppState.currentSource = "search";
                AppState.queueChanged = true;
                AppState.playPosition = position;
                // The intent carries only the action; which song plays is given by the AppState
                // fields set just above.
                Intent playIntent = new Intent(getActivity(), PlayerService.class);
                playIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(playIntent);
            }
        });

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_songs));
        // Created before the adapter, which keeps this reference for its rows.
        songs = new ArrayList<>();

        emptyLayout = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_song_by_cat);

        songsList = (RecyclerView) rootView.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        songsList.setLayoutManager(layoutManager);
        songsList.setItemAnimator(new DefaultItemAnimator());
        songsList.setHasFixedSize(true);
        songsAdapter = new FavoriteAdapter(getActivity(), songs, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                searchHelper.handleItemClick(position, "");
            }

            @Override
            public void onDataChanged() {
            }
        }, "online");
        songsList.setAdapter(songsAdapter);

        // EndlessScrollListener's page argument is ignored; the request uses pageNumber instead.
        songsList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // isLoading is set before posting, so further scroll callbacks do not queue a
                // second request while one is pending.
                if (!reachedEnd && !isLoading) {
                    isLoading = true;
                    // Posting runs loadSongs on a later turn of the main loop rather than inside
                    // the scroll callback.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            loadSongs();
                        }
                    });
                }
            }
        });

        // The first page uses whatever AppState.searchText holds when the view is created.
        loadSongs();

        // Without this, onCreateOptionsMenu is not called and the search box never appears.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing drops items added by the activity, so only the search menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Shows the list when songs has rows, otherwise rebuilds the empty layout from scratch.
     */
    public void updateViewState() {
        if (songs.size() > 0) {
            songsList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            songsList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // Old error views are removed first, so repeated calls do not stack them.
            emptyLayout.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = null;
            // Matching is by text, so errorMessage must be exactly one of the three strings that
            // loadSongs sets.
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                v = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                v = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                v = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView message = (TextView) v.findViewById(R.id.tv_empty_msg);
            message.setText(errorMessage);

            // Try again reloads with the current pageNumber and search text.
            v.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadSongs();
                }
            });

            emptyLayout.addView(v);
        }
    }
}
