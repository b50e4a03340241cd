/*
 * Keeps a server playlist's id, name, image and thumbnail as passed; unlike Playlist it carries no
 * song list.
 */
package app.songs.model;

import java.io.Serializable;

/**
 * A playlist kept on the server.
 */
public class Playlist2 implements Serializable {

    private String id, name, image, thumb;

    public Playlist2(String id, String name, String image, String thumb) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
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
}
