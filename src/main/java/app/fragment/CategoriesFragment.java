/*
 * Shows artists in a three-column grid loaded page by page, and opens an artist's albums when one
 * is tapped. onCreateView wires up taps, endless scrolling and the search menu, then calls
 * loadArtists for page 1. onResult appends artists and advances page, marks the end on an empty
 * page, or records errorMessage. showArtists and showStatus then choose between the grid and an
 * error panel with a retry button. The loading, forceLoad and endReached flags space out the
 * scroll loads and stop them at the end.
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

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.songs.adapter.ArtistAdapter;
import app.songs.model.Artist;
import app.network.task.ArtistLoader;
import app.songs.callback.AlbumResultCallback;
import app.songs.callback.OnItemClickListener;

import com.Music.Love.Forever.Song.R;
import com.zenroro.song.MainActivity;
import com.zenroro.utils.AppState;
import com.zenroro.utils.EndlessScrollListener;
import com.zenroro.utils.ItemClickHelper;
import com.zenroro.utils.RecyclerItemTouchListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CategoriesFragment extends Fragment {

    /**
     * Collects every page received and is handed to the adapter; taps index into it directly, and
     * its size decides what onStart and showStatus show.
     */
    private ArrayList<Artist> artists;

    private String errorMessage;

    private RecyclerView artistList;

    private ArtistAdapter adapter;

    private GridLayoutManager layoutManager;

    private CircularProgressBar progressBar;

    private FrameLayout emptyLayout;

    /**
     * Next page to request; it starts at 1 and moves on only after a non-empty page arrives.
     */
    private int page = 1;

    private ItemClickHelper helper;

    /**
     * Set by the first empty page, after which scrolling loads nothing more.
     */
    private Boolean endReached = false;

    /**
     * False until a scroll-triggered load; while it is false showArtists builds a fresh adapter,
     * and afterwards it only notifies it.
     */
    private Boolean forceLoad = false;

    /**
     * Blocks a new scroll-triggered request from the moment one is scheduled until a result
     * arrives or the device is found offline.
     */
    private Boolean loading = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_categories, container, false);

        // A tap opens AlbumsByArtistFragment for the tapped artist, passing it under "item", the
        // key that fragment reads.
        helper = new ItemClickHelper(getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(int position, String itemType) {
                Fragment fragment = new AlbumsByArtistFragment();
                final Bundle bundle = new Bundle();
                bundle.putSerializable("item", artists.get(position));
                fragment.setArguments(bundle);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Hides the fragment at the list index equal to the back-stack depth; each of
                // these transactions adds one fragment and one entry, so that is the newest one.
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment,
                        fragment,
                        getString(R.string.albums));
                ft.addToBackStack(getString(R.string.albums));
                // After the commit the title switches to the albums string through MainActivity,
                // which must be the host for that cast to succeed.
                ft.commit();

                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });

        artists = new ArrayList<>();

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_cat);
        emptyLayout = (FrameLayout) view.findViewById(R.id.fl_empty);

        artistList = (RecyclerView) view.findViewById(R.id.rv_cat);

        layoutManager = new GridLayoutManager(getActivity(), 3);
        // Three columns: artists at positions 0 to 8 fill three rows, and a footer at position 9
        // spans all three columns of the fourth row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isFooter(position) ? layoutManager.getSpanCount() : 1;
            }
        });

        artistList.setLayoutManager(layoutManager);
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);

        artistList.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(),
                new RecyclerItemTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        helper.handleItemClick(position, "");
                    }
                }));

        artistList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemCount) {
                // loading is set before the load is posted, so scroll callbacks that arrive before
                // the runnable runs request nothing.
                if (!endReached && !loading) {
                    loading = true;
                    // The zero-delay post runs the load on a later pass of the main looper;
                    // forceLoad is set there so the result refreshes the existing adapter.
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    forceLoad = true;
                                    loadArtists();
                                }
                            }, 0);
                }
            }
        });

        // The first page loads with forceLoad still false, so its result creates the adapter.
        loadArtists();

        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Requests the current page of the artist list through ArtistLoader and handles the answer in
     * the callback; when offline it shows the offline panel instead.
     */
    private void loadArtists() {
        if (helper.isNetworkAvailable()) {
            new ArtistLoader(new AlbumResultCallback() {
                @Override
                public void onResult(String success, String status, String message, ArrayList<Artist> artistArrayList) {
                    // Late results after the activity is gone are ignored, because getString and
                    // the views depend on it.
                    if (getActivity() != null) {
                        if (success.equals("1")) {
                            // Within a success of "1", a status of "-1" shows an error dialog and
                            // leaves the list as it was.
                            if (status.equals("-1")) {
                                helper.showErrorDialog(getString(R.string.error_unauth_access),
                                        message);
                            } else {
                                // Worked case: page 1 brings 12 artists, so page becomes 2 and a
                                // scroll later asks for page 2.
                                if (artistArrayList.size() != 0) {
                                    page = page + 1;
                                    artists.addAll(artistArrayList);
                                    showArtists();
                                } else {
                                    // An empty page ends scroll loading; the no-artist panel shows
                                    // only if nothing had been listed before.
                                    endReached = true;
                                    errorMessage = getString(R.string.err_no_artist_found);
                                    showStatus();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showStatus();
                        }

                        // Reached after every outcome, so the spinner goes away and loading is
                        // released for the next scroll.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onStart() {
                    // The very first load leaves only the spinner visible; later pages
                    // change nothing here.
                    if (artists.size() == 0) {
                        artists.clear();
                        emptyLayout.setVisibility(View.GONE);
                        artistList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            },
                    helper.buildRequest("artist_list",
                            page,
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            null)).execute(String.valueOf(page));
        } else {
            // Clearing loading lets a later scroll try again once the network is back.
            loading = false;
            errorMessage = getString(R.string.err_internet_not_conn);
            showStatus();
        }
    }

    /**
     * Creates the adapter on the first result and afterwards only tells it that the data changed.
     */
    private void showArtists() {
        if (!forceLoad) {
            adapter = new ArtistAdapter(getActivity(), artists);
            artistList.setAdapter(adapter);

            showStatus();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Drops any items already in the menu before the search item is inflated.
        menu.clear();

        inflater.inflate(R.menu.menu_search, menu);

        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);

        SearchView search_view = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        search_view.setOnQueryTextListener(searchListener);

    }

    /**
     * Submitting a query opens ArtistSearchFragment on top of this one; text changes are not acted
     * on.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {

            // Spaces are encoded for use in the request URL
            AppState.searchText = s.replace(" ", "%20");

            // For example, "old rock" is stored as "old%20rock" in the static AppState.searchText
            // before the search fragment is added.
            Fragment fragment = new ArtistSearchFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The same hide step as the artist tap: the fragment at index equal to the back-stack
            // depth is the newest one added.
            ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            ft.add(R.id.fragment,
                    fragment,
                    getString(R.string.search_artist));
            ft.addToBackStack(getString(R.string.search_artist));
            ft.commit();

            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false lets SearchView apply its default handling to text changes.
            return false;
        }
    };

    /**
     * Shows the grid if any artist is held; otherwise it rebuilds the empty layout with the panel
     * for errorMessage and a retry button.
     */
    public void showStatus() {

        if (artists.size() > 0) {
            artistList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            artistList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

            // Clearing the old panel prevents a second one being added on repeated calls.
            emptyLayout.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout = null;

            // errorMessage must equal one of these three strings, each of which selects its own
            // layout.
            if (errorMessage.equals(getString(R.string.err_no_artist_found))) {
                layout = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                layout = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                layout = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView text = (TextView) layout.findViewById(R.id.tv_empty_msg);
            text.setText(errorMessage);

            // Retry calls loadArtists with page unchanged, so it asks again for the page that was
            // not received.
            layout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadArtists();
                }
            });

            emptyLayout.addView(layout);
        }
    }
}
