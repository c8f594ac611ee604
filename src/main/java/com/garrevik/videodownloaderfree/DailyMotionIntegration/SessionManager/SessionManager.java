/*
 * Opens the private "session" preferences once in the constructor and reads "name" afresh on every
 * getUserDetails call, so a value committed elsewhere shows at the next call; DownloadsTest stores
 * a colour there.
 */
package com.garrevik.videodownloaderfree.DailyMotionIntegration.SessionManager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The user's session, kept in the "session" preferences.
 */
public class SessionManager {

    private static final String KEY_NAME = "name";

    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    /** "name" is null when the session holds none. */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        // The map always holds the "name" key, so containsKey cannot tell an empty session apart.
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        return user;
    }
}
