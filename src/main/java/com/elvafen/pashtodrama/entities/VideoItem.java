package com.elvafen.pashtodrama.entities;

/**
 * One YouTube video as the lists show it: its id, title, thumbnail URL and the "Uploaded on ..."
 * text.
 */
public class VideoItem {

    private String id;
    private String title;
    private String thumbnailURL;
    private String publishedDate;

    public VideoItem(String id, String title, String thumbnailURL, String publishedDate) {
        this.id = id;
        this.title = title;
        this.thumbnailURL = thumbnailURL;
        this.publishedDate = publishedDate;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public String getPublishedDate() {
        return publishedDate;
    }
}
