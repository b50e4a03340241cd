package app.songs.callback;

import app.songs.model.Artist;

import java.util.ArrayList;

/**
 * Delivers a list of Artist entries; onStart comes before the request.
 */
public interface AlbumResultCallback {
    void onResult(String status,String responseCode,String message, ArrayList<Artist> result) ;
    void onStart();
}
