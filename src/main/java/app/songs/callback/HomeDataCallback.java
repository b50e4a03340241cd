package app.songs.callback;

import app.songs.model.Album;
import app.songs.model.Artist;
import app.songs.model.Banner;
import app.songs.model.Song;

import java.util.ArrayList;

/**
 * Delivers banners, mixes, artists and songs in one result; onStart comes before the request.
 */
public interface HomeDataCallback {
    void onResult(String status, ArrayList<Banner> bannerList, ArrayList<Album> mixes, ArrayList<Artist> artists, ArrayList<Song> songs) ;
    void onStart();
}
