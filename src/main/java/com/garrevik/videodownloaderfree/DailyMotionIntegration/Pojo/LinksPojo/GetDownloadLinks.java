/*
 * Filled by JSON parsing of getLinks' response; title and urls stay null when the body lacks them.
 */
package com.garrevik.videodownloaderfree.DailyMotionIntegration.Pojo.LinksPojo;

import java.util.ArrayList;

/**
 * The download-link service's answer: the video's title and one link per quality.
 */
public class GetDownloadLinks {

    private String title;
    private ArrayList<GetLinks> urls;

    public String getTitle() {
        return title;
    }

    public ArrayList<GetLinks> getUrls() {
        return urls;
    }
}
