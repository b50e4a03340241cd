/*
 * Shows album search results in a two-column grid and loads them from the server one page at a
 * time. onCreateView wires up the views and an endless-scroll listener, then starts the first
 * load. Submitting a query in the action bar's SearchView resets paging and loads again.
 * loadAlbums sends a "song_search" request with type "album" for pageNumber and
 * AppState.searchText; its callback appends the results and advances the page, or marks the end.
 * bindAlbums and updateViewState then show the grid, or an error view with a retry button. The
 * scroll listener, the query listener and the task callback all read and write the flags
 * reachedEnd, isAppending and isLoading.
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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.songs.adapter.AlbumAdapter;
import app.songs.model.Album;
import app.network.task.AlbumListTask;
import app.songs.callback.OnItemClickListener;
import app.songs.callback.SongListResultCallback;

import com.Music.Love.Forever.Song.R;
import com.zenroro.song.MainActivity;
import com.zenroro.song.SongByCatActivity;
import com.zenroro.utils.AppState;
import com.zenroro.utils.EndlessScrollListener;
import com.zenroro.utils.ItemClickHelper;
import com.zenroro.utils.RecyclerItemTouchListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class SearchAlbumsFragment extends Fragment {

    private RecyclerView albumsList;

    /**
     * Created once in onCreateView and afterwards only cleared or appended to; its size decides
     * whether updateViewState shows the grid or the empty view.
     */
    private ArrayList<Album> albums;
    private AlbumAdapter albumsAdapter;
    private ItemClickHelper searchHelper;

    private CircularProgressBar progressBar;
    private FrameLayout emptyLayout;
    /**
     * Holds one of three string resources; updateViewState compares it with those resources to
     * pick the error layout, so it must be set before updateViewState runs on an empty list.
     */
    private String errorMessage;

    /**
     * Next page to request. It starts at 1, is reset to 1 on a new query and goes up only after a
     * non-empty page arrives, so a failed or empty load asks for the same page again; after pages
     * 1 and 2 returned albums it is 3.
     */
    private int pageNumber = 1;
    /**
     * reachedEnd stops scroll loads after an empty page; isAppending makes bindAlbums refresh the
     * existing adapter instead of building one; isLoading blocks overlapping scroll-triggered
     * loads.
     */
    private Boolean reachedEnd = false, isAppending = false, isLoading = false;

    /**
     * Submitting starts a fresh search from page 1; typing alone does nothing, since
     * onQueryTextChange returns false.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String s) {

            if (searchHelper.isNetworkAvailable()) {
                // Paging is reset so that bindAlbums builds a new adapter for page 1 instead of
                // appending to the old results.
                pageNumber = 1;
                isAppending = false;
                reachedEnd = false;
                // Spaces are stored as %20, so "love song" becomes "love%20song" in the request.
                AppState.searchText = s.replace(" ","%20");
                albums.clear();

                // The adapter exists only after a first non-empty page has been bound, hence the
                // null check.
                if (albumsAdapter != null)
                    albumsAdapter.notifyDataSetChanged();

                loadAlbums();
            } else {
                // When offline, a submit leaves the previous query and list unchanged and only
                // shows a toast.
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }

            // Returning true marks the submit as handled, so SearchView does no default action of
            // its own.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            return false;
        }
    };

    /**
     * Starts one page request when the network is up; otherwise it releases isLoading and shows
     * the offline error view. The callback does nothing once getActivity() is null.
     */
    private void loadAlbums() {
        if (searchHelper.isNetworkAvailable()) {
        // The request names the "song_search" action with the current pageNumber, the stored query
        // text and type "album"; the other arguments are empty.
        AlbumListTask albumsTask = new AlbumListTask(new SongListResultCallback() {

            @Override
            public void onResult(String response, String code, String message, ArrayList<Album> result) {
                if (getActivity() != null) {

                    // Response "1" means the server answered. Within that, code "-1" shows an
                    // unauthorized-access dialog and adds nothing to the list.
                    if (response.equals("1")) {
                        if (code.equals("-1")) {
                            searchHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                        } else {
                            if (result.size() != 0) {
                                // The page advances only when data arrives: a page 1 with 20
                                // albums sets pageNumber to 2, so the next scroll asks for page 2.
                                pageNumber += 1;
                                albums.addAll(result);
                                bindAlbums();
                            } else {
                                // An empty page ends paging; onLoadMore checks reachedEnd and
                                // sends no further requests.
                                reachedEnd = true;
                                errorMessage = getString(R.string.err_no_albums_found);
                                // The adapter is null if the very first page is empty, so
                                // hideFooter can throw; that is caught so the empty view still
                                // shows.
                                try {
                                    albumsAdapter.hideFooter();
                                } catch (Exception e){
                                    e.printStackTrace();
                                }

                                updateViewState();
                            }
                        }

                    } else {
                        // On a server error the error layout appears only if the list is empty;
                        // albums that are already shown stay visible.
                        errorMessage = getString(R.string.err_server);
                        updateViewState();
                    }
                    progressBar.setVisibility(View.GONE);
                    // isLoading is cleared here, inside the getActivity() check, and offline; a
                    // detached request leaves it set and blocks more scroll loads.
                    isLoading = false;
                }
            }

            @Override
            public void onStart() {
                // The spinner replaces the view only when nothing is shown yet; a later page
                // keeps the list.
                if (albums.size() == 0) {
                    albums.clear();
                    emptyLayout.setVisibility(View.GONE);
                    albumsList.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }, searchHelper.buildRequest("song_search", pageNumber, "", "", AppState.searchText, "album", "", "", "", "", "", "", "", "", "", "", "", null));


        albumsTask.execute();
    } else {
        // Clearing isLoading here lets a later scroll try again once the network is back.
        isLoading = false;
        errorMessage = getString(R.string.err_internet_not_conn);
        updateViewState();
    }
    }

    /**
     * For page 1 (isAppending false) it builds a new adapter over albums, sets it on the grid and
     * updates visibility; for later pages it only notifies the existing adapter, because the grid
     * is already visible.
     */
    private void bindAlbums() {
        if (!isAppending) {
            albumsAdapter = new AlbumAdapter(getActivity(), albums, true);

            albumsList.setAdapter(albumsAdapter);

            updateViewState();
        } else {
            albumsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);

        // This listener is handed to ItemClickHelper; when it is called with a position, it opens
        // SongByCatActivity for the adapter's album at that position.
        searchHelper = new ItemClickHelper(getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(int position, String sectionName) {
                Intent playIntent = new Intent(getActivity(), SongByCatActivity.class);
                playIntent.putExtra("type", getString(R.string.albums));
                playIntent.putExtra("id", albumsAdapter.getItem(position).getId());
                playIntent.putExtra("name", albumsAdapter.getItem(position).getName());
                startActivity(playIntent);
            }
        });

        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.search_albums));
        // The list must exist before the first loadAlbums call, because both onStart and
        // updateViewState read its size.
        albums = new ArrayList<>();

        emptyLayout = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_albums);

        albumsList = (RecyclerView) rootView.findViewById(R.id.rv_albums);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        albumsList.setLayoutManager(layoutManager);
        albumsList.setItemAnimator(new DefaultItemAnimator());
        albumsList.setHasFixedSize(true);


        // onLoadMore ignores its page argument and uses pageNumber, which advances only after a
        // successful non-empty page.
        albumsList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!reachedEnd && !isLoading) {
                    // isLoading is set before posting, so that scroll events arriving before the
                    // runnable runs do not queue more loads.
                    isLoading = true;
                    // Triggered only when new data needs to be appended to the list
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // isAppending is set right before loadAlbums so that bindAlbums
                            // notifies the existing adapter instead of replacing it.
                            isAppending = true;
                            loadAlbums();
                        }
                    }, 0);
                }
            }
        });

        // Taps pass an empty section name, which this fragment's click listener does not use.
        albumsList.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                searchHelper.handleItemClick(position, "");
            }
        }));

        // The first load uses whatever AppState.searchText already holds, so opening this fragment
        // from the combined search shows albums for the same query.
        loadAlbums();

        // Needed so that onCreateOptionsMenu runs and the SearchView gets queryListener.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear(); // make sure there aren't duplicated items

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);

        // Get the search menu.
        MenuItem searchMenu = menu.findItem(R.id.menu_search);

        // Get SearchView object.
        SearchView searchView = (SearchView) searchMenu.getActionView();

        searchView.setOnQueryTextListener(queryListener);

    }

    /**
     * Shows the grid when albums has items. Otherwise it fills the empty frame with the layout
     * that matches errorMessage, sets the message text and adds a retry button that calls
     * loadAlbums with the current pageNumber and flags.
     */
    public void updateViewState() {
        if (albums.size() > 0) {
            albumsList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            albumsList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // Old content is removed so that repeated calls do not stack error views on top of
            // each other.
            emptyLayout.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = null;

            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                v = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                v = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                v = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView message = (TextView) v.findViewById(R.id.tv_empty_msg);
            message.setText(errorMessage);

            View btnTry = v.findViewById(R.id.btn_empty_try);
            btnTry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadAlbums();
                }
            });

            emptyLayout.addView(v);
        }
    }
}
