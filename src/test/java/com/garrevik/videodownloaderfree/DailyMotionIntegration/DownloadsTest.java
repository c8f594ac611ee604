/*
 * Robolectric tests of the Downloads screen and Video_Player. Files are created under external
 * storage, the background scan is captured instead of run, and each MediaPlayer's shadow is
 * collected as it is created. A test releases the scan itself, idles the main looper for the
 * result, then checks the listed names, the intent a tap sends and the player's state.
 */
package com.garrevik.videodownloaderfree.DailyMotionIntegration;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.easyvideoplayer.EasyVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import toolwallet.hdvideodownlaoder.R;

/** Jobs 7 and 8: the Downloads launcher entry and local playback. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * In creation order; get(0) is the first player Video_Player made.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Captured scan tasks; running one lets a scan finish.
     */
    private final List<Runnable> scans = new ArrayList<>();

    @Before
    public void makeFiles() throws IOException {
        File root = Environment.getExternalStorageDirectory();
        // The scan must keep a.mp4, b.MKV and sub/e.avi and leave out c.txt, clip.Mp4 and the file
        // under .hidden, so extension case, nested folders and hidden folders are all exercised.
        for (String name : new String[]{"a.mp4", "b.MKV", "c.txt", "clip.Mp4", ".hidden/d.mp4", "sub/e.avi"}) {
            File file = new File(root, name);
            // createNewFile fails on a missing parent, so sub and .hidden are made first.
            file.getParentFile().mkdirs();
            // createNewFile returns false if the file already exists, which fails here.
            assertTrue(file.createNewFile());
        }
        // The storage scan waits here until a test runs it, as on a background thread.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // MediaInfo(1000, 0) gives e.avi a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(source("sub/e.avi"), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** What the player is handed for the file at this path under external storage. */
    private static DataSource source(String path) {
        // The absolute path, so it can equal the player's data source and match the registered
        // media info.
        return DataSource.toDataSource(new File(Environment.getExternalStorageDirectory(), path).getPath());
    }

    @Test
    public void listsTheVideoFilesOnceReadIsGranted() {
        // Built from the launcher entry, so the manifest is checked too.
        Downloads downloads = startDownloads();
        RecyclerView list = downloads.findViewById(R.id.recyclerView);
        ShadowActivity.PermissionsRequest request = shadowOf(downloads).getLastRequestedPermission();
        // Without READ the screen asks with code 998 and sets no adapter yet.
        assertEquals(998, request.requestCode);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertNull(list.getAdapter());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        // The grant comes before the callback, as the system updates it before calling back.
        downloads.onRequestPermissionsResult(998, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant queues exactly one scan, and the progress bar stays visible until it finishes.
        assertEquals(1, scans.size());
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.p_bar).getVisibility());
        // Running the captured task does the file walk; idle then delivers its result to the main
        // thread.
        scans.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, downloads.findViewById(R.id.p_bar).getVisibility());
        List<String> rows = rows(list);
        // Sorted because directory listing order is not guaranteed.
        Collections.sort(rows);
        assertEquals(Arrays.asList("a.mp4", "b.MKV", "e.avi"), rows);
    }

    @Test
    public void aTappedFilePlaysFullScreen() {
        Video_Player screen = play("e.avi");
        ShadowMediaPlayer player = players.get(0);
        // The player got e.avi's full path under sub, not just the name shown in the row.
        assertEquals(source("sub/e.avi"), player.getDataSource());
        // STARTED means playback began without a tap on play.
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void playbackReportsAnUnplayableFileAndTakesTheSessionColour() {
        // The shadow throws this IOException when the player sets a.mp4 as its source; the screen
        // must toast instead.
        ShadowMediaPlayer.addException(source("a.mp4"), new IOException("unplayable"));
        play("a.mp4");
        assertEquals("Sorry!! The Player can't play this video", ShadowToast.getTextOfLatestToast());

        // Stores Color.RED as decimal text, "-65536", under "name" in "session"; commit writes
        // before returning, so the next player reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                .putString("name", String.valueOf(Color.RED)).commit();
        EasyVideoPlayer player = play("e.avi").findViewById(R.id.player);
        // The player's second child must carry that colour as a ColorDrawable background.
        assertEquals(Color.RED, ((ColorDrawable) ((ViewGroup) player).getChildAt(1).getBackground()).getColor());
    }

    /** Starts the launcher entry labelled "Downloads", as a launcher does. */
    private static Downloads startDownloads() {
        PackageManager manager = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only this package's launcher activities; the one labelled "Downloads" must be the
        // Downloads class, and it is built from that same intent.
        for (ResolveInfo entry : manager.queryIntentActivities(launch, 0)) {
            if ("Downloads".equals(entry.loadLabel(manager).toString())) {
                assertEquals(Downloads.class.getName(), entry.activityInfo.name);
                return Robolectric.buildActivity(Downloads.class, launch.setClassName(entry.activityInfo.packageName, entry.activityInfo.name))
                        .setup().get();
            }
        }
        throw new AssertionError("no launcher entry Downloads");
    }

    /** Taps the file's row in Downloads and opens the player it starts. */
    private Video_Player play(String name) {
        // READ is granted up front, so Downloads queues its scan at once, without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        Downloads downloads = startDownloads();
        RecyclerView list = downloads.findViewById(R.id.recyclerView);
        // remove(0) takes this Downloads' scan; a second play in the same test finds its own scan,
        // since the first was already removed.
        scans.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = rows(list);
        list.getChildAt(rows.indexOf(name)).performClick();
        Intent started = shadowOf(downloads).getNextStartedActivity();
        // -1 is the fallback, so a missing "pos" fails the check.
        assertEquals(rows.indexOf(name), started.getIntExtra("pos", -1));
        List<String> songs = new ArrayList<>();
        for (Object song : (List<?>) started.getSerializableExtra("songlist")) {
            songs.add(((File) song).getName());
        }
        // The sent list must match the rows in order, so "pos" points at the tapped file.
        assertEquals(rows, songs);
        Video_Player screen = Robolectric.buildActivity(Video_Player.class, started).setup().get();
        // Runs whatever the player posted during setup before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row is itself a TextView.
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }
}
