/*
 * Loads categories through ListTask, turning each non-status entry of the ONLINE_MP3 array into a
 * Category and handing the task result, success, message and list to its ArtistResultCallback on
 * the UI thread.
 */
package app.network.task;

import app.songs.model.Category;
import app.songs.callback.ArtistResultCallback;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches categories; the "ONLINE_MP3" array can mix category entries with a status entry.
 */
public class CategoryListTask extends ListTask<Category> {

    private ArtistResultCallback callback;

    public CategoryListTask(ArtistResultCallback callback, RequestBody request){
        super(request);
        this.callback = callback;
    }

    /**
     * A missing key makes getString throw, ending the loop with result "0" and only the categories
     * parsed before it.
     */
    Category parse(JSONObject json) throws JSONException {
        return new Category(json.getString("cid"), json.getString("category_name"), json.getString("category_image"), json.getString("category_image_thumb"));
    }

    /**
     * result is "1" only when the whole array was read; the callback receives the list in either
     * case.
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
