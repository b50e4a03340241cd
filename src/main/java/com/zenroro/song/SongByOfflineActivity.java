package com.zenroro.song;

import android.database.Cursor;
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
        String column = getIntent().getStringExtra("type").equals(getString(R.string.albums))
                ? MediaStore.Audio.Media.ALBUM_ID : MediaStore.Audio.Media.ARTIST_ID;
        ArrayList<Song> songs = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.DATA},
                column + " = ?", new String[]{id}, MediaStore.Audio.Media.TITLE);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(4);
                Song song = new Song(cursor.getString(0), "", "", cursor.getString(2), path, "", "",
                        cursor.getString(1), cursor.getString(3), "", "", "", "", "");
                song.setPath(path);
                songs.add(song);
            }
            cursor.close();
        }
        showSongs(getIntent().getStringExtra("name"), column + id, false, songs);
    }
}
