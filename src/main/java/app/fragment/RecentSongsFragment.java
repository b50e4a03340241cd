/*
 * Shows recently played songs in a vertical list and starts playback of the tapped song through
 * PlayerService. onCreateView() loads the songs from PlaylistDb on a background AsyncTask and
 * creates the adapter only in onPostExecute(), so search and event handling wait for a non-null
 * adapter. A tap copies this list into the shared AppState play queue when needed, sets the play
 * position and starts the service. While started, the fragment listens on the event bus for sticky
 * Album events that refresh the list.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Music.Love.Forever.Song.R;
import com.zenroro.song.PlayerService;
import com.zenroro.utils.AppState;
import com.zenroro.utils.BusProvider;
import com.zenroro.utils.ItemClickHelper;
import com.zenroro.utils.PlaylistDb;

import app.songs.callback.ItemClickListener;
import app.songs.callback.OnItemClickListener;
import app.songs.adapter.FavoriteAdapter;
import app.songs.model.Album;
import app.songs.model.Song;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Songs live in recentSongs, which is shared with the adapter and copied into the play queue on a
 * tap.
 */
public class RecentSongsFragment extends Fragment {

    private RecyclerView recentView;
    private FrameLayout emptyView;
    private ArrayList<Song> recentSongs;
    private SearchView searchView;
    private FavoriteAdapter adapter;
    private PlaylistDb playlistRepository;
    private ItemClickHelper itemClickHelper;
    /**
     * Written to AppState.currentSource to mark the play queue as built from this list.
     */
    private String sourceName = "recent";

    public RecentSongsFragment() {

    }

    /**
     * Registered on the bus only between onStart() and onStop(). Sticky events are delivered again on every
     * registration.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Registering after super.onStart() means sticky events are delivered only once the
        // fragment is started.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop(), so no event reaches the fragment once it has
        // stopped.
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.fragment_recent_songs, container, false);
        // Turns on onCreateOptionsMenu() for this fragment.
        setHasOptionsMenu(true);

        // Created before the background task starts, since doInBackground() reads it.
        playlistRepository = new PlaylistDb(getActivity());

        // Only reachable through the adapter, which exists after the background load, so
        // recentSongs is filled by the time a tap arrives.
        itemClickHelper = new ItemClickHelper(getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {

                // play all songs
                AppState.isOnline = true;
                // The queue is rebuilt only when it came from another source or list. Tapping again
                // within the recent list just moves the position, so the existing queue order is
                // kept.
                if(! AppState.currentSource.equals(sourceName) || ! AppState.playQueue.equals(recentSongs)) {
                    // The queue is cleared and refilled in place, so any other holder of
                    // AppState.playQueue sees the new songs.
                    AppState.playQueue.clear();
                    AppState.playQueue.addAll(recentSongs);
                    AppState.currentSource = sourceName;
                    // queueChanged copies isOnline, which was set to true just above, and only
                    // when the queue is replaced.
                    AppState.queueChanged = AppState.isOnline;
                }

                // The position comes from the adapter, so with a filter active the tapped song is
                // looked up in the full list that the queue copies.
                AppState.playPosition = recentSongs.indexOf(adapter.getItem(position));
                // The service gets only the action string; the song to play is taken from
                // AppState.playPosition and playQueue set above.
                Intent playIntent = new Intent(getActivity(), PlayerService.class);
                playIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(playIntent);
            }
        });

        // Created empty here and filled by the background task, so updateEmptyState() only runs
        // once the load is done.
        recentSongs = new ArrayList<Song>();

        emptyView = (FrameLayout) itemView.findViewById(R.id.fl_empty);
        recentView = (RecyclerView) itemView.findViewById(R.id.rv_recent);

        // Init recent songs recyclerview
        LinearLayoutManager  layoutManager = new LinearLayoutManager (getActivity());
        recentView.setLayoutManager(layoutManager);
        recentView.setItemAnimator(new DefaultItemAnimator());
        recentView.setHasFixedSize(true);
        recentView.setNestedScrollingEnabled(false);

        // Started inside onCreateView(), so each new view reloads the recent songs into the fresh
        // list.
        new AsyncTask<String, String, String> () {
            @Override
            protected String doInBackground(String... params) {
                // Runs off the main thread and adds straight into recentSongs, which no adapter
                // uses yet at this point.
                recentSongs.addAll(playlistRepository.getRecentSongs(true, AppState.sortOrder));
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // Skips setup if the fragment was detached while the load ran, because
                // getActivity() would then be null.
                if(getActivity() != null) {
                    // onDataChanged() does nothing, so changes made through the adapter do not
                    // refresh the empty state; "online" is passed to the adapter as given.
                    adapter = new FavoriteAdapter(getActivity(), recentSongs, new ItemClickListener() {
                        @Override
                        public void onDataChanged() { }

                        @Override
                        public void onItemClick(int position) {
                            itemClickHelper.handleItemClick(position, "");
                        }
                    }, "online");
                    recentView.setAdapter(adapter);
                    // Run only after the adapter is set, so the list or the empty view shows once
                    // loading has finished.
                    updateEmptyState();
                }

                super.onPostExecute(result);
            }
        }.execute();

        return itemView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView)menu.findItem(R.id.menu_search).getActionView();
        // searchView is replaced on each menu build and read by queryListener while the user
        // types.
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        public boolean onQueryTextChange(String query) {
            if(adapter != null) {
                if(! searchView.isIconified()) {
                    // Filtering is skipped until the adapter exists and while the search field is
                    // collapsed.
                    adapter.getFilter().filter(query);
                    adapter.notifyDataSetChanged();
                }
            }

            return true;
        }

        public boolean onQueryTextSubmit(String newText) {
            return false;
        }
    };


    public void updateEmptyState() {
        // Counts the full recent list, not the filtered items.
        if(recentSongs.size() > 0) {
            recentView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        else {
            recentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls from adding more than one error layout.
            emptyView.removeAllViews();
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = mInflater.inflate(R.layout.layout_err_nodata, null);
            // No message text is set, so the inflated layout's own default text shows and its
            // retry button is hidden.
            v.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(v);
        }
    }

    /**
     * Sticky Album events arrive on the main thread. Each one refreshes the list and is then
     * removed from the bus. adapter is null until the background load is done.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album event) {
        // An event that arrives before the background load finishes is still removed below, and
        // the later onPostExecute() builds the adapter anyway.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        // Removing the sticky event stops it from being delivered again at the next onStart()
        // registration.
        BusProvider.getBus().removeStickyEvent(event);
    }

}
