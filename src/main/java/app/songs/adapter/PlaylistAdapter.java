package app.songs.adapter;

import android.content.Context;
import android.view.View;

import app.songs.callback.ItemClickListener;
import app.songs.model.Playlist;

import com.Music.Love.Forever.Song.R;
import com.zenroro.utils.PlaylistDb;

import java.util.ArrayList;

/**
 * The device's own playlists (of online or of device songs); a tap goes to the listener, and the
 * delete button removes the playlist from PlaylistDb and the list, then calls onDataChanged().
 */
public class PlaylistAdapter extends BaseListAdapter<Playlist> {

    private Context context;

    /**
     * context is kept for PlaylistDb; online is not used.
     */
    public PlaylistAdapter(Context context, ArrayList<Playlist> playlists, ItemClickListener listener, boolean online) {
        super(playlists, R.layout.item_playlist, false, listener);
        this.context = context;
    }

    @Override
    String getName(Playlist playlist) {
        return playlist.getName();
    }

    @Override
    String getImage(Playlist playlist) {
        return null;
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The playlist is removed from the database, from items and from filtered, so the
                // shown rows stay in step.
                Playlist playlist = getItem(holder.getAdapterPosition());
                new PlaylistDb(context).deletePlaylist(playlist.getId());
                items.remove(playlist);
                if (filtered != null) {
                    filtered.remove(playlist);
                }
                notifyDataSetChanged();
                // listener must be non-null here, unlike in the base adapter.
                listener.onDataChanged();
            }
        });
    }
}
