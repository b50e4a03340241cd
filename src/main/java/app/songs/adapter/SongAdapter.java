/*
 * Shows songs as item_card cards with the title and small picture, passes row taps to the given
 * listener, and has no footer row.
 */
package app.songs.adapter;

import android.content.Context;

import app.songs.callback.ItemClickListener;
import app.songs.model.Song;

import com.Music.Love.Forever.Song.R;

import java.util.ArrayList;

/**
 * Song cards in a horizontal row; a tap goes to the listener.
 */
public class SongAdapter extends BaseListAdapter<Song> {

    public SongAdapter(Context context, ArrayList<Song> songs, ItemClickListener listener) {
        super(songs, R.layout.item_card, false, listener);
    }

    @Override
    String getName(Song song) {
        return song.getTitle();
    }

    @Override
    String getImage(Song song) {
        return song.getImageSmall();
    }
}
