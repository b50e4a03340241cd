/*
 * Pairs a banner's id, name and image with its song list; the class has no setters.
 */
package app.songs.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A home-screen banner with the songs it opens.
 */
public class Banner implements Serializable {

    private String id, name, image;
    /**
     * Kept as the very list object passed in, and getSongs returns that object, so a change made
     * through either reference shows in both.
     */
    private ArrayList<Song> songs;

    public Banner(String id, String name, String image, ArrayList<Song> songs) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.songs = songs;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }
}
