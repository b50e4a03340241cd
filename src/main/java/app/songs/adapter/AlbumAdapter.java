package app.songs.adapter;

import android.content.Context;

import app.songs.model.Album;

import com.Music.Love.Forever.Song.R;

import java.util.ArrayList;

/**
 * Albums: cards in a horizontal row, or a grid whose footer flag says a loading row follows.
 */
public class AlbumAdapter extends BaseListAdapter<Album> {

    /**
     * A card row with no loading row and no tap listener.
     */
    public AlbumAdapter(ArrayList<Album> albums) {
        super(albums, R.layout.item_card, false, null);
    }

    /**
     * context is not used; footer adds one loading row after the albums.
     */
    public AlbumAdapter(Context context, ArrayList<Album> albums, boolean footer) {
        super(albums, R.layout.item_grid, footer, null);
    }

    @Override
    String getName(Album album) {
        return album.getName();
    }

    @Override
    String getImage(Album album) {
        return album.getThumb();
    }
}
