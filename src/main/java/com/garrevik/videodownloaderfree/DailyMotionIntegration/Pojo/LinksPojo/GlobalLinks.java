/*
 * Setters fill one link's URL and quality label; there are no getters.
 */
package com.garrevik.videodownloaderfree.DailyMotionIntegration.Pojo.LinksPojo;

/**
 * The 380p link of a video, when it has one.
 */
public class GlobalLinks {

    private String id_380;
    private String label_380;

    public void setId_380(String id_380) {
        this.id_380 = id_380;
    }

    public void setLabel_380(String label_380) {
        this.label_380 = label_380;
    }
}
