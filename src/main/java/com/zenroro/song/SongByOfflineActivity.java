package com.zenroro.song;

import android.os.Bundle;
import android.provider.MediaStore;

import app.songs.model.Song;

import com.Music.Love.Forever.Song.R;

import java.util.ArrayList;

/**
 * The device's songs of one album or artist ("type" albums or artist, "id", "name"), read from
 * MediaStore.
 */
public class SongByOfflineActivity extends SongListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getIntent().getStringExtra("id");
        // Any type other than albums selects by artist id.
        String column = getIntent().getStringExtra("type").equals(getString(R.string.albums))
                ? MediaStore.Audio.Media.ALBUM_ID : MediaStore.Audio.Media.ARTIST_ID;
        ArrayList<Song> songs = BaseActivity.queryDeviceSongs(this, column + " = ?", new String[]{id});
        // The source is the column plus id, so album 12 gives "album_id12", distinct from artist
        // 12.
        showSongs(getIntent().getStringExtra("name"), column + id, false, songs);
    }
}
