/*
 * Runs a search request in the background and splits the reply into albums, artists and songs.
 * doInBackground sends the stored request to AppState.baseUrl and expects "ONLINE_MP3" to be an
 * object holding the arrays search_album, search_artist and search_songs, parsed in that order.
 * onPreExecute and onPostExecute call the callback on the main thread before and after. The result
 * is "1" only when all three arrays parsed; otherwise it is "0".
 */
package app.network.task;

import android.os.AsyncTask;

import app.songs.model.Album;
import app.songs.model.Artist;
import app.songs.model.Song;
import app.songs.callback.MixedSongsCallback;

import com.zenroro.utils.AppState;
import com.zenroro.utils.HttpUtils;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchTask extends AsyncTask<String, String, String> {

    private MixedSongsCallback callback;
    private RequestBody request;
    /**
     * Filled by doInBackground and handed to the callback. After a failure they keep whatever was
     * parsed before the exception.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private ArrayList<Album> albums = new ArrayList<>();
    private ArrayList<Artist> artists = new ArrayList<>();

    public SearchTask(MixedSongsCallback callback, RequestBody request){
        this.callback = callback;
        this.request = request;
    }

    protected String doInBackground(String[] urls) {
        try {
            String response = HttpUtils.send(AppState.baseUrl, request);
            Song song;
            Album album;
            Artist artist;

            JSONObject jsonObj = new JSONObject(response);
            // Here the payload is an object, not an array, and the reply has no success or message
            // fields.
            jsonObj = jsonObj.getJSONObject("ONLINE_MP3");

            JSONArray jArrAlbum = jsonObj.getJSONArray("search_album");
            for(int i = 0; i < jArrAlbum.length(); i++)
            {
                JSONObject json = jArrAlbum.getJSONObject(i);
                String id = json.getString("aid");
                String name = json.getString("album_name");
                String image = json.getString("album_image");
                String thumb = json.getString("album_image_thumb");
                album = new Album(id, name, image, thumb);
                albums.add(album);
            }

            // A missing array or field throws and ends parsing there. For example, if
            // search_artist is absent, the albums are kept, artists and songs stay empty, and the
            // result is "0".
            JSONArray jArrArtist = jsonObj.getJSONArray("search_artist");
            for(int i = 0; i < jArrArtist.length(); i++)
            {
                JSONObject json = jArrArtist.getJSONObject(i);
                String id = json.getString("id");
                String name = json.getString("artist_name");
                String image = json.getString("artist_image");
                String thumb = json.getString("artist_image_thumb");
                artist = new Artist(id, name, image, thumb);
                artists.add(artist);
            }

            JSONArray jArrSong = jsonObj.getJSONArray("search_songs");
            for(int i = 0; i < jArrSong.length(); i++)
            {
                JSONObject json = jArrSong.getJSONObject(i);
                String id = json.getString("id");
                String catId = json.getString("cat_id");
                String catName = json.getString("category_name");
                String artistName = json.getString("mp3_artist");
                String title = json.getString("mp3_title");
                String url = json.getString("mp3_url");
                String descr = json.getString("mp3_description");
                String dur = json.getString("mp3_duration");
                // Spaces in both thumbnail URLs become %20; the song URL and the other fields are
                // kept as sent.
                String thumb_b = json.getString("mp3_thumbnail_b").replace(" ", "%20");
                String thumb_s = json.getString("mp3_thumbnail_s").replace(" ", "%20");
                String totalRate = json.getString("total_rate");
                String avgRate = json.getString("rate_avg");
                String totalViews = json.getString("total_views");
                String totalDownload = json.getString("total_download");
                song = new Song(id, catId, catName, artistName, url, thumb_b, thumb_s, title, dur, descr, totalRate, avgRate, totalViews, totalDownload);
                songs.add(song);
            }
            return "1";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "0";
    }

    protected void onPostExecute(String result) {
        // The callback takes the lists as songs, artists, albums, the reverse of the parse order.
        callback.onResult(result, songs, artists, albums);
        super.onPostExecute(result);
    }

    protected void onPreExecute() {
        // onStart is called before every request; callers use it to show
        // their loading state.
        callback.onStart();
        super.onPreExecute();
    }
}
