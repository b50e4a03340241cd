/*
 * Fetches a list of songs in the background and reports it with the server's status.
 * doInBackground sends the stored request to AppState.baseUrl, reads the "ONLINE_MP3" array,
 * unwraps a nested songs_list when present, and builds a Song from each entry that isn't a status
 * entry. On the main thread, onPreExecute calls onStart and onPostExecute passes the result,
 * status, message and songs to the callback. The result is "0" after any exception, and songs
 * parsed so far are still included.
 */
package app.network.task;

import android.os.AsyncTask;

import app.songs.model.Song;
import app.songs.callback.SongsResultCallback;

import com.zenroro.utils.AppState;
import com.zenroro.utils.HttpUtils;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongListTask extends AsyncTask<String, String, String> {

    private SongsResultCallback callback;
    private RequestBody request;

    /**
     * These stay "0" and empty when no status entry is present.
     */
    private String success = "0";
    private String message = "";
    private ArrayList<Song> songs = new ArrayList<>();

    public SongListTask(SongsResultCallback callback, RequestBody request){
        this.callback = callback;
        this.request = request;
    }

    protected String doInBackground(String[] urls) {
        try {
            String response = HttpUtils.send(AppState.baseUrl, request);

            Song song;
            JSONObject jsonObj1 = new JSONObject(response);
            JSONArray jArr = jsonObj1.getJSONArray("ONLINE_MP3");

            // Some responses wrap the songs in a nested "songs_list" array
            if(jArr.length() > 0)
                if(jArr.getJSONObject(0).has("songs_list"))
                    jArr = jArr.getJSONObject(0).getJSONArray("songs_list");

            // Only the first element is checked for the wrapper. For example,
            // [{"songs_list":[a,b]}] is read here as [a,b], while any other array is read as it
            // is.
            for(int i = 0; i < jArr.length(); i++)
            {
                JSONObject json = jArr.getJSONObject(i);
                // An entry with a success key is a status entry; its values overwrite the earlier
                // ones, so the last one wins.
                if(!json.has("success")) {
                    String id = json.getString("id");
                    String catId = json.getString("cat_id");
                    String catName = json.getString("category_name");
                    String artistName = json.getString("mp3_artist");
                    String title = json.getString("mp3_title");
                    String url = json.getString("mp3_url");
                    String descr = json.getString("mp3_description");
                    String dur = json.getString("mp3_duration");
                    // Spaces in both thumbnail URLs become %20; the other fields are kept as sent.
                    String thumb_b = json.getString("mp3_thumbnail_b").replace(" ", "%20");
                    String thumb_s = json.getString("mp3_thumbnail_s").replace(" ", "%20");
                    String totalRate = json.getString("total_rate");
                    String avgRate = json.getString("rate_avg");
                    String totalViews = json.getString("total_views");
                    String totalDownload = json.getString("total_download");
                    song = new Song(id, catId, catName, artistName, url, thumb_b, thumb_s, title, dur, descr, totalRate, avgRate, totalViews, totalDownload);
                    songs.add(song);
                }else{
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
        callback.onResult(result, success, message, songs);
        super.onPostExecute(result);
    }

    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }
}
