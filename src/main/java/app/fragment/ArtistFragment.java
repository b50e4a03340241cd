/*
 * Shows the device's artists in a three-column grid and opens an artist's songs when one is
 * tapped. A background LoadArtistsTask fills the shared AppState.artists list from the media
 * store, and on the main thread showArtists() then wraps that list in an adapter and
 * updateEmptyState() switches between the grid and an error view. Loading starts from
 * onCreateView() when the fragment is already visible, or later from setUserVisibleHint(true). The
 * search menu filters through the adapter once it exists.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.zenroro.song.SongByOfflineActivity;
import com.zenroro.utils.AppState;
import com.zenroro.utils.ItemClickHelper;
import com.zenroro.utils.RecyclerItemTouchListener;

import app.songs.callback.OnItemClickListener;
import app.songs.adapter.ArtistAdapter;
import app.songs.model.Artist;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * Holds its views in fields, so the task, the empty-state logic and the search listener only work
 * after onCreateView() has assigned them.
 */
public class ArtistFragment extends Fragment {

    /**
     * Filled from a string resource in onCreateView() and shown by updateEmptyState() when no
     * artists exist.
     */
    private String emptyMessage = "";
    private FrameLayout emptyView;
    private CircularProgressBar loadingBar;
    private ArtistAdapter adapter;
    private SearchView searchView;
    private RecyclerView artistList;
    /**
     * Becomes true once an adapter has been attached. While it stays false, a call to setUserVisibleHint(true)
     * starts a new LoadArtistsTask.
     */
    private Boolean dataLoaded = false;
    /**
     * Built in onCreateView() and called by the grid's touch listener, which passes the tapped
     * position and an empty type string.
     */
    private ItemClickHelper itemClickHelper;


    public static ArtistFragment newInstance(int page) {
        return new ArtistFragment();
    }

    public ArtistFragment() {

    }

    /**
     * The three String type parameters are unused: nothing is passed in or returned, and the
     * results go into AppState.artists.
     */
    class LoadArtistsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // AppState.artists is shared and never cleared here, so the media store is queried
            // only while that list is empty and later tasks reuse the same artists.
            if(AppState.artists.size() == 0)
                loadArtists();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The task can finish after the fragment has been detached, so nothing is shown when
            // getActivity() returns null.
            if(getActivity() != null) {
                showArtists();
                loadingBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground(), so the grid and empty view are
            // hidden while the spinner shows.
            emptyView.setVisibility(View.GONE);
            artistList.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

    }

