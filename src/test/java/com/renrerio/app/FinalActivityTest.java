/*
 * Robolectric tests for FinalActivity, the screen opened with a "FinalImage" path plus "BtnShow"
 * and "Activity" extras, and for MyCollageActivity, which lists saved collages and opens one in
 * FinalActivity. open writes an 8x8 image into the "Photo Collage" folder on external storage and
 * runs the activity through setup, so each test starts from a file that really exists.
 */
package com.renrerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renrerio.app.activities.FinalActivity;
import com.renrerio.app.activities.MyCollageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FinalActivityTest {

    private FinalActivity open(String btnShow, String activity) throws Exception {
        // The path matters because the share test expects the content URI to mirror it, with the
        // space encoded as %20.
        File image = TestSupport.writePng(new File(Environment.getExternalStorageDirectory(), "Photo Collage/a.jpeg"), Color.RED, 8, 8);
        return Robolectric.buildActivity(FinalActivity.class, new Intent().putExtra("FinalImage", image.toString())
                .putExtra("BtnShow", btnShow).putExtra("Activity", activity)).setup().get();
    }

    @Test
    public void shareButtonsEachTargetTheirAppThroughTheFileProvider() throws Exception {
        FinalActivity activity = open("yes", "exit");
        // With "yes" the done label shows; with "no" it is hidden, as checked at the start of the
        // rate dialog test.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.doneTxt).getVisibility());
        int[] buttons = {R.id.whatsapp, R.id.facebook, R.id.messanger, R.id.inastagram, R.id.google, R.id.more};
        // The last button expects a null package, so its share intent is not tied to any one app
        // and the chooser can offer any of them.
        String[] packages = {"com.whatsapp", "com.facebook.katana", "com.facebook.orca", "com.instagram.android",
                "com.google.android.apps.plus", null};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(packages[i], share.getPackage());
            Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
            // Every share goes through the app's file provider under the "external" root rather
            // than a file URI.
            assertEquals("content://com.renrerio.app.fileprovider/external/Photo%20Collage/a.jpeg", stream.toString());
        }
    }

    @Test
    public void backAfterAnEditAsksFirst() throws Exception {
        // With "cancel" as the Activity extra, back asks first: the negative button keeps the
        // screen open and the positive one finishes it.
        FinalActivity activity = open("yes", "cancel");
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.pump(0);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.pump(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateDialogNoThanksFinishesAndRateUsOpensTheStore() throws Exception {
        FinalActivity activity = open("no", null);
        assertEquals(View.GONE, activity.findViewById(R.id.doneTxt).getVisibility());
        // Each call shows a fresh dialog. rate_us starts a VIEW intent for the store page and
        // leaves the activity open, while no_thanks finishes it.
        MyApplication.showRateDialog(activity, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rate_us).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.renrerio.app", store.getDataString());
        assertFalse(activity.isFinishing());

        MyApplication.showRateDialog(activity, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.no_thanks).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myCollagesListsSavedFilesAndOpensOne() throws Exception {
        MyCollageActivity empty = Robolectric.buildActivity(MyCollageActivity.class).setup().get();
        // With nothing saved yet, the empty label is shown. The second build below sees the file
        // written in between.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noItemFound).getVisibility());

        File saved = TestSupport.writePng(new File(Environment.getExternalStorageDirectory(), "Photo Collage/b.jpeg"), Color.RED, 8, 8);
        MyCollageActivity activity = Robolectric.buildActivity(MyCollageActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerview_mycollage);
        assertEquals(1, grid.getAdapter().getItemCount());
        View item = TestSupport.item(grid, 0);
        // Each grid cell is 120dp tall, compared in pixels using the display density, with a 0.5
        // tolerance for rounding.
        assertEquals(120 * activity.getResources().getDisplayMetrics().density, item.getHeight(), 0.5);
        TestSupport.pump(100);
        item.findViewById(R.id.gallery_image).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(saved.toString(), intent.getStringExtra("FinalImage"));
        // Opened from this list, FinalActivity gets "no" for BtnShow and no Activity extra, so its
        // done label stays hidden.
        assertEquals("no", intent.getStringExtra("BtnShow"));
        assertNull(intent.getStringExtra("Activity"));
    }
}
