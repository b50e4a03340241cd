/*
 * Shows the user's playlists from the local PlaylistDb in a two-column grid, lets the user add one
 * through a dialog, and opens SongByMyPlaylistActivity for the tapped playlist. The playlists list
 * is filled from the database when the view is created and refilled in place after each add, so
 * the adapter, which is built over that list, sees the change once it is notified. Whenever the
 * count may change, after an add or when the adapter reports a change, refreshEmptyState chooses
 * between the grid and a no-playlist message. The search box filters the adapter.
 */
package app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.songs.adapter.PlaylistAdapter;
import app.songs.model.Playlist;
import app.songs.callback.ItemClickListener;
import app.songs.callback.OnItemClickListener;

import com.Music.Love.Forever.Song.R;
import com.zenroro.song.SongByMyPlaylistActivity;
import com.zenroro.utils.ItemClickHelper;
import com.zenroro.utils.PlaylistDb;

import java.util.ArrayList;

public class MyPlaylistFragment extends Fragment {

    //Views-----------------------------------------------------------
    private Button addButton;
    private FrameLayout         emptyContainer;
    private RecyclerView playlistView;

    //Var-------------------------------------------------------------
    private ArrayList<Playlist> playlists;
    private PlaylistDb          playlistDb;
    private PlaylistAdapter     adapter;
    private ItemClickHelper     requestHelper;
    private SearchView searchView;

    public MyPlaylistFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_playlist, container, false);

        // A new database helper is made for each view created.
        playlistDb  = new PlaylistDb(getActivity());
        requestHelper = new ItemClickHelper(getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(int pos, String type) {
                Intent intent = new Intent(getActivity(), SongByMyPlaylistActivity.class);
                // The tapped Playlist itself is put in the intent, taken from the adapter, so a
                // filtered grid sends the row shown at that position.
                intent.putExtra("item", adapter.getItem(pos));
                startActivity(intent);
            }
        });

        playlists   = new ArrayList<>();
        playlists.addAll(playlistDb.loadPlaylists(true));
        addButton   = view.findViewById(R.id.button_add_myplaylist);
        emptyContainer    = view.findViewById(R.id.fl_empty);
        playlistView      = view.findViewById(R.id.rv_myplaylist);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        playlistView.setLayoutManager(layoutManager);
        playlistView.setItemAnimator(new DefaultItemAnimator());
        playlistView.setHasFixedSize(true);
        playlistView.setNestedScrollingEnabled(false);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPlaylistDialog();
            }
        });

        // The adapter calls onDataChanged for changes it makes itself, which keeps the empty
        // message in step with the list.
        adapter = new PlaylistAdapter(getActivity(), playlists, new ItemClickListener() {
            @Override
            public void onDataChanged() {
                refreshEmptyState();
            }

            @Override
            public void onItemClick(int position) {
                requestHelper.handleItemClick(position,"");
            }
        }, true);
        playlistView.setAdapter(adapter);
        refreshEmptyState();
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
        super.onCreateOptionsMenu(menu, inflater);
    }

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

    /**
     * Builds an untitled dialog with a name field, an add button and a close icon; the add button
     * stores the playlist and refreshes the grid.
     */
    private void showAddPlaylistDialog(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);

        final EditText dlgPlaylistName = dialog.findViewById(R.id.et_dialog_addplay);
        ImageView closed = dialog.findViewById(R.id.iv_addplay_close);
        final Button   buttDialogAdd    = dialog.findViewById(R.id.button_addplay_add);

        buttDialogAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only name is ignored and the dialog stays open; a valid
                // name is stored untrimmed, so "  Rock " keeps its spaces.
                if (!dlgPlaylistName.getText().toString().trim().isEmpty()) {
                    // The list is cleared and refilled from what addPlaylist returns rather than
                    // replaced, because the adapter holds this same list object.
                    playlists.clear();
                    playlists.addAll(playlistDb.addPlaylist(dlgPlaylistName.getText().toString(), true));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    refreshEmptyState();
                    dialog.dismiss();
                }
            }
        });
        closed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The transparent window background leaves the dialog layout's own background visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // The width is set after show() so that the dialog spans the screen width.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Posting defers the keyboard request until the dialog has been shown, so the soft input
        // has a shown field to attach to.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(dlgPlaylistName, 0);
                dlgPlaylistName.requestFocus();
            }
        });
    }

    /**
     * Uses the size of the full playlists list, not the adapter's filtered count. The old message
     * view is removed before a new one is added, and the retry button is hidden.
     */
    private void refreshEmptyState() {
        if (playlists.size()>0) {
            emptyContainer.setVisibility(View.GONE);
            playlistView.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            playlistView.setVisibility(View.GONE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_err_nodata,null);
            TextView emptyLoadMsg = (TextView) layout.findViewById(R.id.tv_empty_msg);
            emptyLoadMsg.setText(getString(R.string.err_no_playlist_found));
            View emptyLoadTry = layout.findViewById(R.id.btn_empty_try);
            emptyLoadTry.setVisibility(View.GONE);
            emptyContainer.addView(layout);
        }
    }
}
