/*
 * Loads the server's playlists a page at a time into a two-column grid and opens
 * SongByServerPlaylistActivity for the tapped playlist. loadPlaylists sends a "playlist" request
 * for the current page. Its callback either appends a non-empty page through updateAdapter, or
 * stores an error message that updateEmptyView turns into an error layout with a retry button. The
 * scroll listener requests further pages until an empty page sets noResults, after which it hides
 * the adapter's footer. Text typed in the search field filters the loaded playlists through the
 * adapter's filter instead of asking the server.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Music.Love.Forever.Song.R;
import com.zenroro.song.SongByServerPlaylistActivity;
import com.zenroro.utils.EndlessScrollListener;
import com.zenroro.utils.ItemClickHelper;
import com.zenroro.utils.RecyclerItemTouchListener;

import app.songs.adapter.PlaylistAdapter2;
import app.songs.model.Playlist2;
import app.network.task.PlaylistTask;
import app.songs.callback.OnItemClickListener;
import app.songs.callback.PlaylistResultCallback;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class PlaylistFragment2 extends Fragment {

    /**
     * Created in onCreateView before the first load. It checks connectivity, builds requests,
     * shows the unauthorised-access dialog and receives taps.
     */
    private ItemClickHelper connectionHelper;
    /**
     * Null until the first non-empty page arrives; the span lookup, footer hiding and filtering
     * all depend on it.
     */
    private PlaylistAdapter2 playlistAdapter;
    private CircularProgressBar loadingBar;
    private RecyclerView playlistList;
    private FrameLayout emptyContainer;
    /**
     * Kept as a field so the span lookup can read the column count.
     */
    private GridLayoutManager layoutManager;
    /**
     * Set when the options menu is built; the query listener reads it to tell whether the search
     * field is expanded.
     */
    private SearchView searchView;
    private String errorMessage;
    private ArrayList<Playlist2> playlists;
    /**
     * Next page to request; only a non-empty result advances it.
     */
    private int page = 1;
    /**
     * noResults ends paging after an empty page; refreshing chooses between a new adapter and
     * notifying the existing one.
     */
    private Boolean noResults = false, refreshing = false;

    /*****************************************************************
     Loading Data From Server
     *****************************************************************/
    private void loadPlaylists() {
        if (connectionHelper.isNetworkAvailable()) {
            PlaylistTask playlistTask = new PlaylistTask(new PlaylistResultCallback() {
                @Override
                public void onResult(String success, String verifyStatus, String message, ArrayList<Playlist2> items) {
                    // Results that arrive after the fragment has left its activity are dropped.
                    if (getActivity() != null) {
                        if (success.equals("1")) {
                            if (verifyStatus.equals("-1")) {
                                connectionHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else {
                                // Example: page 1 returns items, so page becomes 2, the items are
                                // appended, and the next scroll asks for page 2.
                                if (items.size() != 0) {
                                    page++;
                                    playlists.addAll(items);
                                    updateAdapter();
                                } else {
                                    noResults = true;
                                    errorMessage = getString(R.string.err_no_playlist_found);
                                    // The adapter exists only after a non-empty page. When the
                                    // very first page is empty, this call fails on a null adapter,
                                    // and the exception is caught so the empty view still shows.
                                    try {
                                        playlistAdapter.hideFooter();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    updateEmptyView();
                                }
                            }
                        } else {
                            // A failed request leaves page and noResults unchanged, so the next
                            // scroll or retry asks for the same page.
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }
                        loadingBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStart() {
                    // Only when nothing has been loaded does the spinner replace the list and
                    // error views; later pages load behind the existing grid.
                    if (playlists.size() == 0) {
                        playlists.clear();
                        emptyContainer.setVisibility(View.GONE);
                        playlistList.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                }
            }, connectionHelper.buildRequest("playlist", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            // The page number goes both into the request and to execute. execute returns before
            // the result, which comes back through the callbacks above.
            playlistTask.execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
        }
    }

    /**
     * Called only after items were appended. The first page builds an adapter over the shared
     * playlists list and reruns updateEmptyView, while scroll-loaded pages just notify the
     * existing adapter.
     */
    private void updateAdapter() {
        if (!refreshing) {
            playlistAdapter = new PlaylistAdapter2(getActivity(), playlists);
            playlistList.setAdapter(playlistAdapter);
            updateEmptyView();
        } else {
            playlistAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_albums, container, false);

        connectionHelper = new ItemClickHelper(getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                // The tapped playlist is read from the adapter at that position and sent as the
                // "item" extra, with the playlist label as "type".
                Intent intent = new Intent(getActivity(), SongByServerPlaylistActivity.class);
                intent.putExtra("type", getString(R.string.playlist));
                intent.putExtra("item", playlistAdapter.getItem(position));
                startActivity(intent);
            }
        });

        playlists = new ArrayList<>();

        emptyContainer = (FrameLayout) v.findViewById(R.id.fl_empty);
        loadingBar = (CircularProgressBar) v.findViewById(R.id.pb_albums);
        playlistList = (RecyclerView) v.findViewById(R.id.rv_albums);

        // Two columns; each cell takes one span and the adapter's footer takes the full row.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: with 2 columns, a footer position returns 2 so it fills its row, and
                // any other position returns 1.
                return playlistAdapter.isFooter(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        playlistList.setLayoutManager(layoutManager);
        playlistList.setItemAnimator(new DefaultItemAnimator());
        playlistList.setHasFixedSize(true);
        playlistList.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                connectionHelper.handleItemClick(position, "");
            }
        }));
        // Paging continues while noResults is false; after an empty page, each further trigger
        // only hides the footer.
        playlistList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noResults) {
                    // Posting with no delay starts the load after the scroll callback returns,
                    // with refreshing set so the result is added to the current adapter.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshing = true;
                            loadPlaylists();
                        }
                    }, 0);
                } else {
                    playlistAdapter.hideFooter();
                }
            }
        });

        // The first load runs with refreshing false, so a non-empty result creates the adapter.
        loadPlaylists();

        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        // Kept so onQueryTextChange can check whether the field is expanded.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    androidx.appcompat.widget.SearchView.OnQueryTextListener queryListener = new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Filtering needs an adapter and an expanded search field. It only narrows what the
            // adapter shows and requests nothing from the server.
            if (playlistAdapter != null && !searchView.isIconified()) {
                playlistAdapter.getFilter().filter(query);
                playlistAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to the SearchView itself.
            return false;
        }
    };

    /**
     * Shows the grid when playlists holds items. Otherwise the container is refilled with the
     * error layout matching errorMessage, its text set to that message and its retry button bound
     * to loadPlaylists.
     */
    public void updateEmptyView() {
        if (playlists.size() > 0) {
            playlistList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            playlistList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Earlier error views are removed so repeated failures leave only one.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;
            if (errorMessage.equals(getString(R.string.err_no_playlist_found))) {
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
                    loadPlaylists();
                }
            });
            emptyContainer.addView(view);
        }
    }

}
