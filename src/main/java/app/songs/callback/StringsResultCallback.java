package app.songs.callback;

/**
 * Delivers a download URL and lyrics alongside status, or reports failure.
 */
public interface StringsResultCallback {
    void  onResult(String status,String responseCode,String msg, String downloadUrl,String lyrics);
    void  onFailure();
}
