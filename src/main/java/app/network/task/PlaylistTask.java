/*
 * Fetches playlists in the background. doInBackground sends the stored request to
 * AppState.baseUrl, reads the "ONLINE_MP3" array and turns each entry into a Playlist2.
 * onPreExecute and onPostExecute call the callback on the main thread before and after. The result
 * is "1" when the whole response parsed and "0" after any exception; playlists parsed before a
 * failure are still delivered.
 */
package app.network.task;

import android.os.AsyncTask;

import app.songs.model.Playlist2;
import app.songs.callback.PlaylistResultCallback;

import com.zenroro.utils.AppState;
import com.zenroro.utils.HttpUtils;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistTask extends AsyncTask<String, String, String> {

    private PlaylistResultCallback callback;
    private RequestBody request;

    /**
     * These stay "0" and empty unless the response holds a status entry.
     */
    private String success = "0";
    private String message = "";
    private ArrayList<Playlist2> playlists = new ArrayList<>();

    public PlaylistTask(PlaylistResultCallback callback, RequestBody request){
        this.callback = callback;
        this.request = request;
    }

    protected String doInBackground(String[] urls) {
        try {
            String response = HttpUtils.send(AppState.baseUrl, request);
            Playlist2 p;

            JSONObject jsonObj = new JSONObject(response);
            JSONArray jArr = jsonObj.getJSONArray("ONLINE_MP3");

            for(int i = 0; i < jArr.length(); i++)
            {
                JSONObject json = jArr.getJSONObject(i);
                // Entries with a "success" key carry the status instead of a playlist
                if(!json.has("success")) {
                    String id = json.getString("pid");
                    String name = json.getString("playlist_name");
                    String image = json.getString("playlist_image");
                    String thumb = json.getString("playlist_image_thumb");
                    p = new Playlist2(id, name, image, thumb);
                    playlists.add(p);
                }else{
                    // Each status entry overwrites the last, so the final one wins. Example: a
                    // playlist entry followed by a status entry gives one playlist plus that
                    // entry's success and msg.
                    success = json.getString("success");
                    message = json.getString("msg");
                }
            }
            return "1";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "0";
    }

    protected void onPostExecute(String result) {
        callback.onResult(result, success, message, playlists);
        super.onPostExecute(result);
    }

    protected void onPreExecute() {
        // Called before the request starts, as a loading signal.
        callback.onStart();
        super.onPreExecute();
    }
}
