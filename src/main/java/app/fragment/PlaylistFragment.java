/*
 * Lists the user's saved playlists in a two-column grid, lets the user add new ones through a
 * dialog, and opens a playlist when tapped. The playlists list is owned by the fragment and shared
 * with the adapter, so every reload clears and refills it in place and then notifies the adapter.
 * Data comes from PlaylistDb, read synchronously on the main thread in onCreateView(), onResume()
 * after the first resume, setUserVisibleHint(true), and after an add. The adapter reports changes
 * back through onDataChanged(), which refreshes the empty state.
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

import com.Music.Love.Forever.Song.R;
import com.zenroro.song.SongByOFFPlaylistActivity;
import com.zenroro.utils.ItemClickHelper;
import com.zenroro.utils.PlaylistDb;

import app.songs.callback.ItemClickListener;
import app.songs.callback.OnItemClickListener;
import app.songs.adapter.PlaylistAdapter;
import app.songs.model.Playlist;

import java.util.ArrayList;

/**
 * Fields are assigned in onCreateView(), so the dialog, reload paths and search listener assume
 * the view already exists.
 */
public class PlaylistFragment extends Fragment {

    private RecyclerView playlistView;
    private Button addButton;
    private PlaylistAdapter adapter;
    private PlaylistDb playlistRepository;
    /**
     * The same instance is given to the adapter, which is why reloads use clear() and addAll()
     * instead of assigning a new list.
     */
    private ArrayList<Playlist> playlists;
    private FrameLayout emptyView;
    private SearchView searchView;
    /**
     * Starts false, so the first onResume() only sets it. Each later onResume() reloads the playlists, but only
     * once the adapter exists.
     */
    private Boolean dataLoaded = false;
    /**
     * Forwards a tapped position to the click handler that starts the playlist activity.
     */
    private ItemClickHelper itemClickHelper;

    public static PlaylistFragment newInstance(int page) {
        return new PlaylistFragment();
    }

    public PlaylistFragment() {

    }

