/*
 * Lists songs that were downloaded earlier and whose mp3 file still exists in the app's temp
 * folder on external storage, and plays them offline when tapped. LoadDownloadsTask clears the
 * list and shows the spinner, fills songs on a background thread by matching stored records to
 * files, then builds the adapter and shows either the list or an empty message. A tap rebuilds the
 * shared AppState play queue when needed, sets the play position and starts PlayerService with a
 * play action. Between onStart and onStop the fragment receives sticky Album events, which refresh
 * the rows; the search box filters the adapter.
 */
package app.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadsFragment extends Fragment{
    private RecyclerView recyclerView;
    private PlaylistDb songStore;
    private ArrayList<Song> songs;
    private FavoriteAdapter adapter;
    private ItemClickHelper helper;
    private CircularProgressBar progressBar;
    private FrameLayout emptyView;
    /**
     * Set to the no-songs string in onCreateView, and shown by updateEmptyView.
     */
    private String emptyMessage = "";
    private SearchView searchView;
    /**
     * Written to AppState.currentSource and compared with it to decide whether the play queue must
     * be rebuilt.
     */
    private String source = "download";


    /**
     * Registers with the event bus on onStart() and unregisters on onStop(), so events are only received
     * between these two calls.
     */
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

    // Keeps the stored downloads whose file is still in the app's temp folder
    private void loadDownloadedSongs(){
        try{
            // A file matches when its name is the stored id followed by ".mp3", so "42.mp3" picks
            // up the song with id 42 and sets that song's path to the file. The break adds at most
            // one song per file. Songs follow the order of listFiles, not the stored order.
            ArrayList<Song> songListDownloads = songStore.getDownloads();
            String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + getString(R.string.app_name) + File.separator + "temp";
            File file = new File(path);
            File[] dirFiles = file.listFiles();
            // If the folder is missing or cannot be listed, dirFiles is null and songs stays
            // empty.
            if (dirFiles != null) {
                for (File file1 : dirFiles) {
                    for (int i = 0; i < songListDownloads.size(); i++) {
                        if (file1.getName().equals(songListDownloads.get(i).getId() + ".mp3")) {
                            Song songTemp = songListDownloads.get(i);
                            songTemp.setPath(file1.getAbsolutePath());
                            songs.add(songTemp);
                            break;
                        }
                    }
                }
            }
        }catch (Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around the scan in doInBackground. A
     * new task runs each time the view is created.
     */
    class LoadDownloadsTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            songs.clear();
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            loadDownloadedSongs();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // If the fragment left its activity during the scan, the views are not touched.
            if (getActivity() != null) {
                showSongs();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A new adapter in "downloads" mode is built on every load, then updateEmptyView picks the
     * list or the empty layout.
     */
    private void showSongs() {
        adapter = new FavoriteAdapter(getActivity(), songs, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                helper.handleItemClick(position, "");
            }

            @Override
            public void onDataChanged() {

            }
        },"downloads");
        recyclerView.setAdapter(adapter);
        updateEmptyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        songStore = new PlaylistDb(getActivity());

        helper = new ItemClickHelper(getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {

                // Downloads are played offline; the queue is replaced only when the source or
                // list changes, so repeated taps here keep the same queue and only move the
                // position.
                AppState.isOnline = false;
                // List equals compares the elements in order, so the queue is left alone while it
                // holds the same songs as this screen.
                if (!AppState.currentSource.equals(source) || !AppState.playQueue.equals(songs)) {
                    AppState.playQueue.clear();
                    // The queue is filled from the full song list, where the song tapped in a
                    // filtered list is looked up.
                    AppState.playQueue.addAll(songs);
                    AppState.currentSource = source;
                    AppState.queueChanged = true;
                }
                // The position is the index in songs of the tapped adapter item, found through
                // Song's equals.
                AppState.playPosition = songs.indexOf(adapter.getItem(position));

                Intent playIntent = new Intent(getActivity(), PlayerService.class);
                playIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(playIntent);
            }
        });
        emptyMessage = getString(R.string.err_no_songs_found);
        songs = new ArrayList<>();
        progressBar = (CircularProgressBar)view.findViewById(R.id.pb_song_by_cat);
        emptyView = (FrameLayout)view.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView)view.findViewById(R.id.rv_song_by_cat);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        new LoadDownloadsTask().execute();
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
    }

    /**
     * Only the no-data layout is used here, and its retry button is hidden, with emptyMessage as
     * its text.
     */
    public void updateEmptyView(){
        if(songs.size()>0){
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(getContext().
                    LAYOUT_INFLATER_SERVICE);
            View layout = null;
            layout = inflater.inflate(R.layout.layout_err_nodata,null);

            TextView tvError = (TextView)layout.findViewById(R.id.tv_empty_msg);
            tvError.setText(emptyMessage);
            View btnRetry = layout.findViewById(R.id.btn_empty_try);
            btnRetry.setVisibility(View.GONE);
            emptyView.addView(layout);
        }
    }
    /**
     * Sticky Album events refresh the rows, and the event is passed to removeStickyEvent() once handled so it is
     * not delivered again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album event) {
        // The adapter is null until the first scan finishes, and a sticky event can be delivered
        // when registering in onStart before that happens.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        BusProvider.getBus().removeStickyEvent(event);
    }
}
