package com.zenroro.utils;

import app.songs.item.UserItem;
import app.songs.model.Album;
import app.songs.model.Artist;
import app.songs.model.Song;

import java.util.ArrayList;

/**
 * State shared by the screens and the player: server address, login, device library and the play
 * queue.
 */
public class AppState {

    /** The API address; tests and the start example point it at the port their server took. */
    public static String baseUrl = "http://127.0.0.1:8080/api.php";

    public static boolean isAppOpen = false;
    public static boolean isLoggedIn = false;
    public static boolean isLoginEnabled = true;
    public static UserItem currentUser;

    public static ArrayList<Artist> artists = new ArrayList<>();
    public static ArrayList<Album> offlineAlbums = new ArrayList<>();
    /**
     * Kept as a string.
     */
    public static String sortOrder = "20";

    /**
     * The list screens refill this list in place rather than replacing it.
     */
    public static ArrayList<Song> playQueue = new ArrayList<>();
    public static int playPosition = 0;
    /**
     * Names the list the queue came from; "" means none. SongListActivity compares it to decide
     * whether a tap replaces the queue.
     */
    public static String currentSource = "";
    public static boolean queueChanged = false;
    public static boolean isOnline = true;
    public static String searchText = "";
}
