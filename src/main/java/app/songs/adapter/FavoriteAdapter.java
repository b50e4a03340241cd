package app.songs.adapter;

import android.content.Context;
import android.graphics.Typeface;

import app.songs.callback.ItemClickListener;
import app.songs.model.Song;

import com.Music.Love.Forever.Song.R;
import com.zenroro.utils.AppState;

import java.util.ArrayList;

/**
 * A vertical song list (type "fav", "online" or "downloads": the rows look the same); a null
 * entry is the loading row, and the song that plays has a bold title.
 */
public class FavoriteAdapter extends BaseListAdapter<Song> {

    /**
     * context and type are not used; there is no footer row.
     */
    public FavoriteAdapter(Context context, ArrayList<Song> songs, ItemClickListener listener, String type) {
        super(songs, R.layout.item_song, false, listener);
    }

    @Override
    String getName(Song song) {
        return song.getTitle();
    }

    @Override
    String getImage(Song song) {
        return song.getImageSmall();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (getItemViewType(position) == 0) {
            Song song = getItem(position);
            holder.subtitle.setText(song.getArtist());
            // Bold when the queued song at AppState.playPosition has the same id. Ids are
            // compared, not objects, and playPosition must be in range while the queue is
            // non-empty.
            boolean playing = AppState.playQueue.size() > 0
                    && AppState.playQueue.get(AppState.playPosition).getId().equals(song.getId());
            holder.title.setTypeface(null, playing ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
