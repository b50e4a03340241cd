package app.songs.callback;

import app.songs.model.PlaylistInfo;

import java.util.ArrayList;

/**
 * Delivers PlaylistInfo entries with status, or reports failure.
 */
public interface PlaylistResultCallback {
    void  onResult(String status,String responseCode,String msg, ArrayList<PlaylistInfo> playlist);
    void  onFailure();
}
