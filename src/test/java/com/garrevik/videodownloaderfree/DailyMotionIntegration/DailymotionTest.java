/*
 * Robolectric tests of the Dailymotion screens against servers the test controls: each test builds
 * real activities, drives them through the menu, taps and dialogs, then reads back views, toasts,
 * dialogs, started intents and recorded requests. servers lets a test set the response of the API
 * or the link service; route.server records the app's requests, each one preceded by a CONNECT.
 * Retrofit's callbacks run only once the main looper is idled, so await alternates short sleeps
 * with idling.
 */
package com.garrevik.videodownloaderfree.DailyMotionIntegration;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevik.videodownloaderfree.AllDownloaderMain;
import com.garrevik.videodownloaderfree.VimeoIntegration.activities.SearchActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import replacement.DailymotionServers;
import replacement.ReplacementRoute;
import toolwallet.hdvideodownlaoder.R;

/** Jobs 3 to 6 against the replacement of the Dailymotion API and the download-link service. */
@RunWith(RobolectricTestRunner.class)
public class DailymotionTest {

    /**
     * failWith sets the response one of the two services gives, a failure or a chosen body.
     */
    private DailymotionServers servers;
    /**
     * route.server's request count and recorded requests are read by the tests.
     */
    private ReplacementRoute route;

    /**
     * The route exists before any activity is built, so every request in the test goes through it.
     */
    @Before
    public void routeToReplacement() throws Exception {
        // Robolectric does not start the manifest's providers, as Android does: start Picasso's.
        Robolectric.setupContentProvider(PicassoProvider.class);
        servers = new DailymotionServers();
        route = new ReplacementRoute(servers);
    }

    @After
    public void restoreRoute() throws Exception {
        // JUnit runs this even after a failing test.
        route.close();
    }

    @Test
    public void searchListsTheMatchingVideos() throws Exception {
        // search goes through the toolbar's real SearchView, the same submit path a user takes.
        MainActivity activity = search("cat");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Rows appear only after Retrofit's callback runs on the main looper, which await keeps
        // idling.
        await(() -> list.getChildCount() > 0);

        // Rows keep the server's order, and the backslash and slash of the third title stay as
        // they are.
        assertEquals(Arrays.asList("Cat playing piano", "Funny cat compilation", "Cat vs Dog \\ round 1/2"), titles(list));
        HttpUrl asked = nextRequest().getRequestUrl();
        assertEquals("/videos", asked.encodedPath());
        assertEquals("cat", asked.queryParameter("search"));
        assertEquals("100", asked.queryParameter("limit"));
        assertEquals("thumbnail_360_url,id,title", asked.queryParameter("fields"));
        // 0 is the fallback, so this fails unless the search stored 1 under "id" in "save".
        assertEquals(1, activity.getSharedPreferences("save", Context.MODE_PRIVATE).getInt("id", 0));
    }

