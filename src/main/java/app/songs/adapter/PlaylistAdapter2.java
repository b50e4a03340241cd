package app.songs.adapter;

import android.content.Context;

import app.songs.model.Playlist2;

import com.Music.Love.Forever.Song.R;

import java.util.ArrayList;

/**
 * The server's playlists in a grid followed by a loading row until hideFooter().
 */
public class PlaylistAdapter2 extends BaseListAdapter<Playlist2> {

    /**
     * context is not used; the footer is on from the start, until hideFooter().
     */
    public PlaylistAdapter2(Context context, ArrayList<Playlist2> playlists) {
        super(playlists, R.layout.item_grid, true, null);
    }

    @Override
    String getName(Playlist2 playlist) {
        return playlist.getName();
    }

    @Override
    String getImage(Playlist2 playlist) {
        return playlist.getThumb();
    }
}
