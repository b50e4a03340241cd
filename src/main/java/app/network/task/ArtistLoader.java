/*
 * Loads artists through ListTask, turning each non-status entry of the ONLINE_MP3 array into an
 * Artist read from the "id" key, and passes the task result, success, message and list to its
 * AlbumResultCallback on the UI thread.
 */
package app.network.task;

import app.songs.model.Artist;
import app.songs.callback.AlbumResultCallback;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches artists; the "ONLINE_MP3" array can mix artist entries with a status entry.
 */
public class ArtistLoader extends ListTask<Artist> {

    private AlbumResultCallback callback;

    public ArtistLoader(AlbumResultCallback callback, RequestBody request){
        super(request);
        this.callback = callback;
    }

    /**
     * A missing key makes getString throw, ending the loop with result "0" and only the artists
     * parsed before it.
     */
    Artist parse(JSONObject json) throws JSONException {
        return new Artist(json.getString("id"), json.getString("artist_name"), json.getString("artist_image"), json.getString("artist_image_thumb"));
    }

    /**
     * success stays "0" and message "" when the array holds no status entry.
     */
    protected void onPostExecute(String result) {
        callback.onResult(result, success, message, items);
        super.onPostExecute(result);
    }

    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }
}
