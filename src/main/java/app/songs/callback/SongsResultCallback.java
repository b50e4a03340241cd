package app.songs.callback;

import app.songs.model.Song;

import java.util.ArrayList;

/**
 * Delivers a page of songs with status; onStart comes before the request.
 */
public interface SongsResultCallback {
    void  onResult(String status,String responseCode,String msg,ArrayList<Song> songsData);
    void  onStart();
}
