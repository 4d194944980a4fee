/*
 * Robolectric tests of the app's start and launcher. With art already on storage, starting
 * MainActivity fills the background and sticker lists with one file and a placeholder each, and a
 * second launcher keeps them. The buttons start the collage, single-edit and collage-list screens.
 * Loading the art waits for the storage permission. Opening a notification logs only a customkey
 * value.
 */
package com.renrerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;

import com.google.android.gms.ads.formats.b_2;
import com.google.android.gms.ads.formats.e;
import com.onesignal.OneSignal;
import com.renrerio.app.activities.MainActivity;
import com.renrerio.app.activities.MyCollageActivity;
import com.renrerio.app.activities.SelectImageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.clearLists();
        // The art is already there, so the start loads it rather than downloading it.
        String base = Environment.getExternalStorageDirectory() + "/Android/data/com.renrerio.app/";
        for (String folder : new String[]{"background", "layout2", "layout3", "layout4", "layout5", "layout6", "sticker"}) {
            // Each category gets one 8 x 8 red png, so each list has one file before the
            // placeholder.
            TestSupport.writePng(new File(base + folder, folder + "_01.png"), Color.RED, 8, 8);
        }
        // Like a finished download, the art ends with the complete folder beside the category
        // folders.
        new File(base + "complete").mkdir();
    }

    @Test
    public void launcherLoadsTheArtAndOpensEachWayIn() {
        // MyApplication.onCreate put the asset font in place of SERIF.
        assertNotSame(Typeface.create("serif", Typeface.NORMAL), Typeface.SERIF);
        // Without this grant the lists stay empty, as artWaitsForTheStoragePermission shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One background and the download placeholder.
        assertEquals(2, MyApplication.backgroundFiles.size());
        assertEquals(2, MyApplication.stickerFiles.size());
        // A reopened launcher in the same process keeps the lists it loaded.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, MyApplication.backgroundFiles.size());
        assertEquals(2, MyApplication.stickerFiles.size());

        // getNextStartedActivity removes the intent it returns, so each click below is checked
        // against its own intent.
        activity.findViewById(R.id.btn_makeCollage).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), intent.getComponent().getClassName());
        // The Image extra separates collage picking, "multiple", from a single photo edit,
        // "single".
        assertEquals("multiple", intent.getStringExtra("Image"));
        activity.findViewById(R.id.btn_editPhoto).performClick();
        assertEquals("single", shadowOf(activity).getNextStartedActivity().getStringExtra("Image"));
        activity.findViewById(R.id.btn_myCollage).performClick();
        assertEquals(MyCollageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void artWaitsForTheStoragePermission() {
        // No permission is granted in this test, so setup leaves the lists empty.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(MyApplication.backgroundFiles.isEmpty());
        // A denial sent with request code 52 loads nothing.
        activity.onRequestPermissionsResult(52, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(MyApplication.backgroundFiles.isEmpty());
        // A grant through the same callback loads the art written in setUp: one background and the
        // placeholder.
        activity.onRequestPermissionsResult(52, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2, MyApplication.backgroundFiles.size());
    }

    @Test
    public void openedNotificationLogsItsCustomKey() throws Exception {
        // The first notification has no customkey. The loop then requires that every message under
        // the tag is the summer one and that there is exactly one.
        OneSignal.openNotification(new JSONObject().put("other", "x"));
        OneSignal.openNotification(new JSONObject().put("customkey", "summer"));
        int logged = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OneSignalExample")) {
            assertEquals("customkey set with value: summer", item.msg);
            logged++;
        }
        assertEquals(1, logged);
    }

    @Test
    public void nativeAdHolderWithoutContainerDropsTheAd() {
        new e().a(new b_2(null));
        assertTrue(e.a.isEmpty());
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("Ads").get(0).type);
    }
}
