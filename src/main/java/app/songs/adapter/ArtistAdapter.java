package app.songs.adapter;

import android.content.Context;

import app.songs.model.Artist;

import com.Music.Love.Forever.Song.R;

import java.util.ArrayList;

/**
 * Artists: cards in a horizontal row, or a grid (no loading row: the device's artists come at
 * once, and the paged screens never hide one).
 */
public class ArtistAdapter extends BaseListAdapter<Artist> {

    /**
     * A card row with no loading row and no tap listener.
     */
    public ArtistAdapter(ArrayList<Artist> artists) {
        super(artists, R.layout.item_card, false, null);
    }

    /**
     * context is not used; the grid never has a loading row.
     */
    public ArtistAdapter(Context context, ArrayList<Artist> artists) {
        super(artists, R.layout.item_grid, false, null);
    }

    @Override
    String getName(Artist artist) {
        return artist.getName();
    }

    @Override
    String getImage(Artist artist) {
        return artist.getThumb();
    }
}
