/*
 * Plays one local video file full-screen in an EasyVideoPlayer, taking a file list and a position
 * from the intent extras and a theme color from the session's saved user details. The lifecycle
 * methods pause the player on pause and stop, and stop then release it on destroy. Of the player
 * callbacks only onError acts, showing a toast and releasing the player.
 */
package com.garrevik.videodownloaderfree.DailyMotionIntegration;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.garrevik.videodownloaderfree.DailyMotionIntegration.SessionManager.SessionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import toolwallet.hdvideodownlaoder.R;

public class Video_Player extends AppCompatActivity implements EasyVideoCallback {

    Bundle extras;
    ArrayList<? extends File> mySongs;
    EasyVideoPlayer player = null;
    SessionManager session;
    String save = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session=new SessionManager(this);

        setContentView(R.layout.activity_video_player);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        HashMap<String, String> user = session.getUserDetails();
        // The theme color is stored as a decimal string under "name"; null means the player keeps
        // its default.
        save = user.get("name");

        extras = getIntent().getExtras();
        // Extras must be present with a "songlist" list; pos defaults to 0 and must lie within
        // that list.
        mySongs = extras.getParcelableArrayList("songlist");
        int pos = extras.getInt("pos", 0);
        // A File's toString is its path, which is parsed straight into the player's source Uri.
        String filepath = mySongs.get(pos).toString();
        Uri file_uri= Uri.parse(filepath);
        //Apply the saved theme color to the player
        player = findViewById(R.id.player);
        if (save != null) {
            // A saved value that is not a whole number makes parseInt throw during onCreate.
            player.setThemeColor(Integer.parseInt(save));
        }
        player.setCallback(this);
        player.setSource(file_uri);
        player.setAutoPlay(true);


    }

    public void onStarted(EasyVideoPlayer player) {

    }

    public void onPaused(EasyVideoPlayer player) { }

    @Override
    public void onPreparing(EasyVideoPlayer player) {

    }

    @Override
    public void onPrepared(EasyVideoPlayer player) {

    }

    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void onError(EasyVideoPlayer player, Exception e) {
        Toast.makeText(Video_Player.this, "Sorry!! The Player can't play this video", Toast.LENGTH_SHORT).show();
        // Releasing frees the player after a failed playback; onDestroy later stops and releases
        // it again.
        player.release();
    }

    @Override
    public void onCompletion(EasyVideoPlayer player) {
    }

    @Override
    public void onRetry(EasyVideoPlayer player, Uri source) {

    }

    @Override
    public void onSubmit(EasyVideoPlayer player, Uri source) {
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialogue_content2, null);

    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            // Stop before release so playback halts before its resources are freed.
            player.stop();
            player.release();
        }
        super.onDestroy();

    }
    /**
     * A connection still being set up also counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    class NoOpClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // do nothing
        }
    }

    @Override
    protected void onPause() {
        // Pausing in both onPause and onStop keeps playback halted whichever callback runs.
        if (player != null)
            player.pause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (player != null)
            player.pause();
        super.onStop();
    }
}
