/*
 * Holds an album's id, name, two images and artist; PlayerService also reuses it as its
 * now-playing event, putting the song's title in name and the song's two images in image and
 * thumb.
 */
package app.songs.model;

import java.io.Serializable;

/**
 * An album from the server, or a device album (which also knows its artist).
 */
public class Album implements Serializable {

    private String id, name, image, thumb, artist;

    /**
     * Server albums come without an artist, so this form stores an empty string there instead of
     * null.
     */
    public Album(String id, String name, String image, String thumb) {
        this(id, name, image, thumb, "");
    }

    public Album(String id, String name, String image, String thumb, String artist) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
        this.artist = artist;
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

    public String getThumb() {
        return thumb;
    }

    public String getArtist() {
        return artist;
    }
}
