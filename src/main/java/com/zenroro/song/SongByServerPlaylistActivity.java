/*
 * Loads a server playlist's songs page by page with the playlist_songs method, titled with the
 * name of the Playlist2 passed as "item".
 */
package com.zenroro.song;

import android.os.Bundle;

import app.songs.model.Playlist2;

/**
 * The songs of a server playlist ("item").
 */
public class SongByServerPlaylistActivity extends SongListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Playlist2 playlist = (Playlist2) getIntent().getSerializableExtra("item");
        loadSongs(playlist.getName(), "playlist_songs", playlist.getId());
    }
}
