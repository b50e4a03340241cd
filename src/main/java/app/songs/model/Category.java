/*
 * Keeps a category's id, name, image and thumbnail as passed, read back through getters only;
 * nothing changes them after construction.
 */
package app.songs.model;

import java.io.Serializable;

/**
 * A song category from the server.
 */
public class Category implements Serializable {

    private String id, name, image, thumb;

    public Category(String id, String name, String image, String thumb) {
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
