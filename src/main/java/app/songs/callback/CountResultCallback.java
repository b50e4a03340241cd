package app.songs.callback;

/**
 * Delivers a download count alongside status, or reports failure.
 */
public interface CountResultCallback {
    void  onResult(String status,String responseCode,String msg,int downloadCount);
    void  onFailure();
}
