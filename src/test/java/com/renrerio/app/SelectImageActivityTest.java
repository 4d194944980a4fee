/*
 * Robolectric tests of SelectImageActivity against a made-up external storage. setUp writes images
 * and non-albums under the storage root, and open() starts the activity in "multiple" mode, then
 * pumps the main looper until the background scan has filled the album list. The first test walks
 * the albums, one folder's images and back out. The second checks the two-to-six pick limits,
 * deletion from the picked strip and the launch of PhotoCollageActivity with copied files. The
 * third points storage at a missing folder and expects the scan to end with an empty list; since
 * the looper only moves when pumped, every snackbar or started-intent check follows a
 * TestSupport.pump call.
 */
package com.renrerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrerio.app.activities.PhotoCollageActivity;
import com.renrerio.app.activities.SelectImageActivity;
import com.renrerio.app.model.ImageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SelectImageActivityTest {
    private File ext;

    @Before
    public void setUp() throws Exception {
        // Runs first, so nothing an earlier test left in the shared lists is present when the
        // activity is built below.
        TestSupport.clearLists();
        ext = Environment.getExternalStorageDirectory();
        // Both files hold PNG bytes, since writePng always writes PNG, yet b.jpg still counts in
        // Pictures' "(2)", so the file name decides what is an image.
        TestSupport.writePng(new File(ext, "Pictures/a.png"), Color.RED, 8, 8);
        TestSupport.writePng(new File(ext, "Pictures/b.jpg"), Color.GREEN, 8, 8);
        // An empty non-image file that the scan must skip, so Pictures counts 2, not 3.
        new File(ext, "Pictures/notes.txt").createNewFile();
        // Subfolders beside a folder's own images are albums too, wherever they are listed.
        for (String sub : new String[]{"Trips", "Walks", "Zoo"}) {
            TestSupport.writePng(new File(ext, "Pictures/" + sub + "/t.png"), Color.YELLOW, 8, 8);
        }
        // Camera sits two levels down, under DCIM, yet is listed by its own name, and .jpeg counts
        // as an image extension.
        TestSupport.writePng(new File(ext, "DCIM/Camera/c.jpeg"), Color.BLUE, 8, 8);
        // Hidden folders, Android/ and upper-case extensions are no albums.
        TestSupport.writePng(new File(ext, ".thumbs/d.png"), Color.BLUE, 8, 8);
        TestSupport.writePng(new File(ext, "Android/data/e.png"), Color.BLUE, 8, 8);
        // Music's only file has an upper-case extension, so Music must not appear among the
        // albums.
        TestSupport.writePng(new File(ext, "Music/f.PNG"), Color.BLUE, 8, 8);
    }

    /**
     * setup() takes the activity through create, start and resume; the pump then waits up to about
     * ten seconds for the scan, and the assert fails the test rather than letting it read an empty
     * list.
     */
    private SelectImageActivity open(String mode) throws Exception {
        final SelectImageActivity activity = Robolectric.buildActivity(SelectImageActivity.class,
                new Intent().putExtra("Image", mode)).setup().get();
        assertTrue(TestSupport.pumpUntil(() -> album(activity).getAdapter().getItemCount() > 0));
        return activity;
    }

    private static RecyclerView album(SelectImageActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerview_album);
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void albumsListFoldersThenTheirImagesAndBackReturns() throws Exception {
        SelectImageActivity activity = open("multiple");
        RecyclerView recycler = album(activity);
        // Five albums: Camera, Pictures, Trips, Walks and Zoo; Music, .thumbs and Android/data
        // drop out.
        assertEquals(5, recycler.getAdapter().getItemCount());
        // Sorted by name ignoring case: Camera before Pictures.
        assertEquals("Camera", text(TestSupport.item(recycler, 0), R.id.tv_folderName));
        assertEquals("(1)", text(TestSupport.item(recycler, 0), R.id.tv_folderTotal));
        assertEquals("Pictures", text(TestSupport.item(recycler, 1), R.id.tv_folderName));
        // "(2)" counts a.png and b.jpg only: notes.txt is skipped and the three subfolders' images
        // are not added to Pictures.
        assertEquals("(2)", text(TestSupport.item(recycler, 1), R.id.tv_folderTotal));
        // With Trips and Walks at positions 2 and 3, Zoo comes last at 4.
        assertEquals("Zoo", text(TestSupport.item(recycler, 4), R.id.tv_folderName));
        // The latest dialog is taken to be the scan's wait dialog, which must be hidden once the
        // list has filled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the scan's wait dialog

        // Tapping Pictures' row puts its images into the same RecyclerView, which is looked up
        // again before counting.
        TestSupport.item(recycler, 1).findViewById(R.id.folder_layout).performClick();
        recycler = album(activity);
        // Two images, a.png and b.jpg; the subfolders' images are not shown here.
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertNotNull(TestSupport.item(recycler, 0).findViewById(R.id.gallery_image));

        // The first back returns to the five albums, whose rows have view type 1; a second back,
        // from the albums, finishes the activity.
        activity.onBackPressed();
        assertEquals(5, album(activity).getAdapter().getItemCount());
        assertEquals(1, album(activity).getAdapter().getItemViewType(0));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void collagePickTakesTwoToSixAndOpensTheCollageWithCopies() throws Exception {
        SelectImageActivity activity = open("multiple");
        // Opens Pictures; the same first image view is clicked every time, so each click adds that
        // image again and duplicates count toward the limits.
        TestSupport.item(album(activity), 1).findViewById(R.id.folder_layout).performClick();
        View image = TestSupport.item(album(activity), 0).findViewById(R.id.gallery_image);
        image.performClick();
        // With one image picked, confirming shows the minimum message instead of opening the
        // collage; the pump lets the snackbar appear.
        activity.findViewById(R.id.iv_selectImage).performClick();
        TestSupport.pump(100);
        assertTrue(TestSupport.shows(activity.getWindow().getDecorView(), "Please Select Minimum 2 Images."));

        // Six more clicks make seven picks in all: the strip stops at six and the seventh shows
        // the maximum message.
        for (int i = 0; i < 6; i++) {
            image.performClick();
        }
        TestSupport.pump(100);
        assertTrue(TestSupport.shows(activity.getWindow().getDecorView(), "Please Select Maximum 6 Images."));
        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.recyclerview_selectPhotos);
        assertEquals(6, strip.getAdapter().getItemCount());
        // The delete button of the last of the six strip rows.
        View delete = TestSupport.item(strip, 5).findViewById(R.id.delectImage);
        delete.performClick();
        delete.performClick(); // again before the strip is laid out anew: nothing more goes
        assertEquals(5, strip.getAdapter().getItemCount());

        activity.findViewById(R.id.iv_selectImage).performClick();
        // About 1.2 seconds of looper and real time, so the copies are written and the collage
        // activity started before the intent is read.
        TestSupport.pump(1200);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoCollageActivity.class.getName(), started.getComponent().getClassName());
        ArrayList<ImageInfo> list = (ArrayList<ImageInfo>) started.getSerializableExtra("SelectImageList");
        assertEquals(5, list.size());
        // Copies go to .temp under the storage root, named image<position>.png, so position 4
        // gives image4.png whatever the picked file was called.
        assertEquals(new File(ext, ".temp/image4.png").toString(), list.get(4).getCopiedPath());
        // A non-empty copy shows the image itself was written out, not only its path passed on.
        assertTrue(new File(list.get(4).getCopiedPath()).length() > 0);
        // The picker closes itself after starting the collage.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storageThatCannotBeListedStillEndsTheScan() throws Exception {
        // Storage now points at a folder that does not exist, so listing it yields nothing.
        ShadowEnvironment.setExternalStorageDirectory(new File(ext, "missing").toPath());
        SelectImageActivity activity = Robolectric.buildActivity(SelectImageActivity.class,
                new Intent().putExtra("Image", "multiple")).setup().get();
        // Taken right after setup, before any pump, while the scan's wait dialog is the latest
        // one; the test passes only if the scan still dismisses it and leaves zero albums.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.pumpUntil(() -> !wait.isShowing()));
        assertEquals(0, album(activity).getAdapter().getItemCount());
    }
}
