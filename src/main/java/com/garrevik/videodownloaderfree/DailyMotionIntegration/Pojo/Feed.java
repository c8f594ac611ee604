/*
 * Filled by JSON parsing; list stays null when "list" is absent, and can hold null entries.
 */
package com.garrevik.videodownloaderfree.DailyMotionIntegration.Pojo;

import java.util.ArrayList;

/**
 * A page of the Dailymotion API's videos, from its "list".
 */
public class Feed {

    private ArrayList<Users> list;

    public ArrayList<Users> getList() {
        return list;
    }
}
