package app.songs.callback;

import app.songs.model.Artist;

import java.util.ArrayList;

/**
 * Delivers a list of Artist entries or reports failure.
 */
public interface AlbumResultCallback {
    void onResult(String status,String responseCode,String message, ArrayList<Artist> result) ;
    void onFailure();
}