    @Test
    public void searchReportsServerDownAndNoNetwork() throws Exception {
        // A 500 from the API must toast the server-down text and leave the list without an
        // adapter.
        servers.failWith(DailymotionServers.API, new MockResponse().setResponseCode(500));
        RecyclerView list = search("cat").findViewById(R.id.recyclerView);
        await(() -> "Sorry Server Down. Try again!!!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(list.getAdapter());
        assertEquals("/videos", nextRequest().getRequestUrl().encodedPath());

        int toasts = ShadowToast.shownToastCount();
        // A 200 body whose list holds a null entry and one video: only the video shows as a row,
        // and the count allows exactly one new toast during this search.
        servers.failWith(DailymotionServers.API, new MockResponse().setHeader("Content-Type", "application/json")
                .setBody("{\"list\":[null,{\"id\":\"x8a1b01\",\"title\":\"Cat playing piano\"}]}"));
        RecyclerView partial = search("cat").findViewById(R.id.recyclerView);
        await(() -> partial.getChildCount() > 0);
        assertEquals(Arrays.asList("Cat playing piano"), titles(partial));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        // Kept so the offline search can be shown to send no request at all.
        int requests = route.server.getRequestCount();
        // With no active network the screen must toast "No Network Connection!!!" and the request
        // count must stay the same.
        goOffline();
        search("cat");
        assertEquals("No Network Connection!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, route.server.getRequestCount());
    }

    @Test
    public void backOpensTheHubAfterTheLoadingDialog() {
        // Back shows a loading dialog and opens the hub only after 3000 ms.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(AllDownloaderMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Leaving during the dialog must dismiss it and cancel the delayed start.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        left.get().onBackPressed();
        Dialog loading = ShadowDialog.getLatestDialog();
        left.pause().stop().destroy();
        assertFalse(loading.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(left.get()).peekNextStartedActivity());
    }

    @Test
    public void aTappedResultPlaysWithItsRelatedVideosAndLinks() throws Exception {
        MainActivity activity = search("piano");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        await(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // Tapping the first "piano" result must start the player with id x8a1b01 under "mid".
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("x8a1b01", started.getStringExtra("mid"));

        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, started).setup().get();
        // Right after setup the latest dialog is the player's progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        RecyclerView related = player.findViewById(R.id.recyclerView);
        FloatingActionButton fab = player.findViewById(R.id.floatingButton);
        // Waits for both conditions because the related list and the links come from different
        // services and may finish in either order.
        await(() -> related.getChildCount() > 0 && !progress.isShowing());

        // The web view loads the embed URL built from the id.
        assertEquals("https://www.dailymotion.com/embed/video/x8a1b01",
                shadowOf((WebView) player.findViewById(R.id.dm_player_web_view)).getLastLoadedUrl());
        assertEquals(Arrays.asList("Funny cat compilation", "Piano lesson for beginners", "Cat vs Dog \\ round 1/2"), titles(related));
        // Once the links are in, the floating button shows download_48_blue, identified by the
        // resource it was created from.
        assertEquals(R.drawable.download_48_blue, shadowOf(fab.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aCheckedQualityIsDownloaded() throws Exception {
        // WRITE is granted first, so the download is not held up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // openVideo returns only after the links' progress dialog has closed.
        MediaPlayerActivity player = openVideo("x8a1b06");
        View fab = player.findViewById(R.id.floatingButton);
        fab.performClick();
        fab.performClick();
        // After the second tap the latest dialog is read as the quality chooser.
        Dialog qualities = ShadowDialog.getLatestDialog();
        RadioGroup group = qualities.findViewById(R.id.radio_group);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            labels.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        // One radio button per link, labelled with the link's label, in the order the service
        // returned them.
        assertEquals(Arrays.asList("240p - mp4", "380p - mp4", "720p - mp4"), labels);

        // With nothing checked, Download must only toast; the request count of 1 below comes from
        // the later tap.
        qualities.findViewById(R.id.btn_download).performClick();
        assertEquals("Please Select the Video Quality first.", ShadowToast.getTextOfLatestToast());

        // The second button is the 380p link.
        group.getChildAt(1).performClick();
        qualities.findViewById(R.id.btn_download).performClick();
        // ShadowDownloadManager records enqueued requests instead of downloading.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals("https://www.saveitoffline.com/get/x8a1b06-380.mp4", request.getUri().toString());
        // The title keeps the raw video title plus ".mp4", while the file name below swaps the
        // backslash and slash for underscores: "Cat vs Dog \ round 1/2" becomes "Cat vs Dog _
        // round 1_2.mp4".
        assertEquals("Cat vs Dog \\ round 1/2.mp4", request.getTitle().toString());
        // endsWith keeps the check independent of the external storage root.
        assertTrue(request.getDestination().getPath().endsWith("/Download/Cat vs Dog _ round 1_2.mp4"));
    }

    @Test
    public void playerReportsOfflineAndServersDown() throws Exception {
        View fab = openVideo("x8a1b01").findViewById(R.id.floatingButton);
        // Going offline after the links loaded; a tap on the button must then toast "No Internet
        // Connection!!!".
        goOffline();
        fab.performClick();
        assertEquals("No Internet Connection!!!", ShadowToast.getTextOfLatestToast());

        // With the link service failing, opening a video must show an alert titled "Downloading
        // Server Down!".
        servers.failWith(DailymotionServers.LINKS, new MockResponse().setResponseCode(500));
        MediaPlayerActivity player = openVideo("x8a1b01");
        AlertDialog down = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Downloading Server Down!", shadowOf(down).getTitle().toString());
        down.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's click reaches the dialog's listener through a posted message, which idle
        // delivers; it must start SearchActivity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SearchActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        // Now the API fails while the links work; showedToast matches any toast shown, not only
        // the latest, as the related call's failure arrives later.
        servers.failWith(DailymotionServers.API, new MockResponse().setResponseCode(500));
        openVideo("x8a1b02");
        await(() -> ShadowToast.showedToast("Sorry Server Down.!!!"));
    }

    /**
     * ConnectivityManager then reports no active network to every later caller in the test.
     */
    private static void goOffline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /**
     * setQuery with true submits, as pressing the keyboard's search key does.
     */
    private static MainActivity search(String query) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The item is on the toolbar's own menu, so setup must already have filled it.
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        return activity;
    }

    /** Opens the video as a tapped result does, and waits for its download links. */
    private static MediaPlayerActivity openVideo(String id) throws InterruptedException {
        // Counting the dialogs already shown lets the player's first new dialog be found by index.
        int shown = ShadowDialog.getShownDialogs().size();
        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class,
                new Intent().putExtra("mid", id)).setup().get();
        // The first dialog the player shows is the links' progress dialog.
        Dialog progress = ShadowDialog.getShownDialogs().get(shown);
        // The wait ends when the dialog closes, whether the links arrived or failed.
        await(() -> !progress.isShowing());
        return player;
    }

    /** The app's request that comes after the proxy's CONNECT. */
    private RecordedRequest nextRequest() throws InterruptedException {
        // takeRequest blocks until a request arrives.
        RecordedRequest request = route.server.takeRequest();
        // At most one CONNECT is skipped; any other request is returned as it is.
        return "CONNECT".equals(request.getMethod()) ? route.server.takeRequest() : request;
    }

    /** Lets Retrofit's callback reach the main looper, which runs it, until the screen shows it. */
    private static void await(BooleanSupplier shown) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 s; each round lets the network thread progress, then
        // runs what it posted to the main looper.
        for (int i = 0; i < 400 && !shown.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A timeout ends in a failed assertion, not a silent pass.
        assertTrue(shown.getAsBoolean());
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows currently laid out are counted.
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }
}
