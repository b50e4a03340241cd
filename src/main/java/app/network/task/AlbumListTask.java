package app.network.task;

import android.os.AsyncTask;

import app.songs.model.Album;
import app.songs.callback.SongListResultCallback;

import com.zenroro.utils.AppState;
import com.zenroro.utils.HttpUtils;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches albums; the "ONLINE_MP3" array can mix album entries with a status entry.
 */
public class AlbumListTask extends AsyncTask<String, String, String> {

    private SongListResultCallback callback;
    private RequestBody request;

    private String success = "0";
    private String message = "";
    private ArrayList<Album> albums = new ArrayList<>();

    public AlbumListTask(SongListResultCallback callback, RequestBody request){
        this.callback = callback;
        this.request = request;
    }

    protected String doInBackground(String[] urls) {
        try {
            String response = HttpUtils.send(AppState.baseUrl, request);
            Album album;

            JSONObject jsonObj = new JSONObject(response);
            JSONArray jArr = jsonObj.getJSONArray("ONLINE_MP3");

            for(int i = 0; i < jArr.length(); i++)
            {
                JSONObject json = jArr.getJSONObject(i);
                if(!json.has("success")) {
                    String id = json.getString("aid");
                    String name = json.getString("album_name");
                    String image = json.getString("album_image");
                    String thumb = json.getString("album_image_thumb");
                    album = new Album(id, name, image, thumb);
                    albums.add(album);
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
        callback.onResult(result, success, message, albums);
        super.onPostExecute(result);
    }

    protected void onPreExecute() {
        callback.onFailure();
        super.onPreExecute();
    }
}
