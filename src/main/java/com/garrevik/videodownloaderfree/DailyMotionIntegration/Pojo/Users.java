/*
 * A mutable bean filled by JSON parsing and read by MyBookingsAdapter; each field matches by name
 * the JSON key that the search's "fields" query lists, which is why thumbnail_360_url keeps its
 * underscores.
 */
package com.garrevik.videodownloaderfree.DailyMotionIntegration.Pojo;

/**
 * One Dailymotion video, with the fields the screens ask for.
 */
public class Users {

    private String id;
    private String title;
    private String thumbnail_360_url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail_360_url() {
        return thumbnail_360_url;
    }

    public void setThumbnail_360_url(String thumbnail_360_url) {
        this.thumbnail_360_url = thumbnail_360_url;
    }
}
