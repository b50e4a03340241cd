/*
 * Keeps a device playlist's id and name together with its songs; the class has no setters.
 */
package app.songs.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A playlist kept on the device, with its songs.
 */
public class Playlist implements Serializable {

    private String id, name;
    /**
     * Stored as the same list object the constructor receives, and getSongs hands that object out
     * again rather than a copy.
     */
    private ArrayList<Song> songs;

    public Playlist(String id, String name, ArrayList<Song> songs) {
        this.id = id;
        this.name = name;
        this.songs = songs;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }
}
