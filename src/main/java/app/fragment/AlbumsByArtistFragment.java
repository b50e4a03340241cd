/*
 * Shows one artist's albums in a two-column grid, with a row that opens all of the artist's songs.
 * The albums are loaded one page at a time from the server. onCreateView reads the Artist from the
 * arguments, wires up taps, scrolling and the search menu, then calls loadAlbums for the first
 * page. In onResult, new albums are appended to the albums list and page advances; an empty page
 * sets endReached, and an error sets errorMessage. showAlbums and showStatus then choose between
 * the grid and an error panel whose retry button calls loadAlbums again, while the loading,
 * forceLoad and endReached flags govern the scroll-triggered requests.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.songs.adapter.AlbumAdapter;
import app.songs.model.Album;
import app.songs.model.Artist;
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

public class AlbumsByArtistFragment extends Fragment {

    private TextView artistNameView;

    /**
     * Accumulates every page received and is handed to the adapter when it is built; its size
     * tells onStart and showStatus whether anything has been shown yet.
     */
    private ArrayList<Album> albums;

    /**
     * Holds one of three resource strings, which showStatus compares against to pick the error
     * layout.
     */
    private String errorMessage;

    private RecyclerView albumList;

    private LinearLayout allSongsLayout;

    private AlbumAdapter adapter;

    private CircularProgressBar progressBar;

    private FrameLayout emptyLayout;

    private Artist artist;

    private GridLayoutManager layoutManager;

    /**
     * Next page to request; it starts at 1 and advances only when a page comes back non-empty, so
     * a failed or empty load asks for the same page again.
     */
    private int page = 1;

    private ItemClickHelper helper;

    /**
     * Set once the server returns an empty page; from then on scrolling requests nothing more.
     */
    private Boolean endReached = false;

    /**
     * Stays false until the first scroll-triggered load; while it is false showAlbums builds a new
     * adapter, and afterwards it only notifies the existing one.
     */
    private Boolean forceLoad = false;

    /**
     * Guards against a second scroll-triggered request while one is in flight; cleared in onResult
     * and when no request can be sent.
     */
    private Boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_albums_by_art, container, false);

        // Both tap sources go through this one listener, and itemType picks the destination: an
        // empty string opens one album's songs, while "all" opens every song of the artist.
        helper = new ItemClickHelper(getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(int position, String itemType) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                switch (itemType) {
                    case "":
                        intent.putExtra("type", getString(R.string.albums));
                        intent.putExtra("id",
                                adapter.getItem(position).getId());
                        intent.putExtra("name",
                                adapter.getItem(position).getName());
                        break;
                    case "all":
                        intent.putExtra("type", getString(R.string.artist));
                        intent.putExtra("id", artist.getId());
                        intent.putExtra("name", artist.getName());
                        break;
                }

                // Both cases start SongByCatActivity; an itemType matching neither case starts it
                // with no extras.
                startActivity(intent);
            }
        });

        albums = new ArrayList<>();

        // The Artist must arrive as a Serializable under the key "item", as CategoriesFragment
        // supplies it; the later artist.getName() call depends on it.
        artist = (Artist) getArguments().getSerializable("item");

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_albums);
        emptyLayout = (FrameLayout) view.findViewById(R.id.fl_empty);
        artistNameView = (TextView) view.findViewById(R.id.tv_artist);
        allSongsLayout = (LinearLayout) view.findViewById(R.id.ll_artist_all_songs);

        albumList = (RecyclerView) view.findViewById(R.id.rv_albums);

        layoutManager = new GridLayoutManager(getActivity(), 2);
        // The footer spans the full row of two columns while each album takes one, so with six
        // albums in positions 0 to 5 filling three rows, a footer at position 6 gets a row of its
        // own.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isFooter(position) ? layoutManager.getSpanCount() : 1;
            }
        });

        // The grid does not pass nested scroll events on to its parents.
        albumList.setNestedScrollingEnabled(false);
        albumList.setLayoutManager(layoutManager);
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setHasFixedSize(true);

        artistNameView.setText(artist.getName());

        allSongsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 is only a placeholder here, because the "all" branch reads nothing
                // but the artist.
                helper.handleItemClick(0, "all");
            }
        });

        albumList.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(),
                new RecyclerItemTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        helper.handleItemClick(position, "");
                    }
                }));

        albumList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemCount) {
                // Requests the next page only when none is pending and the end has not been
                // reached; loading is set at once so that repeated scroll callbacks before the
                // posted runnable runs are ignored.
                if (!endReached && !loading) {
                    loading = true;
                    // A zero delay puts the load on the main looper's queue, so it runs after the
                    // current scroll callback returns; forceLoad is set there so the result only
                    // refreshes the existing adapter.
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    forceLoad = true;
                                    loadAlbums();
                                }
                            }, 0);
                }
            }
        });

        // The first load runs with forceLoad still false, so its result builds the adapter.
        loadAlbums();

        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Sends the request for the current page through AlbumListTask, passing the artist's id to
     * buildRequest, and handles the answer in the callback; without a network it shows the offline
     * panel instead.
     */
    private void loadAlbums() {
        if (helper.isNetworkAvailable()) {
            new AlbumListTask(new SongListResultCallback() {
                                  @Override
                                  public void onResult(String success, String status,
                                                       String message, ArrayList<Album> albumArrayList) {
                                      // Results that arrive after the fragment has left its
                                      // activity are dropped, since getString and the views need
                                      // it.
                                      if (getActivity() != null) {
                                          // A success of "1" means the server answered; a status
                                          // of "-1" within it opens an error dialog and leaves the
                                          // list untouched.
                                          if (success.equals("1")) {
                                              if (status.equals("-1")) {
                                                  helper.showErrorDialog(getString(R.string.error_unauth_access),
                                                          message);
                                              } else {
                                                  // Worked case: page 1 returns 10 albums, so page
                                                  // becomes 2 and the list holds 10; if page 2 then
                                                  // returns none, endReached is set and page stays 2.
                                                  if (albumArrayList.size() != 0) {
                                                      page = page + 1;
                                                      albums.addAll(albumArrayList);
                                                      showAlbums();
                                                  } else {
                                                      endReached = true;
                                                      errorMessage = getString(R.string.err_no_albums_found);
                                                      // When the very first page is empty no adapter
                                                      // exists yet, so hideFooter throws; the catch lets
                                                      // the callback carry on to showStatus.
                                                      try {
                                                          adapter.hideFooter();
                                                      } catch (Exception e) {
                                                          e.printStackTrace();
                                                      }
                                                      // If albums are already listed, showStatus keeps the
                                                      // grid, so the no-albums panel appears only when the
                                                      // first page is empty.
                                                      showStatus();
                                                  }
                                              }
                                          } else {
                                              errorMessage = getString(R.string.err_server);
                                              showStatus();
                                          }

                                          // Runs after every outcome, including the status "-1"
                                          // dialog, so the spinner is hidden and a later scroll
                                          // can load again.
                                          progressBar.setVisibility(View.GONE);
                                          loading = false;
                                      }
                                  }

                                  @Override
                                  public void onStart() {
                                      // Before any album is shown the spinner comes up, with
                                      // both the list and the empty layout hidden. After the
                                      // first page the screen stays unchanged.
                                      if (albums.size() == 0) {
                                          albums.clear();
                                          emptyLayout.setVisibility(View.GONE);
                                          albumList.setVisibility(View.GONE);
                                          progressBar.setVisibility(View.VISIBLE);
                                      }
                                  }
                              },
                    helper.buildRequest(
                            "artist_album_list",
                            page,
                            "",
                            artist.getId(),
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
            // With no network, no request is sent; loading is cleared so that a later scroll asks
            // again.
            loading = false;
            // showStatus keeps the grid when albums are already listed, so the offline panel only
            // replaces an empty screen.
            errorMessage = getString(R.string.err_internet_not_conn);
            showStatus();
        }
    }

    /**
     * Decides between creating the adapter and refreshing it, based on whether a scroll-triggered
     * load has happened yet.
     */
    private void showAlbums() {
        if (!forceLoad) {
            adapter = new AlbumAdapter(getActivity(),
                    albums,
                    true);
            albumList.setAdapter(adapter);

            showStatus();
        } else {
            // Later pages reuse the adapter built from the first result and only notify it that
            // the data changed.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Items already in the menu are removed, so only the search item from menu_search remains.
        menu.clear();

        inflater.inflate(R.menu.menu_search, menu);

        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);

        // The action view must be an androidx SearchView, or this cast fails.
        SearchView search_view = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        search_view.setOnQueryTextListener(searchListener);

    }

    /**
     * Submitting a query opens SearchAlbumsFragment on top of this one; typing alone does nothing.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {

            // Spaces are encoded for use in the request URL
            AppState.searchText = s.replace(" ", "%20");

            // The encoded query, for example "love song" stored as "love%20song", is kept in the
            // static AppState.searchText and not in the new fragment's arguments.
            Fragment fragment = new SearchAlbumsFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hides the fragment whose list index equals the back-stack depth; each of these
            // transactions adds one fragment and one back-stack entry, which keeps that index on
            // the newest fragment.
            ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            ft.add(R.id.fragment,
                    fragment,
                    getString(R.string.search_albums));
            // Because of the back-stack entry, Back removes the search fragment and shows the
            // hidden one again.
            ft.addToBackStack(getString(R.string.search_albums));
            ft.commit();

            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves text changes to SearchView's default handling.
            return false;
        }
    };

    /**
     * Shows the grid when any album is held; otherwise it fills the empty layout with the panel
     * that matches errorMessage, together with a retry button.
     */
    public void showStatus() {

        if (albums.size() > 0) {
            albumList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            albumList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

            // Clearing first keeps repeated calls from stacking panels on top of each other.
            emptyLayout.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout = null;

            // errorMessage must equal one of these three strings, and each one maps to its own
            // layout.
            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                layout = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                layout = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                layout = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView text = (TextView) layout.findViewById(R.id.tv_empty_msg);
            text.setText(errorMessage);

            // Retry calls loadAlbums with page and forceLoad unchanged, so it asks again for the
            // page that was not received.
            layout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadAlbums();
                }
            });

            emptyLayout.addView(layout);
        }
    }
}
