package app.songs.callback;

import app.songs.model.Category;

import java.util.ArrayList;

/**
 * Delivers a list of Category entries; onStart comes before the request.
 */
public interface ArtistResultCallback {
    void  onResult(String status,String responseCode,String message,ArrayList<Category> result);
    void  onStart();
}
