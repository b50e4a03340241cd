package com.zenroro.song;

import android.os.Bundle;

import app.songs.model.Song;

import com.Music.Love.Forever.Song.R;

import java.util.ArrayList;

/**
 * The songs of a category, album or artist ("type", "id", "name") from the server, or of a banner,
 * which hands its "songs".
 */
public class SongByCatActivity extends SongListActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra("type");
        String id = getIntent().getStringExtra("id");
        String name = getIntent().getStringExtra("name");
        // "type" must be present, or equals throws. Banner songs come inside the intent, so
        // nothing is loaded from the server.
        if (type.equals(getString(R.string.banner))) {
            showSongs(name, "banner" + id, true, (ArrayList<Song>) getIntent().getSerializableExtra("songs"));
        } else if (type.equals(getString(R.string.categories))) {
            loadSongs(name, "cat_songs", id);
        } else if (type.equals(getString(R.string.albums))) {
            loadSongs(name, "album_songs", id);
        } else {
            // Any type other than banner, categories or albums is treated as an artist.
            loadSongs(name, "artist_songs", id);
        }
    }
}