    /**
     * Runs on the background thread and appends one Artist per media store row to the shared list,
     * without building a separate list first.
     */
    private void loadArtists() {
        try {
            Uri uri= MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
            String[] projection= {MediaStore.Audio.Artists._ID,MediaStore.Audio.Artists.ARTIST};
            // A null projection filter and sort order return every artist row in the provider's
            // default order.
            Cursor cur= getActivity().getContentResolver().query(uri,projection,null,null,null);
            if(cur!=null)
            {
                // moveToFirst() returns false for an empty result, so the loop body never runs and
                // the list stays empty.
                if(cur.moveToFirst())
                {
                    String id,artist;
                    do
                    {
                        // Column indexes are looked up again for each row, and the numeric _ID is
                        // converted to a string for the Artist model.
                        id=String.valueOf(cur.getLong(cur.getColumnIndex(MediaStore.Audio.Artists._ID)));
                        artist=cur.getString(cur.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
                        // The last two constructor arguments are the literal text "null", not Java
                        // null.
                        AppState.artists.add(new Artist(id,artist,"null","null"));
                    }while(cur.moveToNext());
                }
            }
            // Any exception here, including from the query or close(), is caught below and only
            // printed, leaving whatever rows were already added in the list.
            cur.close();
        } catch(Exception e) {e.printStackTrace();}
    }

    /**
     * The adapter is created once for each view and wraps AppState.artists itself. The empty
     * state is refreshed on every call.
     */
    private void showArtists() {
        // Later calls keep the same adapter, because it already points at the same shared list.
        if(adapter == null) {
            adapter = new ArtistAdapter(getActivity(), AppState.artists);
            artistList.setAdapter(adapter);
            // Marking the data as loaded here, not in the task, means a task that finished while
            // detached leaves the flag false, so the next setUserVisibleHint(true) loads again.
            dataLoaded = true;
        }
        // Uses the size of the whole shared list, not the filtered adapter count.
        updateEmptyState();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.fragment_categories, container, false);

        // set initial values
        itemClickHelper = new ItemClickHelper(getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                // position comes from the adapter, so while a search filter is active the artist
                // is read from the adapter's current items rather than from AppState.artists.
                Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
                intent.putExtra("type", getString(R.string.artist));
                intent.putExtra("id", adapter.getItem(position).getId());
                intent.putExtra("name", adapter.getItem(position).getName());
                startActivity(intent);
            }
        });
        // Needs the fragment attached to resolve the resource, which holds inside onCreateView().
        emptyMessage = getString(R.string.err_no_artist_found);


        loadingBar  = (CircularProgressBar) itemView.findViewById(R.id.pb_cat);
        emptyView   = (FrameLayout) itemView.findViewById(R.id.fl_empty);
        artistList  = (RecyclerView) itemView.findViewById(R.id.rv_cat);



        // Init artist recyclerview
        GridLayoutManager artistGridLayout = new GridLayoutManager(getActivity(), 3);
        // Three columns per row; the layout manager must be set before the RecyclerView can lay
        // out any items.
        artistList.setLayoutManager(artistGridLayout);
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);
        // Taps are detected by this touch listener rather than by the adapter, and are forwarded
        // to itemClickHelper.
        RecyclerItemTouchListener touchListener = new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                itemClickHelper.handleItemClick(position, "");
            }
        });
        artistList.addOnItemTouchListener(touchListener);

        // A view made again for a kept fragment, as in a pager, gets the artists anew, at once if
        // it is visible.
        adapter = null;
        dataLoaded = false;
        // When the fragment is not yet visible, setUserVisibleHint(true) starts the task later,
        // since artistList is then set.
        if (getUserVisibleHint())
            new LoadArtistsTask().execute();

        setHasOptionsMenu(true);

        return itemView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Clearing the menu first keeps items inflated by other fragments from appearing next to
        // this search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView)menu.findItem(R.id.menu_search).getActionView();
        // searchView is replaced each time the menu is built, and queryListener reads it on every
        // keystroke.
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * onQueryTextChange() runs the filter only when an adapter exists. onQueryTextSubmit() returns false for each keystroke, so no
     * filtering happens while typing.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        // Filtering runs only while the search field is expanded; notifyDataSetChanged() is called
        // right away, before the filter publishes its results.
        public boolean onQueryTextChange(String query) {
            if(adapter != null) {
                if(! searchView.isIconified()) {
                    adapter.getFilter().filter(query);
                    adapter.notifyDataSetChanged();
                }
            }

            // Returning true marks the text change as handled by this listener.
            return true;
        }

        // Returning false lets the SearchView carry out its default action on submit.
        public boolean onQueryTextSubmit(String newText) {
            return false;
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A hide (false) only passes through to the superclass.
        if (isVisibleToUser) {
            // Before onCreateView() has run, artistList is null and no task starts; onCreateView()
            // checks the hint itself instead.
            if(artistList != null) {
                if(! dataLoaded) {
                    LoadArtistsTask artistLoader = new LoadArtistsTask();
                    artistLoader.execute();
                }
            }
        }
        // Called after the load has been started, so getUserVisibleHint() is true only once this
        // returns.
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void updateEmptyState() {
        // Example: with 12 artists the grid shows; with 0 the error layout replaces it.
        if(AppState.artists.size() > 0) {
            artistList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        else {
            artistList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Removing old children first keeps repeated calls from stacking several error layouts
            // in the frame.
            emptyView.removeAllViews();
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout's root layout parameters are not applied
            // before addView() attaches it.
            View v = mInflater.inflate(R.layout.layout_err_nodata, null);
            TextView emptyMsgText = (TextView) v.findViewById(R.id.tv_empty_msg);
            emptyMsgText.setText(emptyMessage);
            v.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(v);
        }
    }

}
