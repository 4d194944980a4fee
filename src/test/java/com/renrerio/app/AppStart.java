/*
 * A Robolectric run that starts a local PhotosetServer over the stub photosets and points the app
 * at it. It then builds whatever activity the manifest names as launcher and waits for the
 * first-run download to fill the sticker list. Finally it prints the list sizes and draws the
 * window's decor view into a png.
 */
package com.renrerio.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.renrerio.stubs.PhotosetServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** The start (README): the app from its manifest against the sample photosets; writes target/launcher.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        PhotosetServer server = new PhotosetServer(new File("stubs/photosets"), 0);
        // Set before the activity is built, so the download started during setup uses this
        // server's address.
        System.setProperty("flickr.api", server.baseUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Granted up front, so the launcher goes on to fetch its art rather than waiting for a
            // permission answer.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The class comes from the launch intent, so the run follows the manifest. setup
            // drives the activity through create, start and resume.
            Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
            // The first-run download ends by loading the lists.
            TestSupport.pumpUntil(() -> !MyApplication.stickerFiles.isEmpty());
            System.out.println("Art lists: " + MyApplication.backgroundFiles.size() + " backgrounds, " + MyApplication.stickerFiles.size() + " stickers");
            View decor = activity.getWindow().getDecorView();
            // After setup the decor view has its laid-out size. A zero width or height would make
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream("target/launcher.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } finally {
            // The server is stopped even if the wait, the drawing or the file write fails.
            server.stop();
        }
    }
}
