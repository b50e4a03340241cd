package app.songs.callback;

import app.songs.item.UserItem;

/**
 * Delivers the user of a profile request with status; onStart comes before the request.
 */
public interface ProfileResultCallback {
    /**
     * The status is "1" when the reply was parsed. The user is set only when the response code is
     * also "1".
     */
    void onResult(String status, String responseCode, String message, UserItem user);
    void onStart();
}
