package app.songs.callback;

/**
 * Reports that a job has finished.
 */
public interface VoidCallback {
    /**
     * Carries no result, so success and failure look alike here.
     */
    void onComplete();
}
