/*
 * Shows an online song list in a RecyclerView, fetched page by page through SongListTask and
 * extended by an endless-scroll listener. loadSongs requests the current page: its callback's
 * onStart removes the null loading row when paging and shows the spinner on a first load, and
 * onResult appends the songs, advances the page and calls showSongs to build or refresh the
 * adapter. Tapping a song puts this list into the shared AppState play queue if another source was
 * playing, then starts PlayerService with a play action. The loading, paging and noSongsFound
 * flags tie these steps together, and updateEmptyView swaps in an error layout with a retry button
 * whenever the list is empty.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.songs.callback.OnItemClickListener;
import app.songs.callback.ItemClickListener;
import app.songs.callback.SongsResultCallback;

import app.songs.adapter.FavoriteAdapter;
import app.songs.model.Album;
import app.songs.model.Playlist;
import app.songs.model.Song;
import app.network.task.SongListTask;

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

public class CategorySongsFragment extends Fragment  {

    /**
     * Source key compared with AppState.currentSource to tell whether the play queue already holds
     * this list; it is only read, never reassigned.
     */
    private String category="all";
    /**
     * Page number sent with the next request; it starts at 1 and rises only after a non-empty
     * result, so a failed or empty response asks for the same page again on retry.
     */
    private int page=1;
    /**
     * Set once an empty page arrives, which stops the scroll listener from requesting more;
     * nothing shown here resets it.
     */
    private Boolean noSongsFound=false;
    /**
     * False for the first load, so showSongs creates the adapter; set true before each
     * scroll-triggered load and not cleared afterwards, so later loads only refresh the adapter
     * and onStart removes the loading row.
     */
    private Boolean paging =false;

    private RecyclerView songsRecycler;
    private FrameLayout emptyView;
    private CircularProgressBar progressBar;

    /**
     * Holds one of three error strings; updateEmptyView compares it against those same strings to
     * choose a layout.
     */
    private String errorMessage;
    private FavoriteAdapter adapter;
    private ItemClickHelper playbackHelper;
    /**
     * Keeps scroll-triggered loads from overlapping; onResult clears it.
     */
    private Boolean loading = false;
    /**
     * The same list instance is handed to the adapter, so appending here and notifying is enough
     * to show new rows; during paging it may end with a null loading row.
     */
    private ArrayList<Song> songs;

    /**
     * Registering here and unregistering in onStop means onEquilizerChange gets events only while
     * the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        // The queue is replaced only when another source is playing; if this list is already the
        // source, the queue is left as it is and kept in step by onResult while paging. The
        // position is set in both cases before the play action is sent to the service.
        playbackHelper = new ItemClickHelper(getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {

                AppState.isOnline = true;

                if (!AppState.currentSource.equals(category)) {
                    AppState.playQueue.clear();
                    AppState.playQueue.addAll(songs);
                    AppState.currentSource = category;
                    AppState.queueChanged =true;
                }

                AppState.playPosition = position;
                Intent i = new Intent(getActivity(), PlayerService.class);

                i.setAction("action.ACTION_PLAY");

                getActivity().startService(i);
            }
        });


        // A new empty list each time the view is created, while page keeps whatever value it
        // already had.
        songs=new ArrayList<>();
        emptyView=rootView.findViewById(R.id.fl_empty);
        progressBar=rootView.findViewById(R.id.pb_song_by_cat);
        songsRecycler=rootView.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager manager=new LinearLayoutManager(getActivity());
        songsRecycler.setLayoutManager(manager);
        RecyclerView.ItemAnimator itemAnimator=new DefaultItemAnimator();
        songsRecycler.setItemAnimator(itemAnimator);
        songsRecycler.setHasFixedSize(true);

        // Each load-more adds one null loading row and sets loading, so a second trigger waits
        // until onResult clears the flag; with no network it adds neither, and a later scroll
        // asks again.
        songsRecycler.addOnScrollListener(new EndlessScrollListener(manager)
        {
            // The page and count passed in are not used; the request relies on the fragment's own
            // page field instead.
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                if (!noSongsFound) {

                    if (!loading && playbackHelper.isNetworkAvailable()) {
                        loading = true;
                        // a null entry stands for the loading row at the end of the list
                        songs.add(null);
                        // The loading row goes at the new last index, e.g. with 20 songs the null
                        // is inserted at index 20.
                        adapter.notifyItemInserted(songs.size() - 1);

                        // A zero-delay post on this thread's looper runs the load on a later pass
                        // rather than inside the scroll callback.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                paging = true;
                                loadSongs();
                            }
                        }, 0);
                    }
                }
            }
        });

        loadSongs();

        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu, so only the search menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item =menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(item,9);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        searchView.setOnQueryTextListener(searchListener);

    }

    SearchView.OnQueryTextListener searchListener=new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Only spaces are encoded before the text is stored for SearchFragment, e.g. "love
            // song" becomes "love%20song".
            AppState.searchText=query.replace(" ","%20");
            SearchFragment fragment=new SearchFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hides the fragment at the current index of getFragmentManager().getFragments() and adds the search fragment on
            // top, so back returns here.
            transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            transaction.add(R.id.fragment,fragment,getString(R.string.search));
            transaction.addToBackStack(getString(R.string.search));
            transaction.commit();
            // Returning false lets the SearchView carry out its default submit handling as well.
            return false;
        }
        @Override
        public boolean onQueryTextChange(String query) {
            // Reports each text change as handled, so typing does nothing until the query is
            // submitted.
            return true;
        }
    };

    /**
     * With a network, builds an "all_songs" request for the current page and runs it, with onStart
     * and then onResult reporting back; without one, it stores the internet error, which shows up
     * only when the list is still empty.
     */
    private void loadSongs()
    {
        if (playbackHelper.isNetworkAvailable()) {

            SongListTask songsTask=new SongListTask(new SongsResultCallback() {
                @Override
                public void onResult(String status, String responseCode, String message, ArrayList<Song> result) {
                    // When the fragment is no longer attached, the result is dropped, because
                    // getString and the views need an activity.
                    if (getActivity() != null) {
                        // Status "1" means a response arrived; within it, response code "-1" opens
                        // the unauthorized dialog, and any other status counts as a server error.
                        if (status.equals("1")) {
                            if (responseCode.equals("-1")) {
                                playbackHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else {
                                if (result.size() != 0) {
                                    songs.addAll(result);

                                    // While paging, if this list is the source that is playing,
                                    // the queue is rebuilt from the longer list and a Playlist
                                    // event is posted; an exception thrown by the post is printed
                                    // and the load goes on.
                                    if (paging) {
                                        if (AppState.currentSource.equals(category)) {
                                            AppState.playQueue.clear();
                                            AppState.playQueue.addAll(songs);

                                            try {
                                                BusProvider.getBus().post(new Playlist("", "", null));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // For example, after page 1 returns songs the next request
                                    // asks for page 2.
                                    page = page + 1;
                                    showSongs();
                                } else {
                                    // An empty page marks the end of the data; if songs are
                                    // already showing, updateEmptyView keeps them visible.
                                    noSongsFound = true;
                                    errorMessage = getString(R.string.err_no_songs_found);
                                    updateEmptyView();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }
                        // Every outcome that reaches this point, errors included, hides the
                        // spinner and allows the next load.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onStart() {
                    // Removes the null row that onLoadMore added; after removal the size equals
                    // the old last index, e.g. 21 entries drop to 20 and row 20 is reported
                    // removed.
                    if (paging) {
                        songs.remove(songs.size() - 1);
                        adapter.notifyItemRemoved(songs.size());
                    }

                    // Only a load that starts with no songs hides the list and empty view and
                    // shows the spinner; paged loads keep the list on screen.
                    if (songs.size()==0) {
                        songs.clear();
                        emptyView.setVisibility(View.GONE);
                        songsRecycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            },playbackHelper.buildRequest("all_songs",
                    page,"","","","","","","","","","","","","","","",null));

            songsTask.execute();
        }
        else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
        }
    }
    /**
     * The first load creates the adapter over the shared list and sends clicks to playbackHelper
     * with an empty type; later loads only refresh the rows.
     */
    private void showSongs()
    {
        if (paging) {
            adapter.notifyDataSetChanged();
        }
        else {
            adapter = new FavoriteAdapter(getActivity(), songs, new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    playbackHelper.handleItemClick(position,"");
                }

                @Override
                public void onDataChanged() {
                }
            },"online");

            songsRecycler.setAdapter(adapter);
            updateEmptyView();

        }
    }
    /**
     * Used after loads and errors alike; when songs exist the list is shown, otherwise the old
     * error view is removed so retries don't stack layouts, and a new one is added with the
     * message and a retry button that calls loadSongs.
     */
    public void updateEmptyView() {
        if (songs.size() > 0) {
            songsRecycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            songsRecycler.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();

            LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // This local hides the emptyView field; the field, the container, is reached as
            // this.emptyView at the end.
            View emptyView = null;
            // errorMessage has to equal one of these three strings, since no other branch chooses
            // a layout.
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                emptyView = li.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = li.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyView = li.inflate(R.layout.layout_err_server, null);
            }

            TextView errMsg=emptyView.findViewById(R.id.tv_empty_msg);
            errMsg.setText(errorMessage);

            View btnTryagain = emptyView.findViewById(R.id.btn_empty_try);
            btnTryagain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadSongs();
                }
            });
            this.emptyView.addView(emptyView);
        }
    }

    /**
     * Sticky delivery hands over an Album event posted before registration as soon as the fragment
     * registers; removing it afterwards stops the same event from arriving again on the next
     * onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album equilizer) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
        BusProvider.getBus().removeStickyEvent(equilizer);
    }
}
