/*
 * Helpers that let the Robolectric tests drive the app: the main looper only runs when these
 * methods idle it, and between steps they sleep in real time so background threads can post their
 * results. writePng makes fixture images, item forces a layout so a RecyclerView has rows to look
 * up, and shows searches a view tree for a text, which the tests use to check snackbars.
 */
package com.renrerio.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Shared by the tests: pumping the paused main looper and writing solid photos. */
public class TestSupport {

    /** Runs the main looper until done holds, for at most about ten seconds. */
    public static boolean pumpUntil(Callable<Boolean> done) throws Exception {
        // 200 rounds with a 50 ms sleep make the ten seconds. The looper is idled before each
        // check, so a condition already met returns true without sleeping, and false comes back
        // only after every round fails.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            // Real time, not looper time: background work such as a file scan needs it to finish
            // and post to the looper.
            Thread.sleep(50);
        }
        return false;
    }

    /** Runs the main looper for a while, so background callbacks and delayed posts land. */
    public static void pump(long millis) throws Exception {
        // Steps are 50 ms, rounded up: pump(100) takes two steps, pump(120) three, and pump(0)
        // none but the final idle.
        for (long t = 0; t < millis; t += 50) {
            // idleFor moves the looper's clock on, so postDelayed callbacks that fall due within
            // the step run; idle alone runs only what is already due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Runs whatever the last step's callbacks posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes a PNG of one colour, creating its folder. */
    public static File writePng(File file, int color, int width, int height) throws Exception {
        // The result of mkdirs is not checked; a folder that cannot be made shows up as the
        // FileOutputStream failing.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        // Always PNG content, whatever the file name's extension; PNG is lossless, so the quality
        // of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** The shared lists live as long as the test JVM's sandbox, so each test starts them empty. */
    public static void clearLists() {
        MyApplication.albumFolders.clear();
        MyApplication.albumImages.clear();
        MyApplication.folderImages.clear();
        MyApplication.backgroundFiles.clear();
        MyApplication.stickerFiles.clear();
        MyApplication.layout2Files.clear();
        MyApplication.layout3Files.clear();
        MyApplication.layout4Files.clear();
        MyApplication.layout5Files.clear();
        MyApplication.layout6Files.clear();
    }

    /** Lays the list out on a phone-sized screen and returns the row at position. */
    public static View item(RecyclerView recycler, int position) {
        // Without a measure and layout the RecyclerView has no view holders. The 1080 by 1920 size
        // decides which rows exist, and a position that falls off screen has no holder, so the
        // return line throws NullPointerException.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** True when a text view under view shows text, as a snackbar's does. */
    public static boolean shows(View view, String text) {
        // Exact, whole-text match; the tree is searched depth first and stops at the first hit.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // A view that is not a ViewGroup skips the loop and yields false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
