/*
 * Shows the favourite songs read from PlaylistDb once, when the view is created, in a vertical
 * list, and plays them online when one is tapped. A tap rebuilds the shared AppState play queue
 * from favorites only when the source or list differs, then sets the position and starts
 * PlayerService with a play action. An empty list shows the no-data layout with its retry button
 * hidden. Between onStart and onStop the fragment receives sticky Album events, which refresh the
 * rows; the search box filters the adapter.
 */
package app.fragment;

import android.content.Intent;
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

import app.songs.adapter.FavoriteAdapter;
import app.songs.callback.ItemClickListener;
import app.songs.callback.OnItemClickListener;
import app.songs.model.Album;
import app.songs.model.Song;

import com.Music.Love.Forever.Song.R;
import com.zenroro.song.PlayerService;
import com.zenroro.utils.AppState;
import com.zenroro.utils.BusProvider;
import com.zenroro.utils.ItemClickHelper;
import com.zenroro.utils.PlaylistDb;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoritesFragment extends Fragment{
    private RecyclerView recyclerView;
    private ArrayList<Song> favorites;
    private FavoriteAdapter adapter;
    private ItemClickHelper helper;
    private CircularProgressBar progressBar;
    private FrameLayout emptyView;
    private SearchView searchView;
    /**
     * Written to AppState.currentSource and compared with it to decide whether the queue must be
     * rebuilt.
     */
    private String source = "fav";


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

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            if(adapter!=null && !searchView.isIconified()){
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        PlaylistDb playlistDb = new PlaylistDb(getActivity());
        helper = new ItemClickHelper(getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {

                // Favourites play online; the queue is rebuilt only when switching from another
                // source or list.
                AppState.isOnline = true;
                if (!AppState.currentSource.equals(source) || !AppState.playQueue.equals(favorites)) {
                    AppState.playQueue.clear();
                    AppState.playQueue.addAll(favorites);
                    AppState.currentSource = source;
                    AppState.queueChanged = true;
                }
                // The index is looked up in the full favorites list, so a tap in a filtered list
                // still points at the right queue entry.
                AppState.playPosition = favorites.indexOf(adapter.getItem(position));

                Intent playIntent = new Intent(getActivity(), PlayerService.class);
                playIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(playIntent);
            }
        });
        favorites = new ArrayList<>();
        // Favourites are read on the main thread while the view is created, and only then. Changes
        // made later appear only after the view is created again.
        favorites.addAll(playlistDb.getFavorites());
        emptyView = (FrameLayout)view.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar)view.findViewById(R.id.pb_song_by_cat);
        // The spinner is hidden at once because the list is already loaded.
        progressBar.setVisibility(View.GONE);
        recyclerView = (RecyclerView)view.findViewById(R.id.rv_song_by_cat);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off, so the list does not share its scroll with a scrolling
        // parent.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new FavoriteAdapter(getActivity(), favorites, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                helper.handleItemClick(position, "");
            }

            @Override
            public void onDataChanged() {

            }
        },"fav");
        recyclerView.setAdapter(adapter);



        // This empty check runs only once. Its layout gets no message text here, so the layout's
        // own text stays.
        if(favorites.size()>0){
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyView.removeAllViews();
            LayoutInflater inflaterEmpty = (LayoutInflater) getContext().getSystemService(getContext().
                    LAYOUT_INFLATER_SERVICE);
            View layout = null;
            layout = inflaterEmpty.inflate(R.layout.layout_err_nodata,null);
            layout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(layout);
        }
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search,menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView)menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        // The superclass hook is called after the search item and its listener are set up.
        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * Unlike the downloads screen there is no null check, which relies on the adapter being
     * created in onCreateView before onStart() registers this object.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album event) {
        adapter.notifyDataSetChanged();
        BusProvider.getBus().removeStickyEvent(event);
    }
}
