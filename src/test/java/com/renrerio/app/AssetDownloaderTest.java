/*
 * Robolectric tests of the art download. A PhotosetServer serves png folders from a temp
 * directory. Each test starts MainActivity or calls the response handlers of AssetDownloader and
 * PhotoSetDownloader directly, then waits through TestSupport until the files on storage and the
 * shared MyApplication lists settle. Covered are the first-run download and later loads with a
 * trailing placeholder, a smaller set, a photo that keeps failing, the offline retry dialog, the
 * tiles that fetch an extra set, and titles that fill only their category folders up to the caps.
 */
package com.renrerio.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.renrerio.app.activities.MainActivity;
import com.renrerio.app.photoeditor.FrameAdapter;
import com.renrerio.app.utils.AssetDownloader;
import com.renrerio.app.utils.PhotoSetDownloader;
import com.renrerio.stubs.PhotosetServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AssetDownloaderTest {
    /**
     * The order matches lists(), and index 6 is sticker.
     */
    private static final String[] CATEGORIES = {"background", "layout2", "layout3", "layout4", "layout5", "layout6", "sticker"};
    /**
     * sets is the server's root with one folder per photoset, base is the app's art folder on
     * external storage, and placeholder is the file each loaded list ends with.
     */
    private File sets, base, placeholder;
    private PhotosetServer server;

    @Before
    public void setUp() throws Exception {
        sets = Files.createTempDirectory("sets").toFile();
        server = new PhotosetServer(sets, 0);
        // Each test gets its own server, so the property is pointed at this one's address.
        System.setProperty("flickr.api", server.baseUrl());
        base = new File(Environment.getExternalStorageDirectory(), "Android/data/com.renrerio.app");
        placeholder = new File(base, "download.png");
        TestSupport.clearLists();
        // The "more" tiles' download flags, set by an earlier run in this JVM.
        MyApplication.layoutsDownloading = MyApplication.layoutsDownloaded = MyApplication.backgroundsDownloading = MyApplication.backgroundsDownloaded = MyApplication.stickersDownloaded = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<List<File>> lists() {
        return Arrays.<List<File>>asList(MyApplication.backgroundFiles, MyApplication.layout2Files, MyApplication.layout3Files,
                MyApplication.layout4Files, MyApplication.layout5Files, MyApplication.layout6Files, MyApplication.stickerFiles);
    }

    /** Writes dir/prefix01..NN.png (from..to). */
    private static void pngs(File dir, String prefix, int from, int to) throws Exception {
        // The colour is i times a fixed step with full alpha, so each file's pixels differ. %02d
        // pads i, so prefix background_ with i 3 gives background_03.png.
        for (int i = from; i <= to; i++) TestSupport.writePng(new File(dir, String.format("%s%02d.png", prefix, i)), 0xff000000 | i * 0x0a1f3b, 8, 8);
    }

    /** The first-run set's shape: 24 filters, five of each background and layout, 11 stickers;
     * in category folders, as a finished download leaves them. */
    private static void art(File dir, boolean categoryFolders) throws Exception {
        for (int i = 0; i < CATEGORIES.length; i++) {
            // Layout categories take the title form, so layout2 gives layout_2_. Any other
            // category just adds an underscore, as in sticker_.
            String name = CATEGORIES[i].startsWith("layout") ? "layout_" + CATEGORIES[i].charAt(6) + "_" : CATEGORIES[i] + "_";
            // Index 6, sticker, gets 11 files, and every other category gets 5.
            pngs(categoryFolders ? new File(dir, CATEGORIES[i]) : dir, name, 1, i == 6 ? 11 : 5);
        }
        // Filters exist only in the served form. The category-folder form stands for a finished
        // download and so adds complete.
        if (!categoryFolders) pngs(dir, "filter_", 1, 24);
        else new File(dir, "complete").mkdir();
    }

    private int count(String folder) {
        // list returns null for a missing folder, which counts as 0.
        String[] names = new File(base, folder).list();
        return names == null ? 0 : names.length;
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void firstStartDownloadsArtThenLaterStartLoadsItWithPlaceholders() throws Exception {
        art(new File(sets, "YOUR_PHOTOSET_ID"), false);
        pngs(new File(base, "background"), "background_", 1, 1); // left by a download cut short
        start();
        // 65 is 24 filters plus 6 x 5 and 11 stickers. The wait ends only when every served file
        // is on disk, with the cut-short background_01.png counted once.
        TestSupport.pumpUntil(() -> count("filter") + Arrays.stream(CATEGORIES).mapToInt(this::count).sum() == 65 && !MyApplication.stickerFiles.isEmpty());
        for (String folder : CATEGORIES) assertEquals(folder, folder.equals("sticker") ? 11 : 5, count(folder));
        assertEquals("Enjoying App", ShadowToast.getTextOfLatestToast());
        // The lists load once every file is there: 11 stickers and the placeholder.
        assertEquals(12, MyApplication.stickerFiles.size());
        // Loaded entries come from the category folder on storage, not from the served set.
        assertEquals(new File(base, "background"), MyApplication.backgroundFiles.get(0).getParentFile());

        TestSupport.clearLists();
        // No wait follows this start. With complete art on disk, the lists are filled during
        // setup.
        start();
        for (List<File> list : lists()) {
            // Five files and the placeholder, or eleven stickers and the placeholder, with the
            // placeholder always last.
            assertEquals(list == MyApplication.stickerFiles ? 12 : 6, list.size());
            assertEquals(placeholder, list.get(list.size() - 1));
        }
        // The first entry is the lowest-numbered file.
        assertEquals("layout_2_01.png", MyApplication.layout2Files.get(0).getName());
    }

    @Test
    public void aSmallerSetLoadsOnceItsFilesAreThere() throws Exception {
        File set = new File(sets, "YOUR_PHOTOSET_ID");
        // This set has no layout_3 to layout_6 photos and only two filters.
        pngs(set, "filter_", 1, 2);
        pngs(set, "background_", 1, 1);
        pngs(set, "layout_2_", 1, 1);
        pngs(set, "sticker_", 1, 1);
        start();
        assertTrue(TestSupport.pumpUntil(() -> !MyApplication.stickerFiles.isEmpty()));
        assertEquals("Enjoying App", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(new File(base, "sticker/sticker_01.png"), placeholder), MyApplication.stickerFiles);
        // One layout_2 file plus the placeholder.
        assertEquals(2, MyApplication.layout2Files.size());
        // No layout_3 photos: no folder, only the placeholder.
        assertEquals(Arrays.asList(placeholder), MyApplication.layout3Files);
    }

    @Test
    public void aPhotoThatKeepsFailingIsGivenUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listing names a photo titled background_01 whose URL points at misc_01.png, which
        // the server does not have yet.
        new AssetDownloader(activity).new PhotosetHandler().onSuccess(200, null, photo("background_01"));
        TestSupport.pump(1000);
        // Served only now: retries that went on would fetch it.
        pngs(new File(sets, "YOUR_PHOTOSET_ID"), "misc_", 1, 1);
        TestSupport.pump(1000);
        // The file is still missing, so the retries stopped during the first pump.
        assertFalse(new File(base, "background/background_01.png").exists());
    }

    @Test
    public void offlineStartAsksToRetry() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile and wifi both report disconnected, so the start finds no network.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Oops! No Network Found", shadowOf(dialog).getMessage().toString());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Retrying while still offline shows a new dialog and downloads nothing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.pump(0);
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, count("background"));
    }

    @Test
    public void downloadTilesFetchTheExtraSetAndRefreshTheLists() throws Exception {
        // The full art is already in place, so only the tiles' downloads reach the server.
        art(base, true);
        File extra = new File(sets, "72157697792387792");
        // The extra set continues the numbering: stickers 12 and 13, layout_2 06, and backgrounds
        // 06 and 07.
        pngs(extra, "sticker_", 12, 13);
        pngs(extra, "layout_2_", 6, 6);
        pngs(extra, "background_", 6, 7);
        MainActivity activity = start();
        FrameLayout parent = new FrameLayout(activity);

        com.renrerio.app.adapters.StickerAdapter stickers = new com.renrerio.app.adapters.StickerAdapter(activity, new Handler());
        RecyclerView.ViewHolder holder = stickers.onCreateViewHolder(parent, 0);
        // Position 11 follows the 11 stickers, which is where the placeholder tile sits.
        stickers.onBindViewHolder(holder, 11);
        holder.itemView.findViewById(R.id.item_sticker).performClick();
        TestSupport.pumpUntil(() -> MyApplication.stickersDownloaded);
        // Eleven stickers plus the two new ones, with the placeholder gone.
        assertEquals(13, stickers.getItemCount());
        assertFalse(MyApplication.stickerFiles.contains(placeholder));

        for (boolean backgrounds : new boolean[]{false, true}) {
            FrameAdapter tiles = new FrameAdapter(activity, null, 2);
            tiles.setBackgroundMode(backgrounds);
            holder = tiles.onCreateViewHolder(parent, 0);
            // Position 5 follows the five existing files.
            tiles.onBindViewHolder(holder, 5);
            holder.itemView.findViewById(R.id.img_sticker).performClick();
            TestSupport.pumpUntil(() -> backgrounds ? MyApplication.backgroundsDownloaded : MyApplication.layoutsDownloaded);
            // Six is five layouts plus one new one, and seven is five backgrounds plus two.
            assertEquals(backgrounds ? 7 : 6, tiles.getItemCount());
        }
        // The new layout lands right after the five existing ones.
        assertEquals("layout_2_06.png", MyApplication.layout2Files.get(5).getName());
    }

    /** A listing body naming one photo the server has. */
    private byte[] photo(String title) {
        // The URL always points at misc_01.png, so the title alone decides where the file is
        // saved.
        return ("{\"photoset\": {\"photo\": [{\"title\": \"" + title + "\", \"url_o\": \"" + server.baseUrl() + "/photos/YOUR_PHOTOSET_ID/misc_01.png\"}]}}").getBytes();
    }

    @Test
    public void titlesFillTheirCategoriesUpToTheCapsAndNeverLeaveTheFolder() throws Exception {
        File set = new File(sets, "YOUR_PHOTOSET_ID");
        // More is served than the caps allow: 7 backgrounds, 12 stickers and 6 layout_3. layout_9
        // and misc match no category.
        pngs(set, "background_", 1, 7);
        pngs(set, "sticker_", 1, 12);
        pngs(set, "layout_3_", 1, 6);
        pngs(set, "filter_", 1, 7);
        pngs(set, "layout_9_", 1, 1);
        pngs(set, "misc_", 1, 1);
        new File(base, "filter/filter_x").mkdirs();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AssetDownloader(activity).new PhotosetHandler().onSuccess(200, null, photo("filter_x/../../../evil"));
        // The caps leave 5 backgrounds, 11 stickers and 5 layout_3. filter reaches 8 as 7 files
        // plus the filter_x folder.
        TestSupport.pumpUntil(() -> count("background") == 5 && count("sticker") == 11 && count("layout3") == 5 && count("filter") == 8);
        new File(base, "sticker/sticker_x").mkdirs();
        new PhotoSetDownloader(activity, "sticker", new Handler()).new PhotoSetResponseHandler().onSuccess(200, null, photo("sticker_x/../../evil"));
        TestSupport.pump(300);
        assertEquals(5, count("background"));
        assertEquals(12, count("sticker")); // 11 and the folder sticker_x
        assertEquals(5, count("layout3"));
        assertEquals(8, count("filter")); // 7 filters, no cap, and the folder filter_x
        // Neither title with ../ parts wrote a file above base.
        assertFalse(new File(base, "../evil.png").exists());
        String[] top = base.list();
        Arrays.sort(top);
        // Only the category folders that received files, complete and the placeholder are in base.
        // layout_9, misc and the ../ titles left nothing.
        assertEquals("[background, complete, download.png, filter, layout3, sticker]", Arrays.toString(top));
    }
}
