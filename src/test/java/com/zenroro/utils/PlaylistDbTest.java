/*
 * Checks PlaylistDb against the Robolectric application's database: favourites, recent songs,
 * downloads and playlists. Online and device entries are kept apart. Each test builds its songs
 * with song(), and a leading "d" in the id marks a device song. Results are compared as
 * space-separated id strings built by ids().
 */
package com.zenroro.utils;

import app.songs.model.Playlist;
import app.songs.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlaylistDbTest {

    private final PlaylistDb db = new PlaylistDb(RuntimeEnvironment.getApplication());

    private static Song song(String id) {
        Song song = new Song(id, "c", "Cat", "Artist", "http://x/" + id + ".mp3", "", "", "Song " + id, "3:00", "", "", "", "", "");
        // Ids starting with "d" get a /music path as device songs; the rest have only the http URL
        // and a null path.
        song.setPath(id.startsWith("d") ? "/music/" + id + ".mp3" : null);
        return song;
    }

    private static String ids(ArrayList<Song> songs) {
        StringBuilder out = new StringBuilder();
        for (Song song : songs)
            out.append(song.getId()).append(' ');
        // Trimmed, so an empty list gives "", which the playlist checks compare against.
        return out.toString().trim();
    }

    @Test
    public void favouritesRecentAndDownloads() {
        db.addFavorite(song("1"));
        db.addFavorite(song("2"));
        db.removeFavorite("1");
        assertFalse(db.isFavorite("1"));
        assertTrue(db.isFavorite("2"));
        // Song 1 was removed after being added, so only song 2 is left, with its title kept.
        assertEquals("2", ids(db.getFavorites()));
        assertEquals("Song 2", db.getFavorites().get(0).getTitle());

        db.addRecent(song("1"), true);
        db.addRecent(song("2"), true);
        db.addRecent(song("d7"), false);
        db.addRecent(song("3"), true);
        // Re-adding 1 moves it to the front without a duplicate. Adds 1, 2, 3, 1 (online) give "1
        // 3 2", newest first, and a limit of "2" cuts this to "1 3". d7, added as offline, only
        // appears in the device list.
        db.addRecent(song("1"), true);
        assertEquals("1 3 2", ids(db.getRecentSongs(true, "20")));
        assertEquals("1 3", ids(db.getRecentSongs(true, "2")));
        assertEquals("d7", ids(db.getRecentSongs(false, "20")));
        assertEquals("/music/d7.mp3", db.getRecentSongs(false, "20").get(0).getPath());

        db.addDownload(song("3"));
        assertEquals("3", ids(db.getDownloads()));
        // A download keeps the song's URL as well as its id.
        assertEquals("http://x/3.mp3", db.getDownloads().get(0).getUrl());
    }

    @Test
    public void playlistsOfEachKindKeptApart() {
        // addPlaylist returns the list of that kind after the insert: Road alone, Attic alone,
        // then Road and Gym.
        ArrayList<Playlist> online = db.addPlaylist("Road", true);
        ArrayList<Playlist> device = db.addPlaylist("Attic", false);
        assertEquals(1, online.size());
        assertEquals("Attic", device.get(0).getName());
        assertEquals(2, db.addPlaylist("Gym", true).size());
        String road = online.get(0).getId();
        db.addToPlaylist(road, song("1"));
        db.addToPlaylist(road, song("2"));
        db.addToPlaylist(device.get(0).getId(), song("d7"));
        // Playlists come back in insert order: Road holds 1 2, and Gym is empty.
        assertEquals("1 2", ids(db.loadPlaylists(true).get(0).getSongs()));
        assertEquals("", ids(db.loadPlaylists(true).get(1).getSongs()));
        assertEquals("d7", ids(db.loadPlaylists(false).get(0).getSongs()));

        // Deleting Road also drops its songs and leaves Gym first; the device list keeps its one
        // playlist.
        db.deletePlaylist(road);
        assertEquals("Gym", db.loadPlaylists(true).get(0).getName());
        assertEquals(1, db.loadPlaylists(true).size());
        assertEquals("", ids(db.getPlaylistSongs(road)));
        assertEquals(1, db.loadPlaylists(false).size());
    }
}
