package app.songs.callback;

import app.songs.model.Category;

import java.util.ArrayList;

/**
 * Delivers a list of Category entries or reports failure.
 */
public interface ArtistResultCallback {
    void  onResult(String status,String responseCode,String message,ArrayList<Category> result);
    void  onFailure();
}
