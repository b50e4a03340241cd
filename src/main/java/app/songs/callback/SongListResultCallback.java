package app.songs.callback;

import app.songs.model.Album;

import java.util.ArrayList;

/**
 * Delivers a list of Album entries; onStart comes before the request.
 */
public interface SongListResultCallback {
    void  onResult(String status,String responseCode,String message,ArrayList<Album> result);
    void  onStart();
}
