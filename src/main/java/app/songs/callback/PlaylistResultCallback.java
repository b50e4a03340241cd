package app.songs.callback;

import app.songs.model.Playlist2;

import java.util.ArrayList;

/**
 * Delivers Playlist2 entries with status; onStart comes before the request.
 */
public interface PlaylistResultCallback {
    void  onResult(String status,String responseCode,String msg, ArrayList<Playlist2> playlist);
    void  onStart();
}
