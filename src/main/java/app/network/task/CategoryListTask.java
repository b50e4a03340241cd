package app.network.task;

import android.os.AsyncTask;

import app.songs.model.Category;
import app.songs.callback.ArtistResultCallback;

import com.zenroro.utils.AppState;
import com.zenroro.utils.HttpUtils;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches categories; the "ONLINE_MP3" array can mix category entries with a status entry.
 */
public class CategoryListTask extends AsyncTask<String, String, String> {

    private ArtistResultCallback callback;
    private RequestBody request;

    private String success = "0";
    private String message = "";
    private ArrayList<Category> categories = new ArrayList<>();

    public CategoryListTask(ArtistResultCallback callback, RequestBody request){
        this.callback = callback;
        this.request = request;
    }

    protected String doInBackground(String[] urls) {
        try {
            String response = HttpUtils.send(AppState.baseUrl, request);
            Category category;

            JSONObject jsonObj = new JSONObject(response);
            JSONArray jArr = jsonObj.getJSONArray("ONLINE_MP3");

            for(int i = 0; i < jArr.length(); i++)
            {
                JSONObject json = jArr.getJSONObject(i);
                if(!json.has("success")) {
                    String id = json.getString("cid");
                    String name = json.getString("category_name");
                    String image = json.getString("category_image");
                    String thumb = json.getString("category_image_thumb");
                    category = new Category(id, name, image, thumb);
                    categories.add(category);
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
        callback.onResult(result, success, message, categories);
        super.onPostExecute(result);
    }

    protected void onPreExecute() {
        callback.onFailure();
        super.onPreExecute();
    }
}
