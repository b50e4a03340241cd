/*
 * Carries all song data as strings, counts and ratings included, so callers must parse them before
 * computing with them. The constructor fills every field except path, which only setPath fills;
 * queryDeviceSongs sets it to the file location, and PlayerService plays path when offline and url
 * when online.
 */
package app.songs.model;

import java.io.Serializable;

/**
 * One song: streamed from the server (url) or on the device (path).
 */
public class Song implements Serializable {

    private String id, catId, catName, artist, url, imageBig, imageSmall, title, duration, description, totalRate, avgRate, totalViews, totalDownload;
    /**
     * Null until setPath is called; a device song built by queryDeviceSongs holds the same file
     * path here and in url.
     */
    private String path;

    /**
     * The arguments are positional and all of one type, so a swapped pair still compiles;
     * queryDeviceSongs, for one, passes the artist fourth, the title eighth and empty strings for
     * the server-only fields.
     */
    public Song(String id, String catId, String catName, String artist, String url, String imageBig, String imageSmall, String title, String duration, String description, String totalRate, String avgRate, String totalViews, String totalDownload) {
        this.id = id;
        this.catId = catId;
        this.catName = catName;
        this.artist = artist;
        this.url = url;
        this.imageBig = imageBig;
        this.imageSmall = imageSmall;
        this.title = title;
        this.duration = duration;
        this.description = description;
        this.totalRate = totalRate;
        this.avgRate = avgRate;
        this.totalViews = totalViews;
        this.totalDownload = totalDownload;
    }

    public String getId() {
        return id;
    }

    public String getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }

    public String getImageBig() {
        return imageBig;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getDescription() {
        return description;
    }

    public String getTotalRate() {
        return totalRate;
    }

    public String getAvgRate() {
        return avgRate;
    }

    public String getTotalViews() {
        return totalViews;
    }

    public String getTotalDownload() {
        return totalDownload;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
