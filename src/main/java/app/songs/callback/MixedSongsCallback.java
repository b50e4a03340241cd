package app.songs.callback;

import app.songs.model.Album;
import app.songs.model.Artist;
import app.songs.model.Song;

import java.util.ArrayList;

/**
 * Delivers songs, artists and mixes in one result; onStart comes before the request.
 */
public interface MixedSongsCallback {
    void onResult(String status, ArrayList<Song> songList, ArrayList<Artist> artist, ArrayList<Album> mixes);
    void onStart();
}
