package app.network.task;

import android.os.AsyncTask;

import com.zenroro.utils.AppState;
import com.zenroro.utils.HttpUtils;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shared part of the album, artist and category tasks: the "ONLINE_MP3" array can mix item
 * entries with a status entry; each subclass reads one item and hands the list to its callback.
 */
abstract class ListTask<T> extends AsyncTask<String, String, String> {

    private RequestBody request;

    /**
     * Defaults when the array holds no status entry: success "0" and an empty message.
     */
    String success = "0";
    String message = "";
    ArrayList<T> items = new ArrayList<>();

    ListTask(RequestBody request){
        this.request = request;
    }

    abstract T parse(JSONObject json) throws JSONException;

    /**
     * Entries with a "success" key set success and message, and a later one overwrites an earlier
     * one; all other entries go through parse. Returns "1" only if the whole array was read; on
     * failure, items keeps what was parsed before it.
     */
    protected String doInBackground(String[] urls) {
        try {
            String response = HttpUtils.send(AppState.baseUrl, request);

            JSONObject jsonObj = new JSONObject(response);
            JSONArray jArr = jsonObj.getJSONArray("ONLINE_MP3");

            for(int i = 0; i < jArr.length(); i++)
            {
                JSONObject json = jArr.getJSONObject(i);
                if(!json.has("success")) {
                    items.add(parse(json));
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
}
