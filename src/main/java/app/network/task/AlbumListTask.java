/*
 * Loads albums through ListTask, turning each non-status entry of the ONLINE_MP3 array into an
 * Album, and passes the task result, the status entry's success and msg, and the list to its
 * SongListResultCallback on the UI thread.
 */
package app.network.task;

import app.songs.model.Album;
import app.songs.callback.SongListResultCallback;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches albums; the "ONLINE_MP3" array can mix album entries with a status entry.
 */
public class AlbumListTask extends ListTask<Album> {

    private SongListResultCallback callback;

    public AlbumListTask(SongListResultCallback callback, RequestBody request){
        super(request);
        this.callback = callback;
    }

    /**
     * A missing key makes getString throw, which ends ListTask's loop and gives result "0" with
     * only the albums parsed so far.
     */
    Album parse(JSONObject json) throws JSONException {
        return new Album(json.getString("aid"), json.getString("album_name"), json.getString("album_image"), json.getString("album_image_thumb"));
    }

    /**
     * result is "1" or "0" from ListTask.doInBackground; success stays "0" and message "" when no
     * status entry appears.
     */
    protected void onPostExecute(String result) {
        callback.onResult(result, success, message, items);
        super.onPostExecute(result);
    }

    /**
     * onStart runs on the UI thread before the background request begins.
     */
    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }
}