    private void showAddPlaylistDialog() {
        // Captured before the dialog is built so the posted runnable below can show the keyboard.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        final Dialog dialogAddPlay = new Dialog(getActivity());
        dialogAddPlay.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAddPlay.setContentView(R.layout.layout_dialog_add_playlist);

        final EditText edPlaylist = (EditText) dialogAddPlay.findViewById(R.id.et_dialog_addplay);
        ImageView imgVCancel = (ImageView) dialogAddPlay.findViewById(R.id.iv_addplay_close);
        Button buttonAddplay = (Button) dialogAddPlay.findViewById(R.id.button_addplay_add);

        buttonAddplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only names are ignored and the dialog stays open, so nothing
                // is written to the database.
                if(! edPlaylist.getText().toString().trim().isEmpty()) {
                    playlists.clear();
                    // addPlaylist returns the full list, which replaces the current contents.
                    // The name is stored untrimmed even though the check uses the trimmed text.
                    playlists.addAll(playlistRepository.addPlaylist(edPlaylist.getText().toString(), false));
                    // The adapter and empty state are refreshed only after the list has been
                    // refilled, so the new playlist appears at once.
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                    dialogAddPlay.dismiss();
                }
            }
        });

        imgVCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAddPlay.dismiss();
            }
        });

        // A transparent window background lets the dialog layout's own shape show, and the
        // animation style applies to showing and dismissing.
        dialogAddPlay.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogAddPlay.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogAddPlay.show();
        // Sets the width to fill the screen after show() has created the dialog's window.
        dialogAddPlay.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // show keyboard by default
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Posted to the main thread's queue so focus and the soft keyboard are requested
                // after show() has been processed, not during the same call.
                edPlaylist.requestFocus();
                imm.showSoftInput(edPlaylist, 0);
            }
        });
    }

    private void updateEmptyState() {
        // Counts the fragment's full list, so an active search filter does not switch to the empty
        // view.
        if(playlists.size() > 0) {
            emptyView.setVisibility(View.GONE);
            playlistView.setVisibility(View.VISIBLE);
        }
        else {
            emptyView.setVisibility(View.VISIBLE);
            playlistView.setVisibility(View.GONE);
            // Old children are removed first so repeated calls leave a single error layout in the
            // frame.
            emptyView.removeAllViews();
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = mInflater.inflate(R.layout.layout_err_nodata, null);
            TextView emptyMsgText = (TextView) v.findViewById(R.id.tv_empty_msg);
            emptyMsgText.setText(getString(R.string.err_no_playlist_found));
            v.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(v);
        }
    }

    @Override
    public void onResume() {
        // The first resume after creation only sets the flag, since onCreateView() has just loaded
        // the list; each later resume, such as returning from a playlist screen, reloads from the
        // database.
        if(dataLoaded && adapter != null) {
            playlists.clear();
            playlists.addAll(playlistRepository.loadPlaylists(false));
            adapter.notifyDataSetChanged();
        }
        else {
            // Also reached when adapter is null, so a resume before the view exists still counts
            // as the first one.
            dataLoaded = true;
        }

        // The reload happens before super.onResume(), on the main thread.
        super.onResume();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.fragment_my_playlist, container, false);

        // setup playlist repo
        playlistRepository = new PlaylistDb(getActivity());

        // The click handler sends the whole Playlist object found at the adapter position as the
        // "item" extra.
        itemClickHelper = new ItemClickHelper(getActivity(), new OnItemClickListener() {

            @Override
            public void onItemClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByOFFPlaylistActivity.class);
                intent.putExtra("item", adapter.getItem(position));
                startActivity(intent);
            }
        });

        // Loaded synchronously here, so the grid has its data as soon as the view is returned.
        playlists = new ArrayList<Playlist>();
        playlists.addAll(playlistRepository.loadPlaylists(false));

        addButton = (Button) itemView.findViewById(R.id.button_add_myplaylist);
        emptyView = (FrameLayout) itemView.findViewById(R.id.fl_empty);
        playlistView = (RecyclerView) itemView.findViewById(R.id.rv_myplaylist);

        // Init playlist recyclerview
        GridLayoutManager layout = new GridLayoutManager(getActivity(), 2);
        playlistView.setLayoutManager(layout);
        playlistView.setItemAnimator(new DefaultItemAnimator());
        playlistView.setHasFixedSize(true);
        // Turning off nested scrolling lets an enclosing scrolling parent handle scroll gestures
        // for this list.
        playlistView.setNestedScrollingEnabled(false);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPlaylistDialog();
            }
        });

        // The adapter receives the same list object and calls back here; the final false is passed
        // through as given.
        adapter = new PlaylistAdapter(getActivity(), playlists, new ItemClickListener() {
            @Override
            public void onDataChanged() {
                // Lets adapter-side changes, such as a removed playlist, switch to the empty view
                // when the list becomes empty.
                updateEmptyState();
            }

            @Override
            public void onItemClick(int position) {
                itemClickHelper.handleItemClick(position, "");
            }
        }, false);

        playlistView.setAdapter(adapter);


        // Run once up front so an empty database shows the message immediately.
        updateEmptyState();

        setHasOptionsMenu(true);
        return itemView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Drops any items other fragments put in the shared menu before adding this fragment's
        // search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView)menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        // Filters only while the search field is expanded and the adapter exists; the adapter is
        // notified straight after the filter call.
        public boolean onQueryTextChange(String query) {
            if(adapter != null) {
                if(! searchView.isIconified()) {
                    adapter.getFilter().filter(query);
                    adapter.notifyDataSetChanged();
                }
            }

            return true;
        }

        // Returning false leaves submit handling to the SearchView.
        public boolean onQueryTextSubmit(String newText) {
            return false;
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Each setUserVisibleHint(true) reloads from the database so that changes made elsewhere appear. Before
            // onCreateView has run, adapter is null and nothing happens.
            if(adapter != null) {
                playlists.clear();
                playlists.addAll(playlistRepository.loadPlaylists(false));
                adapter.notifyDataSetChanged();
            }
        }
        // The reload runs first, then the superclass records the new hint.
        super.setUserVisibleHint(isVisibleToUser);
    }

}
