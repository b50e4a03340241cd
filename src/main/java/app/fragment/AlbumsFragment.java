/*
 * Shows a two-column grid of albums fetched page by page from the server, with a search box that
 * opens an album search screen. onCreateView wires the views and starts the first load. Scrolling
 * near the end triggers more loads through loadAlbums, whose callback appends to the shared albums
 * list, advances page and redraws through showAlbums or updateEmptyState. The loading and
 * reachedEnd flags gate scroll-triggered loads. When the list is empty, updateEmptyState swaps in
 * an error layout with a retry button.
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.songs.adapter.AlbumAdapter;
import app.songs.model.Album;
import app.network.task.AlbumListTask;
import app.songs.callback.OnItemClickListener;
import app.songs.callback.SongListResultCallback;

import com.Music.Love.Forever.Song.R;
import com.zenroro.song.SongByCatActivity;
import com.zenroro.utils.AppState;
import com.zenroro.utils.EndlessScrollListener;
import com.zenroro.utils.ItemClickHelper;
import com.zenroro.utils.RecyclerItemTouchListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class AlbumsFragment extends Fragment {

    private CircularProgressBar progressBar;
    private RecyclerView recyclerView;
    private FrameLayout emptyView;
    private ItemClickHelper itemClicks;
    private ArrayList<Album> albums;
    private GridLayoutManager layoutManager;
    private AlbumAdapter adapter;
    private String errorMessage;
    /**
     * Next page to request. It starts at 1 and rises by one only after a non-empty page, so a
     * failed or empty request asks for the same page again.
     */
    private int page = 1;
    /**
     * reachedEnd stops scroll loads once an empty page arrives. isAppending switches showAlbums
     * from building the adapter to notifying it. loading is set by the scroll listener and cleared
     * when a load ends or finds no network.
     */
    private Boolean reachedEnd = false, isAppending = false, loading = false;

    /**
     * Requests the page held in the page field through AlbumListTask; with no network it records
     * the offline message and shows the empty state instead. The page sent is this field, not the
     * page number that the scroll listener counts.
     */
    private void loadAlbums() {
        if (itemClicks.isNetworkAvailable()) {
            AlbumListTask task = new AlbumListTask(new SongListResultCallback() {
                @Override
                public void onResult(String result, String success, String message, ArrayList<Album> list) {
                    // The result can arrive after the fragment is detached; getString and the
                    // views need an attached fragment, so the result is dropped.
                    if (getActivity() == null) {
                        return;
                    }

                    // "1" means the task parsed the response; any other value is treated as a
                    // server error.
                    if (result.equals("1")) {
                        if (success.equals("-1")) {
                            // For a denied request only a dialog is shown; errorMessage and the
                            // list stay as they were.
                            itemClicks.showErrorDialog(getString(R.string.error_unauth_access), message);
                        } else {
                            if (list.size() != 0) {
                                // Example: page 1 returns albums, page becomes 2, and the next
                                // scroll load asks for page 2.
                                page++;
                                albums.addAll(list);
                                showAlbums();
                            } else {
                                // An empty page marks the end, so the scroll listener stops
                                // asking. The footer is hidden, and if nothing was ever loaded the
                                // no-albums layout is shown.
                                reachedEnd = true;
                                errorMessage = getString(R.string.err_no_albums_found);
                                try {
                                    adapter.hideFooter();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                updateEmptyState();
                            }
                        }
                    } else {
                        // With albums already on screen, updateEmptyState keeps them visible, so a
                        // failed append leaves the list as it is; only an empty list shows the
                        // server error layout.
                        errorMessage = getString(R.string.err_server);
                        updateEmptyState();
                    }

                    // Runs for every result that got past the detach check, including the
                    // unauthorized case, so the spinner is hidden and scroll loads are allowed
                    // again.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }

                @Override
                public void onStart() {
                    // The full-screen spinner is shown only for a load into an empty list, such as
                    // the first load or a retry; appends keep the list visible.
                    if (albums.size() == 0) {
                        albums.clear();
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, itemClicks.buildRequest("album_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            task.execute(String.valueOf(page));
        } else {
            loading = false;
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }
    }

    /**
     * The first successful load builds an adapter over the shared albums list. Once a scroll load
     * has set isAppending, new results are already in that list and only need
     * notifyDataSetChanged.
     */
    private void showAlbums() {
        if (!isAppending) {
            adapter = new AlbumAdapter(getActivity(), albums, true);
            recyclerView.setAdapter(adapter);
            updateEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);

        // Opens the album's songs, taking the id and name from the adapter item at the clicked
        // position.
        itemClicks = new ItemClickHelper(getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                intent.putExtra("type", getString(R.string.albums));
                intent.putExtra("id", adapter.getItem(position).getId());
                intent.putExtra("name", adapter.getItem(position).getName());
                startActivity(intent);

            }
        });

        albums = new ArrayList<>();

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_albums);
        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_albums);

        layoutManager = new GridLayoutManager(getActivity(), 2);

        // Footer rows span the full grid width
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Footer positions take the full span count, so with two columns a footer fills
                // both and regular items take one.
                return adapter.isFooter(position) ? layoutManager.getSpanCount() : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps are passed to the helper by position, with an empty type string.
                itemClicks.handleItemClick(position, "");
            }
        }));

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Skips the call while a load is running or after the last page. loading is set
                // here, before the deferred load starts, so repeated scroll events don't queue
                // more loads.
                if (!reachedEnd && !loading) {
                    loading = true;
                    // A zero delay runs the load on a later pass of the main loop, outside the
                    // scroll callback.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            isAppending = true;
                            loadAlbums();
                        }
                    }, 0);
                }
            }
        });

        // First load, with page 1 and isAppending false.
        loadAlbums();

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Removes items already in the menu before the search menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        // Show the search item if there is room, with a collapsible action view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);

        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Spaces become %20 before the query is stored in the shared AppState.searchText.
            AppState.searchText = query.replace(" ", "%20");

            SearchAlbumsFragment fragment = new SearchAlbumsFragment();
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hides the fragment whose index equals the back-stack count (the first fragment when
            // the stack is empty), then adds the search screen over it. The back-stack entry lets
            // Back undo both steps.
            trans.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            trans.add(R.id.fragment, fragment, AlbumsFragment.this.getString(R.string.search_albums));
            trans.addToBackStack(AlbumsFragment.this.getString(R.string.search_albums));
            trans.commit();
            return true;
        }
    };

    /**
     * Shows the list when it has albums. Otherwise it replaces the empty view's content with the
     * layout matching errorMessage and sets that layout's text and retry button. removeAllViews
     * keeps repeated calls from stacking layouts.
     */
    public void updateEmptyState() {

        if (albums.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = null;

            if (errorMessage.equals(getString(R.string.err_no_albums_found)))
                layout = inflater.inflate(R.layout.layout_err_nodata, null);
            else if (errorMessage.equals(getString(R.string.err_internet_not_conn)))
                layout = inflater.inflate(R.layout.layout_err_internet, null);
            else if (errorMessage.equals(getString(R.string.err_server)))
                layout = inflater.inflate(R.layout.layout_err_server, null);

            TextView textViewError = (TextView) layout.findViewById(R.id.tv_empty_msg);
            textViewError.setText(errorMessage);
            layout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry runs the same load with the current page and flags.
                    loadAlbums();
                }
            });

            emptyView.addView(layout);
        }
    }
}
