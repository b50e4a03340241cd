package app.network.task;

import android.os.AsyncTask;

import app.songs.model.Artist;
import app.songs.callback.AlbumResultCallback;

import com.zenroro.utils.AppState;
import com.zenroro.utils.HttpUtils;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches artists; the "ONLINE_MP3" array can mix artist entries with a status entry.
 */
public class ArtistLoader extends AsyncTask<String, String, String> {

    private AlbumResultCallback callback;
    private RequestBody request;

    private String success = "0";
    private String message = "";
    private ArrayList<Artist> artists = new ArrayList<>();

    public ArtistLoader(AlbumResultCallback callback, RequestBody request){
        this.callback = callback;
        this.request = request;
    }

    protected String doInBackground(String[] urls) {
        try {
            String response = HttpUtils.send(AppState.baseUrl, request);
            Artist artist;

            JSONObject jsonObj = new JSONObject(response);
            JSONArray jArr = jsonObj.getJSONArray("ONLINE_MP3");

            for(int i = 0; i < jArr.length(); i++)
            {
                JSONObject json = jArr.getJSONObject(i);
                if(!json.has("success")) {
                    String id = json.getString("id");
                    String name = json.getString("artist_name");
                    String image = json.getString("artist_image");
                    String thumb = json.getString("artist_image_thumb");
                    artist = new Artist(id, name, image, thumb);
                    artists.add(artist);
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
        callback.onResult(result, success, message, artists);
        super.onPostExecute(result);
    }

    protected void onPreExecute() {
        callback.onFailure();
        super.onPreExecute();
    }
}
