/*
 * Lists the albums found in the device's media store in a two-column grid and opens
 * SongByOfflineActivity for the album tapped. The albums live in the shared AppState.offlineAlbums
 * list, and the media store is queried only while that list is empty, so a later view reuses what
 * an earlier load found. Loading runs in LoadAlbumsTask the first time the page is visible: it
 * shows the spinner, fills the list off the main thread, then initAdapter binds the grid once and
 * showEmptyState picks the grid or a message. The search box filters the bound adapter.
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

import app.songs.adapter.AlbumAdapter;
import app.songs.model.Album;
import app.songs.callback.OnItemClickListener;

import com.Music.Love.Forever.Song.R;
import com.zenroro.song.SongByOfflineActivity;
import com.zenroro.utils.AppState;
import com.zenroro.utils.ItemClickHelper;
import com.zenroro.utils.RecyclerItemTouchListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class AlbumsFragment2 extends Fragment {

    //Views-----------------------------------------------------------
    private RecyclerView        albumList;
    private CircularProgressBar progressBar;
    private FrameLayout         emptyContainer;
    //Var-------------------------------------------------------------
    private ItemClickHelper     requestHelper;
    private String              emptyMessage = "";
    /**
     * True only once an adapter has been bound to the current view; setUserVisibleHint starts a
     * load while it is false.
     */
    private Boolean             loaded = false;
    private SearchView          searchView;
    private AlbumAdapter        adapter;

    public AlbumsFragment2() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);

        // Reads the album from the adapter at the tapped position, so with a search filter active
        // the id and name belong to the filtered row, and the type extra is the albums label.
        requestHelper = new ItemClickHelper(getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(int pos, String type) {
                Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
                intent.putExtra("id", adapter.getItem(pos).getId());
                intent.putExtra("name",adapter.getItem(pos).getName());
                intent.putExtra("type",getString(R.string.albums));
                startActivity(intent);
            }
        });

        emptyMessage    = getString(R.string.err_no_albums_found);
        progressBar     = view.findViewById(R.id.pb_albums);
        emptyContainer  = view.findViewById(R.id.fl_empty);
        albumList       = view.findViewById(R.id.rv_albums);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        albumList.setLayoutManager(layoutManager);
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setHasFixedSize(true);
        // A tap on a grid cell passes its position to requestHelper with an empty type.
        albumList.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                requestHelper.handleItemClick(position,"");
            }
        }));
        // A view made again for a kept fragment, as in a pager, gets the albums anew, at once if
        // it is visible.
        adapter = null;
        loaded = false;
        // A page that is still hidden waits for setUserVisibleHint(true) to start the load.
        if (getUserVisibleHint())
            new LoadAlbumsTask().execute();
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * searchView is assigned in onCreateOptionsMenu before this listener is attached to it, and
     * the adapter check covers typing before the load has bound one; returning false on submit
     * leaves that event to the SearchView.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    public static AlbumsFragment2 newInstance(int pageInfoResId) {
        return new AlbumsFragment2();
    }

    private void queryAlbums() {

        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS};
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                // The numeric id is passed on as text, so 42 becomes "42".
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
                String sAlbumId     = String.valueOf(id);
                String sAlbumName   = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                String sAlbumArt    = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                sAlbumArt           = sAlbumArt == null ? "" : "file://" + sAlbumArt;
                String sArtistName  = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));

                AppState.offlineAlbums.add(new Album(sAlbumId, sAlbumName, sAlbumArt, sAlbumArt, sArtistName));
            } while (cursor.moveToNext());
        }
        // The cursor is closed whether or not it had rows.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Hides both the grid and the message while the spinner shows, queries only when the shared
     * list is still empty, then builds the UI on the main thread.
     */
    class LoadAlbumsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            emptyContainer.setVisibility(View.GONE);
            albumList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            if (AppState.offlineAlbums.size()==0) {
                queryAlbums();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A fragment detached during the query has no activity, so the UI steps are skipped.
            if (getActivity() != null) {
                initAdapter();
                progressBar.setVisibility(View.GONE);
            }

        }
    }
    /**
     * onCreateView sets adapter to null, so each new view binds exactly one adapter here, while
     * showEmptyState runs on every completed load.
     */
    private void initAdapter(){
        if (adapter==null) {
            adapter = new AlbumAdapter(getActivity(), AppState.offlineAlbums, false);
            albumList.setAdapter(adapter);
            loaded = true;
        }
        showEmptyState();
    }
    /**
     * albumList is still null before onCreateView, so a visibility change that early leaves
     * loading to onCreateView's own check.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Load albums the first time the tab becomes visible
            if (albumList != null && !loaded) {
                new LoadAlbumsTask().execute();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Uses the size of the shared list, not the adapter's filtered count; the old message view is
     * removed before a new one is added, so repeated calls never stack messages, and the retry
     * button is hidden.
     */
    public void showEmptyState() {
        if (AppState.offlineAlbums.size() > 0) {
            albumList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            albumList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView emptyLoadMsg = (TextView) layout.findViewById(R.id.tv_empty_msg);
            emptyLoadMsg.setText(emptyMessage);
            View emptyLoadTry = layout.findViewById(R.id.btn_empty_try);
            emptyLoadTry.setVisibility(View.GONE);
            emptyContainer.addView(layout);
        }
    }
}
