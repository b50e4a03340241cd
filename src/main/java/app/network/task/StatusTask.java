/*
 * Sends a request in the background and reports only the server's status and message. onPreExecute
 * calls onStart, doInBackground sends the stored request to AppState.baseUrl and reads
 * "ONLINE_MP3", and onPostExecute passes the result, status and message to the callback. The
 * result is "0" after any exception.
 */
package app.network.task;

import android.os.AsyncTask;

import app.songs.callback.MessageResultCallback;

import com.zenroro.utils.AppState;
import com.zenroro.utils.HttpUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusTask extends AsyncTask<String, String, String> {

    private MessageResultCallback callback;
    private RequestBody request;
    private String success = "0";
    private String message = "";

    public StatusTask(MessageResultCallback callback, RequestBody request){
        this.callback = callback;
        this.request = request;
    }

    protected String doInBackground(String[] urls) {
        try {
            String response = HttpUtils.send(AppState.baseUrl, request);

            JSONObject jsonObj = new JSONObject(response);
            JSONArray jArr = jsonObj.getJSONArray("ONLINE_MP3");

            // Every entry must have success and msg, and each one overwrites the previous values.
            // With two entries the second one's values are reported, and an empty array leaves "0"
            // and "".
            for(int i = 0; i < jArr.length(); i++)
            {
                JSONObject json = jArr.getJSONObject(i);
                success = json.getString("success");
                message = json.getString("msg");
            }
            return "1";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "0";
    }

    protected void onPostExecute(String result) {
        callback.onResult(result, success, message);
        super.onPostExecute(result);
    }

    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }
}
