/*
 * Builds a home screen with a banner pager and horizontal lists of trending songs, recently played
 * songs, artists and albums, filled from a single background request. onCreateView finds every
 * view, creates empty backing lists and then calls loadHomeData, which checks connectivity, runs
 * HomeDataTask, and on a status of "1" fills the lists, attaches the adapters and shows the
 * sections that have content. The listener given to ItemClickHelper branches on a type string.
 * Song taps rebuild the shared AppState play queue when its source changes and start
 * PlayerService. Artist taps, the "all" labels and search submissions add a fragment on the back
 * stack, while album and banner taps open SongByCatActivity.
 */
package app.fragment;

import android.annotation.SuppressLint;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.songs.adapter.AlbumAdapter;
import app.songs.adapter.ArtistAdapter;
import app.songs.adapter.BannerPagerAdapter;
import app.songs.adapter.SongAdapter;
import app.songs.callback.HomeDataCallback;
import app.songs.callback.ItemClickListener;
import app.songs.callback.OnItemClickListener;
import app.songs.model.Album;
import app.songs.model.Artist;
import app.songs.model.Banner;
import app.songs.model.Song;
import app.network.task.HomeDataTask;

import com.Music.Love.Forever.Song.R;
import com.zenroro.song.BaseActivity;
import com.zenroro.song.MainActivity;
import com.zenroro.song.PlayerService;
import com.zenroro.song.SongByCatActivity;
import com.zenroro.utils.AppState;
import com.zenroro.utils.ItemClickHelper;
import com.zenroro.utils.PlaylistDb;
import com.zenroro.utils.RecyclerItemTouchListener;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class HomeFragment extends Fragment {

    /**
     * Containers passed to playbackHelper.showBannerAd once a load result arrives.
     */
    private LinearLayout adLayout, adLayout2;
    /**
     * Set from string resources in the load callback and shown in the empty view's message text
     * when the server answers with a failure status.
     */
    private String errorMessage;
    /**
     * Trending and recent adapters; both are rebuilt on every successful load, each wrapping the
     * list it displays.
     */
    private SongAdapter trendingAdapter, recentAdapter;
    private ArtistAdapter artistAdapter;
    private AlbumAdapter albumAdapter;
    private EnchantedViewPager bannerPager;
    private BannerPagerAdapter bannerAdapter;
    /**
     * homeLayout wraps all sections and is hidden while loading; each of the other four wraps one
     * section and is toggled by updateSectionVisibility.
     */
    private LinearLayout homeLayout, trendingLayout, artistLayout, recentLayout, albumsLayout;
    private RecyclerView songRecycler, artistRecycler, albumRecycler, recentRecycler;
    /**
     * Source of the recently played songs that are added to recentSongs after a successful load.
     */
    private PlaylistDb songRepository;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    /**
     * Backing lists shared by the adapters and the click handler: a tap position from a section
     * indexes straight into that section's list, so they must stay in adapter order.
     */
    private ArrayList<Song> trendingSongs, recentSongs;
    private ArrayList<Artist> artists;
    private ArrayList<Album> albums;
    private ArrayList<Banner> banners;
    /**
     * Holds "trend" or "recent" after a song tap and is compared with AppState.currentSource to
     * decide whether the play queue must be rebuilt; starts empty.
     */
    private String currentCategory = "";
    /**
     * Created first in onCreateView, because loadHomeData and every tap handler go through it for
     * network checks, click dispatch, the request and ads.
     */
    private ItemClickHelper playbackHelper;
    private TextView artistAllLabel, songsAllLabel, recentAllLabel, albumsAllLabel;


    /**
     * Attached to the toolbar SearchView in onCreateOptionsMenu.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Returning false leaves typing to SearchView's default handling; nothing runs until
            // the query is submitted.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // the search request expects spaces as %20
            AppState.searchText = query.replace(" ", "%20");
            // The new fragment goes into R.id.fragment and the home fragment, found by its tag, is
            // hidden rather than removed. Because the transaction is on the back stack, pressing
            // back pops it, removes the search fragment and shows home again with its loaded data
            // intact. Returning true marks the submit as handled.
            SearchFragment searchFragment = new SearchFragment();
            FragmentManager manager = getFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.hide(manager.findFragmentByTag(HomeFragment.this.getString(R.string.home)));
            ft.add(R.id.fragment, searchFragment, HomeFragment.this.getString(R.string.search));
            ft.addToBackStack(HomeFragment.this.getString(R.string.search));
            ft.commit();
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Required for onCreateOptionsMenu to be called, which installs the search menu for this
        // fragment.
        setHasOptionsMenu(true);

        // One dispatcher for every section: the type string picks the branch and position indexes
        // the matching list. Song branches start playback and return early, the artist branch
        // swaps fragments and returns, album and banner branches build an intent that reaches the
        // final startActivity, and any other type returns. That last return means intent is always
        // assigned before startActivity runs.
        playbackHelper = new ItemClickHelper(getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(int position, String itemType) {
                Intent intent;
                if (itemType.equals(getString(R.string.songs))) {
                    AppState.isOnline = true;
                    // The queue is replaced only when the source changes. For example, a first
                    // trending tap sets currentSource to "trend", copies trendingSongs into
                    // playQueue and raises queueChanged; a second trending tap only moves
                    // playPosition within the queue already there.
                    currentCategory = "trend";
                    if (!AppState.currentSource.equals(currentCategory)) {
                        AppState.playQueue.clear();
                        AppState.playQueue.addAll(trendingSongs);
                        AppState.currentSource = currentCategory;
                        AppState.queueChanged = true;
                    }
                    AppState.playPosition = position;

                    // PlayerService reads the position and queue from AppState, so both must be
                    // set before the service receives the play action.
                    intent = new Intent(getActivity(), PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    getActivity().startService(intent);
                    return;
                } else if (itemType.equals(getString(R.string.recent))) {
                    // Same queue rule as the trending branch, keyed by "recent" and filled from
                    // recentSongs.
                    currentCategory = "recent";
                    AppState.isOnline = true;
                    if (!AppState.currentSource.equals(currentCategory)) {
                        AppState.playQueue.clear();
                        AppState.playQueue.addAll(recentSongs);
                        AppState.currentSource = currentCategory;
                        AppState.queueChanged = true;
                    }
                    AppState.playPosition = position;

                    intent = new Intent(getActivity(), PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    getActivity().startService(intent);
                    return;
                } else if (itemType.equals(getString(R.string.artist))) {
                    AlbumsByArtistFragment albumsByArtistFragment = new AlbumsByArtistFragment();
                    Bundle arguments = new Bundle();
                    // The selected Artist travels to the next fragment as a Serializable argument
                    // under the key "item".
                    arguments.putSerializable("item", artists.get(position));
                    albumsByArtistFragment.setArguments(arguments);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Hides the fragment whose index in the manager's list equals the back stack
                    // depth; with an empty back stack that is index 0. The "all" label handlers
                    // below use the same lookup.
                    ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                    ft.add(R.id.fragment, albumsByArtistFragment, getString(R.string.albums));
                    ft.addToBackStack(getString(R.string.albums));
                    ft.commit();
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
                    return;
                } else if (itemType.equals(getString(R.string.albums))) {
                    intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.albums));
                    // Album id and name are passed as extras under the keys "id" and "name", with
                    // "type" telling SongByCatActivity which kind of item was picked.
                    intent.putExtra("id", albums.get(position).getId());
                    intent.putExtra("name", albums.get(position).getName());
                } else if (itemType.equals(getString(R.string.banner))) {
                    intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.banner));
                    intent.putExtra("id", banners.get(position).getId());
                    intent.putExtra("name", banners.get(position).getName());
                    // Banners also pass their song data under "songs", which album taps do not.
                    intent.putExtra("songs", banners.get(position).getSongs());
                } else {
                    return;
                }
                startActivity(intent);
            }
        });

        // Every list is created empty before the first load, because the callback appends to them
        // and tap handlers index into them.
        songRepository = new PlaylistDb(getActivity());
        adLayout = (LinearLayout) view.findViewById(R.id.ll_adView);
        adLayout2 = (LinearLayout) view.findViewById(R.id.ll_adView2);

        recentSongs = new ArrayList<>();
        artists = new ArrayList<>();
        banners = new ArrayList<>();
        albums = new ArrayList<>();
        trendingSongs = new ArrayList<>();

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_home);

        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        // The connection error layout is inflated without a parent and then added to
        // emptyContainer, so it becomes the container's only child; its text view tv_empty_msg is
        // later reused for both the server and the connectivity messages.
        LayoutInflater inflater2 = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View emptyView = inflater2.inflate(R.layout.layout_err_internet, null);
        emptyContainer.addView(emptyView);

        // Retry simply runs the whole load again; the button sits inside the error view, so it can
        // only be pressed while that view is showing.
        View.OnClickListener refresh = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHomeData();
            }
        };
        View buttonTry = emptyView.findViewById(R.id.btn_empty_try);
        buttonTry.setOnClickListener(refresh);

        bannerPager = (EnchantedViewPager) view.findViewById(R.id.viewPager_home);
        bannerPager.useScale();
        bannerPager.removeAlpha();

        // The four lists below share one setup: a horizontal LinearLayoutManager, the default
        // animator and a fixed size. Each needs its own layout manager, because a RecyclerView
        // cannot share one with another.
        artistRecycler = (RecyclerView) view.findViewById(R.id.rv_home_artist);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        artistRecycler.setLayoutManager(layoutManager1);
        artistRecycler.setItemAnimator(new DefaultItemAnimator());
        artistRecycler.setHasFixedSize(true);

        albumRecycler = (RecyclerView) view.findViewById(R.id.rv_home_albums);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        albumRecycler.setLayoutManager(layoutManager2);
        albumRecycler.setItemAnimator(new DefaultItemAnimator());
        albumRecycler.setHasFixedSize(true);

        songRecycler = (RecyclerView) view.findViewById(R.id.rv_home_songs);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        songRecycler.setLayoutManager(layoutManager3);
        songRecycler.setItemAnimator(new DefaultItemAnimator());
        songRecycler.setHasFixedSize(true);

        recentRecycler = (RecyclerView) view.findViewById(R.id.rv_home_recent);
        LinearLayoutManager layoutManager4 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recentRecycler.setLayoutManager(layoutManager4);
        recentRecycler.setItemAnimator(new DefaultItemAnimator());
        recentRecycler.setHasFixedSize(true);

        homeLayout = (LinearLayout) view.findViewById(R.id.ll_home);
        trendingLayout = (LinearLayout) view.findViewById(R.id.ll_trending);
        artistLayout = (LinearLayout) view.findViewById(R.id.ll_artist);
        albumsLayout = (LinearLayout) view.findViewById(R.id.ll_albums);
        recentLayout = (LinearLayout) view.findViewById(R.id.ll_recent);
        artistAllLabel = (TextView) view.findViewById(R.id.tv_home_artist_all);
        songsAllLabel = (TextView) view.findViewById(R.id.tv_home_songs_all);
        albumsAllLabel = (TextView) view.findViewById(R.id.tv_home_albums_all);
        recentAllLabel = (TextView) view.findViewById(R.id.tv_home_recent_all);

        // Must come after every findViewById above, since the task's onStart and onResult touch
        // emptyContainer, homeLayout, progressBar and the recyclers through these fields.
        loadHomeData();

        // Only the artist and album lists use touch listeners; song taps come through the
        // ItemClickListener passed to SongAdapter in loadHomeData.
        artistRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                playbackHelper.handleItemClick(position, getString(R.string.artist));
            }
        }));

        albumRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                playbackHelper.handleItemClick(position, getString(R.string.albums));
            }
        }));

        // Each "all" label opens a full list fragment, using the same hide, add and back stack
        // pattern as the artist tap, tagged and titled with its own string.
        artistAllLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategoriesFragment artistsFragment = new CategoriesFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, artistsFragment, getString(R.string.artist));
                ft.addToBackStack(getString(R.string.artist));
                ft.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.artist));
            }
        });

        albumsAllLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumsFragment albumsFragment = new AlbumsFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, albumsFragment, getString(R.string.albums));
                ft.addToBackStack(getString(R.string.albums));
                ft.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });

        songsAllLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategorySongsFragment categorySongsFragment = new CategorySongsFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, categorySongsFragment, getString(R.string.all_songs));
                ft.addToBackStack(getString(R.string.all_songs));
                ft.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.all_songs));
            }
        });

        recentAllLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Switches the dashboard's bottom navigation to item 1 rather than opening a
                    // fragment here; any exception, such as the static bottomNav not being set
                    // yet, is printed and the tap does nothing.
                    DashboardFragment.bottomNav.changeCurrentItem(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    /**
     * Runs only after a successful load, so each section's visibility reflects the lists just
     * filled; the banner pager is not toggled here. For example, two recent songs hide the recent
     * section, while a single trending song is enough to show the trending one.
     */
    private void updateSectionVisibility(){
        // the recent section is only shown with at least three songs
        if (recentSongs.size() < 3) {
            recentLayout.setVisibility(View.GONE);
        } else {
            recentLayout.setVisibility(View.VISIBLE);
        }
        if (trendingSongs.size() == 0) {
            trendingLayout.setVisibility(View.GONE);
        } else {
            trendingLayout.setVisibility(View.VISIBLE);
        }
        if (artists.size() == 0) {
            artistLayout.setVisibility(View.GONE);
        } else {
            artistLayout.setVisibility(View.VISIBLE);
        }
        if (albums.size() == 0) {
            albumsLayout.setVisibility(View.GONE);
        } else {
            albumsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without a network, the error view is shown straight away with the no-connection message and
     * no request is made. Otherwise HomeDataTask reports back through onStart, then onResult.
     */
    private void loadHomeData(){
        if (playbackHelper.isNetworkAvailable()) {
            new HomeDataTask(new HomeDataCallback() {
                @Override
                public void onResult(String status, ArrayList<Banner> arrBanners, ArrayList<Album> albumList, ArrayList<Artist> artistList, ArrayList<Song> trendingList) {
                    // Results can arrive after the fragment has been detached, when getActivity()
                    // is null; all view and list work is skipped then.
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            // Results are appended to the existing lists, which the adapters built
                            // below then wrap.
                            banners.addAll(arrBanners);
                            albums.addAll(albumList);
                            artists.addAll(artistList);
                            trendingSongs.addAll(trendingList);
                            recentSongs.addAll(songRepository.getRecentSongs(true, "15"));
                            // with nothing queued yet, the trending list becomes the play queue
                            if (AppState.playQueue.size() == 0 && trendingList.size() > 0) {
                                AppState.playQueue.addAll(trendingList);
                                ((BaseActivity) getActivity()).updatePlayerInfo(AppState.playQueue.get(0), "home");
                            }
                            updateSectionVisibility();
                            // Adapters are created fresh on each successful load instead of being
                            // notified of changes.
                            bannerAdapter = new BannerPagerAdapter(getActivity(), banners);
                            bannerPager.setAdapter(bannerAdapter);
                            // With three or more banners, starting on index 1 leaves one page on
                            // each side of the current one; with one or two banners the pager
                            // stays on index 0.
                            if (bannerAdapter.getCount() > 2) {
                                bannerPager.setCurrentItem(1);
                            }
                            artistAdapter = new ArtistAdapter(artists);
                            artistRecycler.setAdapter(artistAdapter);
                            // Both song adapters check connectivity before dispatching, since
                            // playback streams and a tap without a network shows a toast instead.
                            trendingAdapter = new SongAdapter(getActivity(), trendingSongs, new ItemClickListener() {
                                @Override
                                public void onDataChanged() {
                                }

                                @Override
                                public void onItemClick(int position) {
                                    if (playbackHelper.isNetworkAvailable()) {
                                        playbackHelper.handleItemClick(position, getString(R.string.songs));
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            songRecycler.setAdapter(trendingAdapter);
                            recentAdapter = new SongAdapter(getActivity(), recentSongs, new ItemClickListener() {
                                @Override
                                public void onDataChanged() {
                                }

                                @Override
                                public void onItemClick(int position) {
                                    if (playbackHelper.isNetworkAvailable()) {
                                        playbackHelper.handleItemClick(position, getString(R.string.recent));
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            recentRecycler.setAdapter(recentAdapter);
                            albumAdapter = new AlbumAdapter(albums);
                            albumRecycler.setAdapter(albumAdapter);
                            // Loading hid homeLayout in onStart, so it is shown again only on
                            // success; sections inside it were already sized by
                            // updateSectionVisibility.
                            homeLayout.setVisibility(View.VISIBLE);
                            errorMessage = getString(R.string.err_no_artist_found);
                        } else {
                            // Any status other than "1" counts as a server error: the home content
                            // stays hidden and the error view with its retry button is shown.
                            errorMessage = getString(R.string.err_server);
                            ((TextView) emptyContainer.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
                            emptyContainer.setVisibility(View.VISIBLE);
                        }
                        // The progress bar is hidden on both success and failure, but only while
                        // the fragment is still attached.
                        progressBar.setVisibility(View.GONE);
                    }
                    // Banner ads are requested for both containers once a result arrives, after
                    // the attachment check rather than inside it.
                    playbackHelper.showBannerAd(adLayout);
                    playbackHelper.showBannerAd(adLayout2);
                }

                @Override
                public void onStart() {
                    emptyContainer.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }, playbackHelper.buildRequest("home", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        } else {
            ((TextView) emptyContainer.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_internet_not_conn));
            emptyContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items added by the activity or other fragments, so the search
        // item is not duplicated.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // show if room, collapsible action view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        MenuItem item = menu.findItem(R.id.menu_search);
        SearchView sv = (SearchView) item.getActionView();
        // The search view comes from the menu item's action view, so the listener is attached
        // again each time the menu is recreated.
        sv.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }
}
