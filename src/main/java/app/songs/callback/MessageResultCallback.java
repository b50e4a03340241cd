package app.songs.callback;

/**
 * Result with status, response code and message; onStart comes before the request.
 */
public interface MessageResultCallback {
    void onResult(String status, String responseCode, String message);
    void onStart();
}
