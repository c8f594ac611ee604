/*
 * An immutable pair that CustomListAdapter shows as text1 and text2; a null value shows as empty
 * text.
 */
package com.garrevik.videodownloaderfree.DailyMotionIntegration.model;

/**
 * A row of the quality list: the video's title and a link's label.
 */
public class Item {

    private final String title;
    private final String label;

    public Item(String title, String label) {
        this.title = title;
        this.label = label;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }
}
