package app.songs.callback;

import app.songs.item.UserItem;

/**
 * Delivers the user of a profile request with status, or reports failure.
 */
public interface ProfileResultCallback {
    void onResult(String status, String responseCode, String message, UserItem user);
    void onFailure();
}
