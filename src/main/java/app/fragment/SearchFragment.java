/*
 * Runs a combined search and shows songs, artists and albums in three horizontal lists, each with
 * a count label and a button that opens a full list. Submitting a query stores the text in
 * AppState.searchText, clears the three lists and calls loadSearchResults. That method sends one
 * "song_search" request for page 1 with no type filter. On status "1" the callback appends all
 * three result lists, updates the counts and builds new adapters; on another status, or when
 * offline, updateResultsVisibility shows an error view with a retry button. Tapping a song hands
 * the whole song list to PlayerService through AppState; tapping an artist or album opens
 * SongByCatActivity.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.songs.adapter.AlbumAdapter;
import app.songs.adapter.ArtistAdapter;
import app.songs.adapter.SongAdapter;
import app.songs.model.Album;
import app.songs.model.Artist;
import app.songs.model.Song;
import app.network.task.SearchTask;
import app.songs.callback.ItemClickListener;
import app.songs.callback.MixedSongsCallback;
import app.songs.callback.OnItemClickListener;

import com.Music.Love.Forever.Song.R;
import com.zenroro.song.MainActivity;
import com.zenroro.song.PlayerService;
import com.zenroro.song.SongByCatActivity;
import com.zenroro.utils.AppState;
import com.zenroro.utils.ItemClickHelper;
import com.zenroro.utils.RecyclerItemTouchListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class SearchFragment extends Fragment {


    /**
     * Each result type has its own RecyclerView, section layout and count label; resultsLayout
     * wraps all three sections.
     */
    private RecyclerView songsList, artistsList, albumsList;
    private LinearLayout songsLayout, artistsLayout, albumsLayout, resultsLayout;
    private TextView songsCountText, artistsCountText, albumsCountText;

    private ArrayList<Song> songs;
    private SongAdapter songAdapter;

    /**
     * TextViews used as buttons; each opens the full-list fragment for its result type.
     */
    private TextView songsAllButton, artistButton, albumsButton;

    private ArrayList<Album> albums;
    private AlbumAdapter albumAdapter;

    private ArrayList<Artist> artists;
    private ArtistAdapter artistAdapter;

    private ItemClickHelper searchHelper;

    private CircularProgressBar progressBar;
    private FrameLayout emptyLayout;
    /**
     * Set on every outcome: err_no_data_found on success, which is shown only if all three lists
     * come back empty; err_server on any other status; err_internet_not_conn when offline.
     */
    private String errorMessage;
    private SearchView searchView;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            if (searchHelper.isNetworkAvailable()) {
                // Spaces are stored as %20, so "love song" becomes "love%20song";
                // SearchAlbumsFragment later reads the same AppState.searchText.
                AppState.searchText = query.replace(" ", "%20");
                // All three lists are cleared before the request so that the counts and sections
                // reflect only the new query.
                songs.clear();
                artists.clear();
                albums.clear();

                // The adapters exist only after a first successful search, hence the null checks.
                if (songAdapter != null)
                    songAdapter.notifyDataSetChanged();

                if (albumAdapter != null)
                    albumAdapter.notifyDataSetChanged();

                if (artistAdapter != null)
                    artistAdapter.notifyDataSetChanged();

                loadSearchResults();
            } else
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();

            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            return false;
        }
    };

    /**
     * Sends the combined search when the network is up; otherwise it shows the offline error view
     * right away.
     */
    private void loadSearchResults() {

        if (searchHelper.isNetworkAvailable()) {
            
            // The request asks for page 1 of "song_search" with the stored query and an empty
            // type, so songs, artists and albums all come back in one response.
            SearchTask searchTask = new SearchTask(new MixedSongsCallback() {
                @Override
                public void onResult(String status, ArrayList<Song> songList, ArrayList<Artist> artistList, ArrayList<Album> albumList) {

                    // The result can arrive after the fragment has left its activity; getActivity() is null
                    // then, and the views and strings must not be touched.
                    if (getActivity() != null) {

                        // Status "1" is success; any other value is treated as a server error.
                        if (status.equals("1")) {
                            errorMessage = getString(R.string.err_no_data_found);

                            songs.addAll(songList);
                            artists.addAll(artistList);
                            albums.addAll(albumList);

                            // Counts are shown in brackets, for example "(3)" for three albums.
                            albumsCountText.setText("(" + albums.size() + ")");
                            artistsCountText.setText("(" + artists.size() + ")");
                            songsCountText.setText("(" + songs.size() + ")");

                            // New adapters are built after every successful search, not only the
                            // first one.
                            bindResultAdapters();
                        } else {
                            // The server error view appears only if all three lists are empty.
                            errorMessage = getString(R.string.err_server);
                            updateResultsVisibility();
                        }
                    }
                    // The spinner is hidden even when the fragment is detached, since it is
                    // outside the getActivity() check.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onStart() {
                    // Hides both the results and the empty layout while the spinner shows;
                    // updateResultsVisibility does not hide emptyLayout again on success, so it
                    // relies on this step.
                    songs.clear();
                    emptyLayout.setVisibility(View.GONE);
                    resultsLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }, searchHelper.buildRequest("song_search", 1,"", "", AppState.searchText, "", "", "", "", "", "", "", "", "",  "", "", "", null));


            searchTask.execute();

        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateResultsVisibility();
        }
    }

    /**
     * Builds new adapters for the three lists and then updates visibility. Only the song adapter
     * gets a click callback; taps on artists and albums go through the touch listeners set up in
     * onCreateView.
     */
    private void bindResultAdapters() {

        songAdapter = new SongAdapter(getActivity(), songs, new ItemClickListener() {
            @Override
            public void onDataChanged() {

            }

            @Override
            public void onItemClick(int position) {
                // Replaces the shared play queue with every song from this search and records the
                // tapped position. All AppState fields are written before startService, so they
                // are already set when the play intent is sent.
                AppState.isOnline =true;
                AppState.playQueue.clear();
                AppState.playQueue.addAll(songs);
                AppState.currentSource = "search";
                AppState.queueChanged = true;
                AppState.playPosition = position;

                // PlayerService is started with the action string "action.ACTION_PLAY".
                Intent playIntent = new Intent(getActivity(), PlayerService.class);
                playIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(playIntent);
            }
        });

        songsList.setAdapter(songAdapter);

        artistAdapter = new ArtistAdapter(artists);
        artistsList.setAdapter(artistAdapter);


        albumAdapter = new AlbumAdapter(albums);
        albumsList.setAdapter(albumAdapter);

        updateResultsVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_search, container, false);

        // The section name decides which list the position indexes: artists for the artist string,
        // albums for the albums string. Any other name starts SongByCatActivity with no extras.
        searchHelper = new ItemClickHelper(getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(int position, String sectionName) {

                Intent playIntent = new Intent(getActivity(), SongByCatActivity.class);

                if (sectionName.equals(getString(R.string.artist))) {
                    playIntent.putExtra("type", getString(R.string.artist));
                    playIntent.putExtra("id", artists.get(position).getId());
                    playIntent.putExtra("name", artists.get(position).getName());
                } else if(sectionName.equals(getString(R.string.albums))) {
                    playIntent.putExtra("type", getString(R.string.albums));
                    playIntent.putExtra("id", albums.get(position).getId());
                    playIntent.putExtra("name", albums.get(position).getName());
                }

                startActivity(playIntent);

            }
        });
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.search));

        // The lists must exist before loadSearchResults runs, because the callbacks append to them
        // and updateResultsVisibility reads their sizes.
        songs = new ArrayList<>();
        artists = new ArrayList<>();
        albums = new ArrayList<>();

        LinearLayout llAdView = (LinearLayout) rootView.findViewById(R.id.ll_adView);
        LinearLayout llAdView2 = (LinearLayout) rootView.findViewById(R.id.ll_adView2);

        // ItemClickHelper fills each of the two ad containers.
        searchHelper.showBannerAd(llAdView);
        searchHelper.showBannerAd(llAdView2);
        emptyLayout = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_search);

        artistsList = (RecyclerView) rootView.findViewById(R.id.rv_search_artist);
        // All three result lists scroll horizontally; only the section layouts stack vertically.
        LinearLayoutManager artistsLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        artistsList.setLayoutManager(artistsLayoutManager);
        artistsList.setItemAnimator(new DefaultItemAnimator());
        artistsList.setHasFixedSize(true);


        albumsList = (RecyclerView) rootView.findViewById(R.id.rv_search_albums);
        LinearLayoutManager albumsLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        albumsList.setLayoutManager(albumsLayoutManager);
        albumsList.setItemAnimator(new DefaultItemAnimator());
        albumsList.setHasFixedSize(true);

        songsList = (RecyclerView) rootView.findViewById(R.id.rv_search_songs);
        LinearLayoutManager songsLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        songsList.setLayoutManager(songsLayoutManager);
        songsList.setItemAnimator(new DefaultItemAnimator());
        songsList.setHasFixedSize(true);

        resultsLayout = (LinearLayout) rootView.findViewById(R.id.ll_search);

        songsLayout = (LinearLayout) rootView.findViewById(R.id.ll_search_song);
        artistsLayout = (LinearLayout) rootView.findViewById(R.id.ll_search_artist);
        albumsLayout = (LinearLayout) rootView.findViewById(R.id.ll_search_albums);

        artistsCountText = (TextView) rootView.findViewById(R.id.tv_search_artist_tot);
        albumsCountText = (TextView) rootView.findViewById(R.id.tv_search_albums_tot);
        songsCountText = (TextView) rootView.findViewById(R.id.tv_search_songs_tot);

        artistButton = (TextView) rootView.findViewById(R.id.tv_search_artist);
        songsAllButton = (TextView) rootView.findViewById(R.id.tv_search_songs_all);
        albumsButton = (TextView) rootView.findViewById(R.id.tv_search_albums);

        artistsList.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Passing the artist string makes the click listener index the artists list.
                searchHelper.handleItemClick(position, getString(R.string.artist));
            }
        }));

        albumsList.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Passing the albums string makes the click listener index the albums list.
                searchHelper.handleItemClick(position, getString(R.string.albums));
            }
        }));

        songsAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchSongsFragment searchSongsFragment = new SearchSongsFragment();
                // Each "all" button hides the fragment at index getBackStackEntryCount() in getFragments(), adds the full
                // list fragment and puts it on the back stack, so back returns here with results
                // kept.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, searchSongsFragment, getString(R.string.search_songs));
                transaction.addToBackStack(getString(R.string.search_songs));
                transaction.commit();
            }
        });

        // Uses the same back-stack transaction as the songs button, here for the full artist list.
        artistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArtistSearchFragment artistSearchFragment = new ArtistSearchFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, artistSearchFragment, getString(R.string.search_artist));
                transaction.addToBackStack(getString(R.string.search_artist));
                transaction.commit();
            }
        });

        albumsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same transaction as the other buttons; the new fragment loads its first
                // page from AppState.searchText, the query already shown here.
                SearchAlbumsFragment searchAlbumsFragment = new SearchAlbumsFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, searchAlbumsFragment, getString(R.string.search_albums));
                transaction.addToBackStack(getString(R.string.search_albums));
                transaction.commit();
            }
        });

        // The first load runs with whatever AppState.searchText holds when the fragment is
        // created.
        loadSearchResults();

        // Needed so that onCreateOptionsMenu runs and the SearchView gets queryListener.
        setHasOptionsMenu(true);

        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear(); // make sure there aren't duplicated items

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_search, menu);
        // Flags 9 are SHOW_AS_ACTION_IF_ROOM (1) plus COLLAPSE_ACTION_VIEW (8): in the bar when
        // there is room, and collapsible.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);

        // Get the search menu.
        MenuItem searchMenu = menu.findItem(R.id.menu_search);

        // Get SearchView object.
        searchView = (SearchView) searchMenu.getActionView();

        // Submits from the action-bar search box go to queryListener, which clears the lists and
        // searches again.
        searchView.setOnQueryTextListener(queryListener);

    }

    /**
     * When any list has items, it shows the results wrapper and each section only if its own list
     * has items: 5 songs, 0 artists and 2 albums show the song and album sections. When all lists
     * are empty, it builds the error view chosen by errorMessage.
     */
    public void updateResultsVisibility() {
        if (songs.size() > 0 || albums.size() > 0 || artists.size() > 0) {
            resultsLayout.setVisibility(View.VISIBLE);

            if (songs.size() > 0)
                songsLayout.setVisibility(View.VISIBLE);
            else
                songsLayout.setVisibility(View.GONE);

            if (artists.size() > 0)
                artistsLayout.setVisibility(View.VISIBLE);
            else
                artistsLayout.setVisibility(View.GONE);

            if (albums.size() > 0)
                albumsLayout.setVisibility(View.VISIBLE);
            else
                albumsLayout.setVisibility(View.GONE);

        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            // Old content is removed so that repeated calls do not stack error views on top of
            // each other.
            emptyLayout.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = null;

            // After a successful search that returned nothing, errorMessage is err_no_data_found,
            // so the no-data layout is chosen.
            if (errorMessage.equals(getString(R.string.err_no_data_found))) {
                v = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                v = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                v = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView message = (TextView) v.findViewById(R.id.tv_empty_msg);
            message.setText(errorMessage);

            View btnTry = v.findViewById(R.id.btn_empty_try);
            // The retry button runs the same search again with the stored AppState.searchText.
            btnTry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadSearchResults();
                }
            });

            emptyLayout.addView(v);
        }
    }
}
