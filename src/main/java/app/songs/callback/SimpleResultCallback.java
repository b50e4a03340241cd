package app.songs.callback;

/**
 * Result with status, response code and message, or failure.
 */
public interface SimpleResultCallback {
    void onResult(String status, String responseCode,String message);
    void onFailure();
}
