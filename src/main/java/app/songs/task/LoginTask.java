/*
 * Posts the login body to AppState.baseUrl off the main thread and reads the "ONLINE_MP3" array of
 * the reply. onPreExecute calls callback.onStart before the request, and onPostExecute hands the
 * callback the task result together with the parsed success flag, message, user id and name.
 */
package app.songs.task;

import android.os.AsyncTask;

import app.songs.callback.StringsResultCallback;

import com.zenroro.utils.AppState;
import com.zenroro.utils.HttpUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the login request; a successful reply also carries the user's id and name.
 */
public class LoginTask extends AsyncTask<String, String, String> {

    private StringsResultCallback callback;
    private RequestBody request;
    /**
     * These defaults are what the callback receives when the reply can't be parsed or holds no
     * entries.
     */
    private String success = "0";
    private String message = "";
    private String userId = "";
    private String name = "";

    public LoginTask(StringsResultCallback callback, RequestBody request){
        this.callback = callback;
        this.request = request;
    }

    /**
     * The body sent is the one given to the constructor. "1" means only that the reply was
     * received and parsed; the login verdict travels separately in success. Each entry overwrites
     * success and message, so the last entry wins, while user id and name keep the values of the
     * last entry whose success is "1".
     */
    protected String doInBackground(String[] urls) {
        try {
            String response = HttpUtils.send(AppState.baseUrl, request);

            JSONObject jsonObj = new JSONObject(response);
            JSONArray jArr = jsonObj.getJSONArray("ONLINE_MP3");

            for(int i = 0; i < jArr.length(); i++)
            {
                JSONObject json = jArr.getJSONObject(i);
                success = json.getString("success");
                message = json.getString("msg");
                if(success.equals("1")) {
                    userId = json.getString("user_id");
                    name = json.getString("name");
                }
            }
            return "1";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "0";
    }

    protected void onPostExecute(String result) {
        callback.onResult(result, success, message, userId, name);
        super.onPostExecute(result);
    }

    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }
}
