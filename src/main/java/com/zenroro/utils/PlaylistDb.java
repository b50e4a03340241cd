/*
 * Keeps five SQLite tables that share one song column list, so a row of any of them maps to a Song
 * the same way. Writes build their values with songValues, and reads go through readSongs, which
 * turns each row back into a Song. Each public method opens the database through the helper and
 * closes it before returning, so no connection is held between calls. Rows come back in _id order,
 * oldest first, except recent, which is read newest first. Playlist songs are matched to their
 * playlist by playlist_id, so loadPlaylists reads the playlists first and then the songs of each
 * one.
 */
package com.zenroro.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.songs.model.Playlist;
import app.songs.model.Song;

/**
 * Local store of the app: playlists of online (online = 1) or device songs (online = 0) and their
 * songs, favourites, recently played songs of each kind (newest first) and downloads. Each call
 * closes the database it opened.
 */
public class PlaylistDb extends SQLiteOpenHelper {

    /**
     * Four tables use this shared column list, so songValues and readSongs work on any of them;
     * every field is TEXT. The columns are created only in onCreate, which SQLiteOpenHelper runs
     * only when songs.db does not yet exist.
     */
    private static final String SONG_COLUMNS = "id TEXT, cat_id TEXT, cat_name TEXT, artist TEXT, url TEXT, "
            + "image_big TEXT, image_small TEXT, title TEXT, duration TEXT, description TEXT, total_rate TEXT, "
            + "avg_rate TEXT, total_views TEXT, total_download TEXT, path TEXT";

