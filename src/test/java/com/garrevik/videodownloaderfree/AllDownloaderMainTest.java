/*
 * Robolectric tests of AllDownloaderMain: the storage permissions it requests at start, the screen
 * each tile opens, and the three-second non-cancelable loading dialog before the Vimeo and URL
 * screens. assertOpens follows each started intent by building that activity and comparing its
 * title, the label it gets from the manifest.
 */
package com.garrevik.videodownloaderfree;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import toolwallet.hdvideodownlaoder.R;

@RunWith(RobolectricTestRunner.class)
public class AllDownloaderMainTest {

    /**
     * Grants go to the shared application before setup, so a later call in the same test still
     * holds earlier grants.
     */
    private static AllDownloaderMain startHub(String... held) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(held);
        return Robolectric.buildActivity(AllDownloaderMain.class).setup().get();
    }

    @Test
    public void asksForTheStoragePermissionsNotHeld() {
        // With nothing granted the request uses code 100 and lists WRITE before READ.
        ShadowActivity.PermissionsRequest request = shadowOf(startHub()).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        // Holding READ leaves only WRITE in the request.
        request = shadowOf(startHub(READ_EXTERNAL_STORAGE)).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // READ is still granted from the call above, so with WRITE added both are held and no
        // request is made at all.
        assertNull(shadowOf(startHub(WRITE_EXTERNAL_STORAGE)).getLastRequestedPermission());
    }

    @Test
    public void tilesOpenTheirScreens() {
        // Both permissions are held so no permission request gets in the way of the taps.
        AllDownloaderMain hub = startHub(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        assertOpens(hub, R.id.img_daily, "Dailymotion");
        assertOpens(hub, R.id.img_fb, "Facebook");
        assertOpens(hub, R.id.img_whatsapp, "WhatsApp");

        // These two tiles start nothing at once; the loop checks the exact 3000 ms boundary.
        for (int tile : new int[]{R.id.img_vimeo, R.id.img_url}) {
            hub.findViewById(tile).performClick();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            assertFalse(shadowOf(loading).isCancelable());
            // At 2999 ms nothing has started; the extra 1 ms reaches 3000 ms, when the dialog
            // closes and the screen starts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
            assertNull(shadowOf(hub).peekNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertFalse(loading.isShowing());
            // Tile 0 skips the tap because the delayed task has already started the screen.
            assertOpens(hub, 0, tile == R.id.img_vimeo ? "Vimeo" : "URL");
        }
    }

    @Test
    public void leavingDuringTheLoadingDialogOpensNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        ActivityController<AllDownloaderMain> controller = Robolectric.buildActivity(AllDownloaderMain.class).setup();
        controller.get().findViewById(R.id.img_vimeo).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Destroying the hub while the dialog shows must dismiss it, and idling a full 3000 ms
        // afterwards shows that no screen opens later.
        controller.pause().stop().destroy();
        assertFalse(loading.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(controller.get()).peekNextStartedActivity());
    }

    /** Taps the tile (none for 0) and checks that the screen started opens under the given title. */
    private static void assertOpens(AllDownloaderMain hub, int tile, String title) {
        if (tile != 0) {
            hub.findViewById(tile).performClick();
        }
        // getNextStartedActivity removes the intent it returns, so each assertOpens consumes
        // exactly one start.
        Intent started = shadowOf(hub).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(classOf(started), started).setup().get();
        assertEquals(title, screen.getTitle().toString());
    }

    /**
     * Turns the intent's component back into a Class so Robolectric can build it; asSubclass
     * throws ClassCastException if the class is not an Activity.
     */
    static Class<? extends Activity> classOf(Intent started) {
        try {
            return Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // A missing class fails as an assertion, so callers need not declare a checked
            // exception.
            throw new AssertionError(e);
        }
    }
}
