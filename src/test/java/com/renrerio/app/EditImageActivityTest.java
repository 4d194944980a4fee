/*
 * Robolectric tests that drive EditImageActivity through its tool rows, touch strokes, text
 * dialog, filter list and the save and close buttons, then check the PNG on disk pixel by pixel
 * against the uniform colour it was written with. The helpers share only the RED constant. photo
 * writes the source image, open runs the activity through setup, tool clicks a tool row by adapter
 * position, stroke draws one line, and save clicks txtSave and then pumps. Every file check comes
 * after save, so that whatever the save posted has already run.
 */
package com.renrerio.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrerio.app.activities.FinalActivity;
import com.renrerio.app.activities.SelectImageActivity;
import com.renrerio.app.model.ImageInfo;
import com.renrerio.app.singlephotoeditor.EditImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditImageActivityTest {
    /**
     * Fill colour of every source photo. changed() treats any other pixel as proof that an edit
     * reached the saved file.
     */
    private static final int RED = 0xffcc2222;

    /**
     * Rewrites the file on every call, so a test can reuse one path to reset the image to plain
     * RED between editor runs.
     */
    private File photo(String path) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        TestSupport.writePng(f, RED, 40, 40);
        return f;
    }

    private EditImageActivity open(Intent intent) {
        return Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
    }

    private static void tool(Activity a, int row) {
        RecyclerView tools = (RecyclerView) a.findViewById(R.id.rvTools);
        // Tool rows as the tests use them: row 0 lets a stroke draw, row 1 opens the text dialog,
        // row 2 makes a stroke erase, and row 3 shows the filter list.
        tools.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    private static void save(Activity a) throws Exception {
        a.findViewById(R.id.txtSave).performClick();
        // Pumping after the click lets the work the save posts run before the caller inspects the
        // file.
        TestSupport.pump(0);
    }

    private static void stroke(Activity a) {
        View v = a.findViewById(R.id.photoEditorView);
        float y = v.getHeight() / 2f;
        // A horizontal line from x = 0 to the full width at mid-height, so it crosses every column
        // of the 40x40 photo and must change at least one pixel if drawing is on.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, v.getWidth(), y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, v.getWidth(), y, 0));
    }

    private static EditText editText(View v) {
        // Depth-first search that returns the first EditText under v, or null when there is none.
        // It finds the dialog's input without knowing its id.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    /** True when some pixel of the saved photo is no longer the photo's red. */
    private static boolean changed(File f) {
        Bitmap b = BitmapFactory.decodeFile(f.getPath());
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (b.getPixel(x, y) != RED) return true;
        return false;
    }

    /** Single mode: a tap opens the editor, its save leads to FinalActivity with the file. */
    @Test
    public void singleEditSavesAndOpensFinal() throws Exception {
        TestSupport.clearLists();
        ImageInfo image = new ImageInfo();
        image.setFile(photo("DCIM/a.png"));
        image.setType(2);
        // albumFolders is static and shared across tests, so clearLists runs first to keep this
        // photo at adapter position 0.
        MyApplication.albumFolders.add(image);
        SelectImageActivity select = Robolectric.buildActivity(SelectImageActivity.class,
                new Intent().putExtra("Image", "single")).setup().get();
        RecyclerView album = (RecyclerView) select.findViewById(R.id.recyclerview_album);
        album.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gallery_image).performClick();
        Intent editIntent = shadowOf(select).getNextStartedActivityForResult().intent;
        // The editor is told where to write through "saveImage", and this test checks that path
        // rather than the source file.
        String saved = editIntent.getStringExtra("saveImage");

        EditImageActivity edit = open(editIntent);
        save(edit);   // no permission yet: the request goes out, nothing is written
        assertFalse(new File(saved).exists());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Calls the permission callback directly, as the system would after the user allows the
        // request. The permission is also granted in the shadow so that the save's own check
        // passes.
        edit.onRequestPermissionsResult(52, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.pump(0);
        assertTrue(new File(saved).exists());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());

        // Handing RESULT_OK back to the selector is what makes it start FinalActivity with the
        // saved path under "FinalImage".
        shadowOf(select).receiveResult(editIntent, Activity.RESULT_OK, null);
        Intent fin = shadowOf(select).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), fin.getComponent().getClassName());
        assertEquals(saved, fin.getStringExtra("FinalImage"));
    }

    /** Collage path: each edit changes the photo saved over "SingleBitmap"; an empty text
     * or an erased stroke leaves it as it was; closing returns no RESULT_OK. */
    @Test
    public void editsSaveOverSingleBitmap() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File f = photo(".temp/image0.png");
        // Only "SingleBitmap" is given and there is no "saveImage", so the editor saves over the
        // input file. That is why changed(f) can be checked on the source path.
        Intent intent = new Intent().putExtra("SingleBitmap", f.getPath());

        EditImageActivity a = open(intent);
        tool(a, 0);
        stroke(a);
        save(a);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(changed(f));

        // The empty string must leave the file all RED and "Hi" must change it. photo() resets the
        // file before each pass.
        for (String text : new String[]{"", "Hi"}) {
            photo(".temp/image0.png");
            a = open(intent);
            tool(a, 1);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            editText(dialog.getWindow().getDecorView()).setText(text);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestSupport.pump(0);
            save(a);
            assertEquals(text.length() > 0, changed(f));
        }

        photo(".temp/image0.png");
        a = open(intent);
        tool(a, 0);
        stroke(a);
        // Row 2 followed by the same stroke removes the drawn line, so the saved file stays
        // uniform.
        tool(a, 2);
        stroke(a);
        save(a);
        assertFalse(changed(f));

        a = open(intent);
        tool(a, 0);
        stroke(a);
        // Closing finishes with RESULT_CANCELED and does not write the pending stroke.
        a.findViewById(R.id.txtClose).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertFalse(changed(f));
    }

    /** The filter list pairs the nth sorted thumbnail with the nth filter; a tap applies it. */
    @Test
    public void filterListPairsSortedThumbnailsWithFilters() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The thumbnails are written in reverse order, so the list only lines up if the activity
        // sorts them by name. Thumbnail i is opaque with blue channel i * 10; for example
        // filter_10 is 0xff000000 | 100.
        for (int i = 24; i >= 1; i--) {
            TestSupport.writePng(new File(Environment.getExternalStorageDirectory(),
                    String.format("Android/data/com.renrerio.app/filter/filter_%02d.png", i)), 0xff000000 | i * 10, 4, 4);
        }
        File f = photo("edit/in.png");
        EditImageActivity a = open(new Intent().putExtra("SingleBitmap", f.getPath())
                .putExtra("saveImage", f.getParent() + "/out/edited.png"));
        RecyclerView filters = (RecyclerView) a.findViewById(R.id.rvFilterView);
        assertEquals(View.GONE, filters.getVisibility());
        tool(a, 3);
        assertEquals(View.VISIBLE, filters.getVisibility());
        assertEquals(24, filters.getAdapter().getItemCount());
        // Gives the list room and lays it out so that position 9 has a view holder, since only
        // laid-out rows are bound.
        filters.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        filters.layout(0, 0, 3000, 200);
        View row = filters.findViewHolderForAdapterPosition(9).itemView;
        assertEquals("GRAY SCALE", ((TextView) row.findViewById(R.id.txtFilterName)).getText().toString());
        Bitmap thumb = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imgFilterView)).getDrawable()).getBitmap();
        // Position 9 is the tenth sorted file, filter_10, so its pixel is 0xff000000 | 100 and its
        // name must be "GRAY SCALE".
        assertEquals(0xff000000 | 100, thumb.getPixel(0, 0));
        row.performClick();
        save(a);
        int p = BitmapFactory.decodeFile(f.getParent() + "/out/edited.png").getPixel(0, 0);
        // Grayscale output means the saved pixel's red, green and blue channels are equal.
        assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
    }
}
