/*
 * Posts the profile request to AppState.baseUrl on a background thread and parses the "ONLINE_MP3"
 * array of the reply. The callback's onStart runs before the request; onResult gets the task
 * result, the server's success flag and message, and a UserItem that is built only from an entry
 * whose success is "1" and is otherwise null.
 */
package app.songs.task;

import android.os.AsyncTask;

import app.songs.callback.ProfileResultCallback;
import app.songs.item.UserItem;

import com.zenroro.utils.AppState;
import com.zenroro.utils.HttpUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches a user's profile; a "1" entry carries the user's id, name, email and phone.
 */
public class ProfileTask extends AsyncTask<String, String, String> {

    private ProfileResultCallback callback;
    private RequestBody request;
    private String success = "0";
    private String message = "";
    private UserItem user;

    public ProfileTask(ProfileResultCallback callback, RequestBody request){
        this.callback = callback;
        this.request = request;
    }

    protected String doInBackground(String[] urls) {
        try {
            String response = HttpUtils.send(AppState.baseUrl, request);

            JSONObject jsonObj = new JSONObject(response);
            JSONArray jArr = jsonObj.getJSONArray("ONLINE_MP3");

            for(int i = 0; i < jArr.length(); i++)
            {
                JSONObject json = jArr.getJSONObject(i);
                success = json.getString("success");
                // optString yields an empty message when "msg" is absent, whereas a missing user
                // field below throws and turns the result into "0".
                message = json.optString("msg");
                if(success.equals("1")) {
                    user = new UserItem(json.getString("user_id"), json.getString("name"),
                            json.getString("email"), json.getString("phone"));
                }
            }
            // Returning "1" says only that the reply parsed; callers must also check success
            // before reading user.
            return "1";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "0";
    }

    protected void onPostExecute(String result) {
        callback.onResult(result, success, message, user);
        super.onPostExecute(result);
    }

    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }
}
