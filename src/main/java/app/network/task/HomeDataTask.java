/*
 * Fetches the home screen in one request and parses the ONLINE_MP3 object into banners with their
 * own song lists, albums, artists and trending songs, then gives all four lists to a
 * HomeDataCallback on the UI thread. doInBackground fills the lists in that order, and any
 * exception stops parsing, so the callback then gets "0" with whatever was parsed before the
 * failure. onPreExecute calls callback.onStart before the request begins.
 */
package app.network.task;

import android.os.AsyncTask;

import app.songs.model.Album;
import app.songs.model.Artist;
import app.songs.model.Banner;
import app.songs.model.Song;
import app.songs.callback.HomeDataCallback;

import com.zenroro.utils.AppState;
import com.zenroro.utils.HttpUtils;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the home screen: "ONLINE_MP3" is an object holding the arrays "banners" (each with its
 * "songs_list"), "albums", "artists" and "trending_songs".
 */
public class HomeDataTask extends AsyncTask<String, String, String> {

    private HomeDataCallback callback;
    private RequestBody request;

    /**
     * Filled on the background thread and read only in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    private ArrayList<Banner> banners = new ArrayList<>();
    private ArrayList<Album> albums = new ArrayList<>();
    private ArrayList<Artist> artists = new ArrayList<>();
    private ArrayList<Song> songs = new ArrayList<>();

    public HomeDataTask(HomeDataCallback callback, RequestBody request){
        this.callback = callback;
        this.request = request;
    }

    protected String doInBackground(String[] urls) {
        try {
            // A network or JSON failure anywhere below jumps to the catch.
            String response = HttpUtils.send(AppState.baseUrl, request);

            JSONObject jsonObj = new JSONObject(response);
            jsonObj = jsonObj.getJSONObject("ONLINE_MP3");

            JSONArray jArrBanner = jsonObj.getJSONArray("banners");
            // Each banner parses its own songs_list, so every Banner keeps a separate song list,
            // which BannerPagerAdapter later sends with the tap intent.
            for(int i = 0; i < jArrBanner.length(); i++)
            {
                JSONObject json = jArrBanner.getJSONObject(i);
                ArrayList<Song> bannerSongs = new ArrayList<>();
                JSONArray jArrSong = json.getJSONArray("songs_list");
                for(int j = 0; j < jArrSong.length(); j++)
                    bannerSongs.add(parseSong(jArrSong.getJSONObject(j)));
                banners.add(new Banner(json.getString("bid"), json.getString("banner_name"), json.getString("banner_image"), bannerSongs));
            }

            JSONArray jArrAlbum = jsonObj.getJSONArray("albums");
            for(int i = 0; i < jArrAlbum.length(); i++)
            {
                JSONObject json = jArrAlbum.getJSONObject(i);
                albums.add(new Album(json.getString("aid"), json.getString("album_name"), json.getString("album_image"), json.getString("album_image_thumb")));
            }

            JSONArray jArrArtist = jsonObj.getJSONArray("artists");
            for(int i = 0; i < jArrArtist.length(); i++)
            {
                JSONObject json = jArrArtist.getJSONObject(i);
                artists.add(new Artist(json.getString("id"), json.getString("artist_name"), json.getString("artist_image"), json.getString("artist_image_thumb")));
            }

            JSONArray jArrSong = jsonObj.getJSONArray("trending_songs");
            for(int i = 0; i < jArrSong.length(); i++)
                songs.add(parseSong(jArrSong.getJSONObject(i)));
            // "1" only when all four arrays parse; for example a missing "artists" key throws
            // after banners and albums are filled, leaving artists and songs empty and the result
            // "0".
            return "1";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "0";
    }

    /**
     * Only the two thumbnail addresses get spaces percent-encoded, e.g. "a b.jpg" becomes
     * "a%20b.jpg"; a missing key throws out of doInBackground.
     */
    private Song parseSong(JSONObject json) throws Exception {
        return new Song(json.getString("id"), json.getString("cat_id"), json.getString("category_name"),
                json.getString("mp3_artist"), json.getString("mp3_url"),
                json.getString("mp3_thumbnail_b").replace(" ", "%20"), json.getString("mp3_thumbnail_s").replace(" ", "%20"),
                json.getString("mp3_title"), json.getString("mp3_duration"), json.getString("mp3_description"),
                json.getString("total_rate"), json.getString("rate_avg"), json.getString("total_views"), json.getString("total_download"));
    }

    /**
     * The callback gets the lists even when result is "0", so they may be partly filled.
     */
    protected void onPostExecute(String result) {
        callback.onResult(result, banners, albums, artists, songs);
        super.onPostExecute(result);
    }

    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }
}
