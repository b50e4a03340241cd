package app.songs.callback;

/**
 * Delivers a download count alongside status; onStart comes before the request.
 */
public interface CountResultCallback {
    void  onResult(String status,String responseCode,String msg,int downloadCount);
    void  onStart();
}