    public PlaylistDb(Context context) {
        // Database file songs.db, schema version 1, default cursor factory.
        super(context, "songs.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The online flag (1 or 0) splits online and device playlists. The autoincrement _id is
        // the playlist id that the other methods pass around as a string.
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, online INTEGER)");
        // playlist_id holds playlists._id as text. No foreign key links the tables, which is why
        // deletePlaylist removes these rows itself.
        db.execSQL("CREATE TABLE playlist_songs (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id TEXT, " + SONG_COLUMNS + ")");
        db.execSQL("CREATE TABLE favourites (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + SONG_COLUMNS + ")");
        // A single table holds both kinds of recent song; the online column tells them apart in
        // getRecentSongs and addRecent.
        db.execSQL("CREATE TABLE recent (_id INTEGER PRIMARY KEY AUTOINCREMENT, online INTEGER, " + SONG_COLUMNS + ")");
        db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + SONG_COLUMNS + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Copies each Song field into the column of the same name. _id is left to SQLite, and
     * table-specific columns such as online and playlist_id are added by the callers.
     */
    private ContentValues songValues(Song song) {
        ContentValues values = new ContentValues();
        values.put("id", song.getId());
        values.put("cat_id", song.getCatId());
        values.put("cat_name", song.getCatName());
        values.put("artist", song.getArtist());
        values.put("url", song.getUrl());
        values.put("image_big", song.getImageBig());
        values.put("image_small", song.getImageSmall());
        values.put("title", song.getTitle());
        values.put("duration", song.getDuration());
        values.put("description", song.getDescription());
        values.put("total_rate", song.getTotalRate());
        values.put("avg_rate", song.getAvgRate());
        values.put("total_views", song.getTotalViews());
        values.put("total_download", song.getTotalDownload());
        values.put("path", song.getPath());
        return values;
    }

    /**
     * Walks the cursor to its end and builds one Song per row; an empty cursor gives an empty
     * list. It closes both the cursor and the helper, so callers must not touch the database or
     * cursor afterwards.
     */
    private ArrayList<Song> readSongs(Cursor cursor) {
        ArrayList<Song> songs = new ArrayList<>();
        while (cursor.moveToNext()) {
            Song song = new Song(cursor.getString(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("cat_id")),
                    cursor.getString(cursor.getColumnIndex("cat_name")),
                    cursor.getString(cursor.getColumnIndex("artist")),
                    cursor.getString(cursor.getColumnIndex("url")),
                    cursor.getString(cursor.getColumnIndex("image_big")),
                    cursor.getString(cursor.getColumnIndex("image_small")),
                    cursor.getString(cursor.getColumnIndex("title")),
                    cursor.getString(cursor.getColumnIndex("duration")),
                    cursor.getString(cursor.getColumnIndex("description")),
                    cursor.getString(cursor.getColumnIndex("total_rate")),
                    cursor.getString(cursor.getColumnIndex("avg_rate")),
                    cursor.getString(cursor.getColumnIndex("total_views")),
                    cursor.getString(cursor.getColumnIndex("total_download")));
            // path is not one of the constructor's fourteen arguments, so it is set separately.
            song.setPath(cursor.getString(cursor.getColumnIndex("path")));
            songs.add(song);
        }
        cursor.close();
        close();
        return songs;
    }

    public ArrayList<Song> getFavorites() {
        // ORDER BY _id returns favourites in the order they were added.
        return readSongs(getReadableDatabase().rawQuery("SELECT * FROM favourites ORDER BY _id", null));
    }

    public boolean isFavorite(String songId) {
        // Only _id is selected because only presence matters. addFavorite inserts without a check,
        // so several rows may match; any count above zero counts as found.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT _id FROM favourites WHERE id = ?", new String[]{songId});
        boolean found = cursor.getCount() > 0;
        cursor.close();
        close();
        return found;
    }

    public void addFavorite(Song song) {
        getWritableDatabase().insert("favourites", null, songValues(song));
        close();
    }

    public void removeFavorite(String songId) {
        // Removes every favourite row with this song id, including duplicates.
        getWritableDatabase().delete("favourites", "id = ?", new String[]{songId});
        close();
    }

    public ArrayList<Song> getRecentSongs(boolean online, String limit) {
        // Newest first by _id DESC; limit is bound as a string. Example: recents added as 2, 4, 9
        // with limit "2" return 9, then 4.
        return readSongs(getReadableDatabase().rawQuery("SELECT * FROM recent WHERE online = ? ORDER BY _id DESC LIMIT ?",
                new String[]{online ? "1" : "0", limit}));
    }

    // A song played again is moved to the top of its recent list.
    public void addRecent(Song song, boolean online) {
        // The delete runs before the insert so the song's old row disappears and the new row gets
        // a larger _id, which sorts first under DESC. Only rows of the same kind (online or
        // device) are removed.
        SQLiteDatabase db = getWritableDatabase();
        db.delete("recent", "id = ? AND online = ?", new String[]{song.getId(), online ? "1" : "0"});
        ContentValues values = songValues(song);
        // Stored as 1 or 0, the same values the queries bind as "1" and "0".
        values.put("online", online ? 1 : 0);
        db.insert("recent", null, values);
        close();
    }

    public ArrayList<Song> getDownloads() {
        return readSongs(getReadableDatabase().rawQuery("SELECT * FROM downloads ORDER BY _id", null));
    }

    public void addDownload(Song song) {
        getWritableDatabase().insert("downloads", null, songValues(song));
        close();
    }

    public ArrayList<Playlist> loadPlaylists(boolean online) {
        ArrayList<Playlist> playlists = new ArrayList<>();
        // Only _id and name are selected, so they are read as columns 0 and 1. Each playlist
        // starts with an empty song list that the loop below fills.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT _id, name FROM playlists WHERE online = ? ORDER BY _id",
                new String[]{online ? "1" : "0"});
        while (cursor.moveToNext()) {
            playlists.add(new Playlist(cursor.getString(0), cursor.getString(1), new ArrayList<Song>()));
        }
        cursor.close();
        // The cursor and helper are closed before the loop because each getPlaylistSongs call
        // reopens and closes the database. For example, two playlists mean three opens in total.
        close();
        for (Playlist playlist : playlists) {
            playlist.getSongs().addAll(getPlaylistSongs(playlist.getId()));
        }
        return playlists;
    }

    public ArrayList<Playlist> addPlaylist(String name, boolean online) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("online", online ? 1 : 0);
        // The helper is not closed here; loadPlaylists closes it. The refreshed list lets callers
        // find the new playlist: the first playlist of a kind is at index 0.
        getWritableDatabase().insert("playlists", null, values);
        return loadPlaylists(online);
    }

    public void deletePlaylist(String id) {
        SQLiteDatabase db = getWritableDatabase();
        // Songs are deleted before their playlist row; nothing cascades between the two tables.
        db.delete("playlist_songs", "playlist_id = ?", new String[]{id});
        db.delete("playlists", "_id = ?", new String[]{id});
        close();
    }

    public void addToPlaylist(String playlistId, Song song) {
        ContentValues values = songValues(song);
        // The id must match playlists._id as text, the form loadPlaylists hands out, or
        // getPlaylistSongs will not find these rows.
        values.put("playlist_id", playlistId);
        getWritableDatabase().insert("playlist_songs", null, values);
        close();
    }

    public ArrayList<Song> getPlaylistSongs(String playlistId) {
        // A playlist's songs come back in the order they were added.
        return readSongs(getReadableDatabase().rawQuery("SELECT * FROM playlist_songs WHERE playlist_id = ? ORDER BY _id",
                new String[]{playlistId}));
    }
}
