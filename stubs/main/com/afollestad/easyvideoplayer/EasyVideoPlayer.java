// Stand-in for afollestad's EasyVideoPlayer, which no registry serves: a view that plays its source
// with android.media.MediaPlayer on a surface of its own, under one play/pause control in the theme
// colour, and reports to its EasyVideoCallback.
package com.afollestad.easyvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * This stub never calls onRetry or onSubmit, while the library's player raises them from its retry
 * and submit actions.
 */
public class EasyVideoPlayer extends FrameLayout implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener {

    private final MediaPlayer player = new MediaPlayer();
    private final ImageButton playPause;
    private EasyVideoCallback callback;
    private boolean autoPlay;
    private boolean prepared;
    private boolean released;

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surface = new SurfaceView(context);
        surface.getHolder().addCallback(this);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        playPause = new ImageButton(context);
        playPause.setImageResource(android.R.drawable.ic_media_play);
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!prepared) {
                    return;
                }
                if (player.isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
        addView(playPause, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setThemeColor(int color) {
        playPause.setBackgroundColor(color);
    }

    /** Prepares the source in the background; an unreadable one is reported to onError. */
    public void setSource(Uri source) {
        callback.onPreparing(this);
        try {
            player.setDataSource(getContext(), source);
            player.prepareAsync();
        } catch (Exception e) {
            callback.onError(this, e);
        }
    }

    public void start() {
        player.start();
        playPause.setImageResource(android.R.drawable.ic_media_pause);
        callback.onStarted(this);
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
            playPause.setImageResource(android.R.drawable.ic_media_play);
            callback.onPaused(this);
        }
    }

    public void stop() {
        if (prepared) {
            player.stop();
            prepared = false;
        }
    }

    public void release() {
        released = true;
        prepared = false;
        player.release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        callback.onPrepared(this);
        if (autoPlay) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playPause.setImageResource(android.R.drawable.ic_media_play);
        callback.onCompletion(this);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        callback.onError(this, new Exception("MediaPlayer error " + what + " (" + extra + ")"));
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        callback.onBuffering(percent);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!released) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (!released) {
            player.setDisplay(null);
        }
    }
}
