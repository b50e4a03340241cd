package app.songs.callback;

/**
 * Delivers a download URL and lyrics alongside status; onStart comes before the request.
 */
public interface StringsResultCallback {
    void  onResult(String status,String responseCode,String msg, String downloadUrl,String lyrics);
    void  onStart();
}
