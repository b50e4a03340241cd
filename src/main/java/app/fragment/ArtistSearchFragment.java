/*
 * Runs an artist search against the server and shows the results as a paged grid. loadArtists
 * builds a "song_search" request from the current page and AppState.searchText. Its callback
 * either appends a non-empty page to artists and shows it through updateAdapter, or records an
 * error message that updateEmptyView turns into a matching error layout with a retry button. The
 * scroll listener asks for further pages while noResults and loading are false. A submitted query
 * resets page, noResults and refreshing and starts again from page 1, and tapping a cell opens
 * AlbumsByArtistFragment for that artist on top of this one.
 */
package app.fragment;

import android.content.Context;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Music.Love.Forever.Song.R;
import com.zenroro.song.MainActivity;
import com.zenroro.utils.AppState;
import com.zenroro.utils.EndlessScrollListener;
import com.zenroro.utils.ItemClickHelper;
import com.zenroro.utils.RecyclerItemTouchListener;

import app.songs.adapter.ArtistAdapter;
import app.songs.model.Artist;
import app.network.task.ArtistLoader;
import app.songs.callback.AlbumResultCallback;
import app.songs.callback.OnItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Search results for AppState.searchText, shown as a 3-column grid of artists that pages in more
 * results as the list is scrolled and opens the albums of the tapped artist.
 */
public class ArtistSearchFragment extends Fragment {

    /**
     * Built in onCreateView together with the tap handler. It also checks connectivity, builds
     * requests and shows the unauthorised-access dialog, so it must exist before loadArtists runs.
     */
    private ItemClickHelper connectionHelper;
    private ArtistAdapter artistAdapter;
    private CircularProgressBar loadingBar;
    private RecyclerView artistList;
    private FrameLayout emptyContainer;
    /**
     * Decides which error layout updateEmptyView inflates; it is compared only against the three
     * error strings set in this class.
     */
    private String errorMessage;
    /**
     * Every loaded page, in arrival order; grid positions index into it directly when a cell is
     * tapped.
     */
    private ArrayList<Artist> artists;
    /**
     * Next page to request. It advances only on a non-empty result, so a failed or empty load asks
     * for the same page again.
     */
    private int page = 1;
    /**
     * noResults stops paging after an empty page, and refreshing chooses between building a new
     * adapter and notifying the current one. loading keeps the scroll listener from queueing a
     * second request while one is outstanding.
     */
    private Boolean noResults = false, refreshing = false, loading = false;

    /*****************************************************************
     Loading Data From Server
     *****************************************************************/

