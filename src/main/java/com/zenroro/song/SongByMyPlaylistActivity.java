/*
 * Reads the Playlist passed as "item" and shows its songs from the local playlist database, played
 * as online songs.
 */
package com.zenroro.song;

import android.os.Bundle;

import app.songs.model.Playlist;

import com.zenroro.utils.PlaylistDb;

/**
 * The songs of a local playlist of online songs ("item").
 */
public class SongByMyPlaylistActivity extends SongListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Playlist playlist = (Playlist) getIntent().getSerializableExtra("item");
        // The source key, for example "myplaylist3", ties the play queue to this list.
        showSongs(playlist.getName(), "myplaylist" + playlist.getId(), true,
                new PlaylistDb(this).getPlaylistSongs(playlist.getId()));
    }
}