    private void loadArtists() {
        // Offline, no request is made and the internet error layout is shown if the list is empty.
        if (connectionHelper.isNetworkAvailable()) {
            // The request asks for the current page with AppState.searchText and type "artist";
            // the remaining arguments are passed empty.
            ArtistLoader artistLoader = new ArtistLoader(new AlbumResultCallback() {
                @Override
                public void onResult(String success, String verifyStatus, String message, ArrayList<Artist> items) {
                    // The callback can arrive after the fragment has left its activity; in that
                    // case getString and the views are not touched.
                    if (getActivity() != null) {
                        // Status values come back as strings. A success of "1" means the request
                        // was answered, and a verifyStatus of "-1" means it was refused, which
                        // only shows a dialog and leaves the list as it is.
                        if (success.equals("1")) {
                            if (verifyStatus.equals("-1")) {
                                connectionHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else {
                                // Example: page is 1 and the server returns items, so page becomes
                                // 2, the items are appended after any earlier ones, and the next
                                // scroll asks for page 2.
                                if (items.size() != 0) {
                                    page++;
                                    artists.addAll(items);
                                    updateAdapter();
                                } else {
                                    // An empty page ends paging for this query. The error layout
                                    // appears only if nothing was loaded before, since
                                    // updateEmptyView checks artists first.
                                    noResults = true;
                                    errorMessage = getString(R.string.err_no_artist_found);
                                    updateEmptyView();
                                }
                            }
                        } else {
                            // A failed request keeps page and noResults, so a later load asks for
                            // the same page again.
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }
                        loadingBar.setVisibility(View.GONE);
                        // loading is cleared here and offline, so no further scroll-triggered load
                        // starts until a new result arrives.
                        loading = false;
                    }
                }

                @Override
                public void onStart() {
                    // With nothing loaded, the spinner shows instead of the list or an
                    // error view.
                    if (artists.size() == 0) {
                        artists.clear();
                        emptyContainer.setVisibility(View.GONE);
                        artistList.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                }
            }, connectionHelper.buildRequest("song_search", page, "", "", AppState.searchText, "artist", "", "", "", "", "", "", "", "", "", "",
                    "", null));
            // execute returns before the result arrives; the callbacks above do every view update.
            artistLoader.execute();
        } else {
            loading = false;
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
        }
    }

    /**
     * Called only after items were appended. Without refreshing (first page or a fresh search), a
     * new adapter over the same artists list is attached and the empty view is reconsidered. With
     * refreshing, a scroll-loaded page only needs the current adapter notified.
     */
    private void updateAdapter() {
        if (!refreshing) {
            artistAdapter = new ArtistAdapter(getActivity(), artists);
            artistList.setAdapter(artistAdapter);
            updateEmptyView();
        } else {
            artistAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_categories, container, false);

        // Tap handler: passes the tapped Artist under the "item" key to a new
        // AlbumsByArtistFragment, adds it to R.id.fragment and puts it on the back stack, so Back
        // returns to this grid.
        connectionHelper = new ItemClickHelper(getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                Fragment albumByArtistFragment = new AlbumsByArtistFragment();
                Bundle b = new Bundle();
                b.putSerializable("item", artists.get(position));
                albumByArtistFragment.setArguments(b);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // The fragment to hide is picked by using the back stack count as its index in the
                // manager's fragment list.
                transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, albumByArtistFragment, getString(R.string.albums));
                transaction.addToBackStack(getString(R.string.albums));
                transaction.commit();

                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_artist));

        // Created before the first load and kept for the view's lifetime. Searches clear it rather
        // than replace it, so the adapter keeps pointing at the same list.
        artists = new ArrayList<>();

        emptyContainer = (FrameLayout) v.findViewById(R.id.fl_empty);
        loadingBar = (CircularProgressBar) v.findViewById(R.id.pb_cat);
        artistList = (RecyclerView) v.findViewById(R.id.rv_cat);
        // Three columns; the same manager goes to EndlessScrollListener so it can tell when the
        // end of the grid is near.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        artistList.setLayoutManager(layoutManager);
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);
        artistList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Once loading is set here, later scroll events do nothing until the callback or
                // the offline branch clears it.
                if (!noResults && !loading) {
                    loading = true;
                    // Posting with no delay runs the load on a later pass of the main thread's
                    // queue, after the scroll callback returns. refreshing is set at that point,
                    // so the result is added to the current adapter.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshing = true;
                            loadArtists();
                        }
                    }, 0);
                }
            }
        });
        // Taps are turned into positions and handed to connectionHelper, which was created with
        // the tap handler above.
        artistList.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                connectionHelper.handleItemClick(position, "");
            }

        }));

        // The first page loads with refreshing false, so its result creates the adapter.
        loadArtists();

        // Needed for onCreateOptionsMenu to be called, which installs the search field.
        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so only this fragment's search item is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        final SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Typing does nothing; only a submitted query starts a new server search.
     */
    androidx.appcompat.widget.SearchView.OnQueryTextListener queryListener = new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            if (connectionHelper.isNetworkAvailable()) {
                // A new search resets paging to page 1 and its end, and sets refreshing to false so
                // the next result builds a new adapter. The previous list is cleared before
                // loading.
                page = 1;
                noResults = false;
                refreshing = false;
                // Spaces are sent encoded, so "love song" becomes "love%20song"; other characters
                // are stored unchanged.
                AppState.searchText = query.replace(" ", "%20");
                artists.clear();
                // The adapter is null until a first non-empty page has arrived.
                if (artistAdapter != null) {
                    artistAdapter.notifyDataSetChanged();
                }
                loadArtists();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn),
                        Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };

    /**
     * With artists loaded, the grid is shown. Otherwise the container is refilled with one error
     * layout, chosen by comparing errorMessage with the three error strings. That layout's text is
     * set to errorMessage and its retry button is bound to loadArtists.
     */
    public void updateEmptyView() {
        if (artists.size() > 0) {
            artistList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            artistList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Old error views are removed so only one is present after repeated failures.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;
            if (errorMessage.equals(getString(R.string.err_no_artist_found))) {
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                view = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView emptyTitle = (TextView) view.findViewById(R.id.tv_empty_msg);
            emptyTitle.setText(errorMessage);
            View tryButton = view.findViewById(R.id.btn_empty_try);
            tryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retrying keeps page, noResults and the search text, so it asks for the same
                    // page again.
                    loadArtists();
                }
            });
            emptyContainer.addView(view);
        }
    }

}
