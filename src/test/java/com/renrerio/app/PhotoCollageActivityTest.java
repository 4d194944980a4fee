/*
 * Robolectric tests for PhotoCollageActivity on a 360x640dp screen. open writes every asset the
 * activity reads into the app's folder on external storage: five backgrounds, five previews for
 * each layout size from 2 to 6, and two stickers. It also writes up to three large photo copies,
 * passes them as "SelectImageList" and waits until FrameView holds one frame per photo. The fields
 * w and top then describe the square canvas that most expected bounds are built from. touch and
 * tap send synthetic multi-pointer events to the StickerView around FrameView, and pixel renders a
 * view to read one colour back.
 */
package com.renrerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.renrerio.app.activities.FinalActivity;
import com.renrerio.app.activities.PhotoCollageActivity;
import com.renrerio.app.model.ImageInfo;
import com.renrerio.app.photoeditor.FrameView;
import com.renrerio.app.photoeditor.RoundedFrame;
import com.renrerio.app.singlephotoeditor.EditImageActivity;
import com.renrerio.app.utils.AssetDownloader;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The collage editor, started as SelectImageActivity starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PhotoCollageActivityTest {
    /**
     * One colour per photo copy. open(count) indexes this array, so count must stay at three or
     * less.
     */
    private static final int[] PHOTOS = {Color.RED, Color.GREEN, Color.BLUE};
    private static final int GREY = 0xff606060, STICKER = 0xff2040a0;
    /**
     * Distinct background colours, so a pixel read in a gap can be checked to show some background
     * without knowing which one is current.
     */
    private static final List<Integer> BACKGROUNDS = Arrays.asList(0xff404040, 0xffff8000, 0xff008080, 0xff800080, 0xff808000);
    private File ext;
    /**
     * Set by open and reused by every helper, so each test calls open before anything else.
     */
    private PhotoCollageActivity a;
    private FrameView fv;
    private float w, top;

    private void open(final int count) throws Exception {
        TestSupport.clearLists();
        ext = Environment.getExternalStorageDirectory();
        File art = new File(ext, "Android/data/com.renrerio.app");
        for (int i = 0; i < 5; i++) {
            TestSupport.writePng(new File(art, "background/background_" + i + ".png"), BACKGROUNDS.get(i), 10, 10);
            for (int n = 2; n <= 6; n++) {
                TestSupport.writePng(new File(art, "layout" + n + "/layout_" + n + "_0" + i + ".png"), GREY, 10, 10);
            }
        }
        TestSupport.writePng(new File(art, "sticker/sticker_0.png"), STICKER, 120, 120);
        TestSupport.writePng(new File(art, "sticker/sticker_1.png"), STICKER, 120, 120);
        new File(art, "complete").mkdir();
        ArrayList<ImageInfo> images = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ImageInfo info = new ImageInfo();
            // Camera-sized, so the frames hold a sampled decode.
            info.setCopiedPath(TestSupport.writePng(new File(ext, ".temp/image" + i + ".png"), PHOTOS[i], 1200, 1000).toString());
            images.add(info);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("SelectImageList", images);
        ActivityController<PhotoCollageActivity> c = Robolectric.buildActivity(PhotoCollageActivity.class,
                new Intent().putExtras(bundle)).create();
        new AssetDownloader(c.get()); // the art is on disk: it only loads the lists
        a = c.start().resume().visible().get();
        fv = (FrameView) a.findViewById(R.id.frameview);
        // Frames are filled after the activity is visible, so the test waits until there is one
        // frame per photo and fails if that never happens.
        assertTrue(TestSupport.pumpUntil(() -> fv.getImages().size() == count));
        w = fv.getWidth();
        // FrameView is taller than wide, and the w x w canvas is centred vertically. For example,
        // a 360-wide, 560-tall view gives top = (560 - 360) / 2 = 100.
        top = (fv.getHeight() - w) / 2f;
    }

    private View click(int id) {
        View view = a.findViewById(id);
        view.performClick();
        return view;
    }

    private View item(int recyclerId, int position) {
        return TestSupport.item((RecyclerView) a.findViewById(recyclerId), position);
    }

    private int count(int recyclerId) {
        return ((RecyclerView) a.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    private static int pixel(View view, float x, float y) {
        // Renders the whole view into a fresh ARGB_8888 bitmap. The coordinates are truncated to
        // int and must lie inside the view.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) x, (int) y);
    }

    private StickerView stickers() {
        return (StickerView) a.findViewById(R.id.stickerView_addTxt_addImg);
    }

    /** Sends one event with a pointer at each x, y pair to the sticker view (FrameView's parent). */
    private void touch(int action, float... xy) {
        // Arguments come in x, y pairs, so n pointers need 2n values; an odd trailing value is
        // ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids match pointer indexes, so a POINTER_DOWN with index 1 adds exactly the
            // second pointer.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state or buttons, precision 1, and
        // zero for device, edge flags, source and flags.
        stickers().dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * A down followed by an up at the same spot. Two taps back to back fall close enough in time
     * to count as a double tap.
     */
    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void collageIsBuiltOnTheDefaultTemplateInTheSquare() throws Exception {
        open(3);
        List<RoundedFrame> frames = fv.getImages();
        // The default three-photo template splits the square at 333 and 667 thousandths of w. Each
        // cell is inset 5 on every side, so with w = 1000 the middle frame spans 338 to 662.
        int[] lefts = {0, 333, 667};
        for (int i = 0; i < 3; i++) {
            RoundedFrame frame = frames.get(i);
            assertEquals(new RectF(w * lefts[i] / 1000 + 5, top + 5, w * (i == 2 ? 1000 : lefts[i + 1]) / 1000 - 5, top + w - 5),
                    frame.getBounds());
            assertEquals(15f, frame.getCornerRadius(), 0);
            // The photo covers its cell.
            assertEquals(PHOTOS[i], pixel(fv, frame.getBounds().left + 8, frame.getBounds().top + 8));
        }
        // x = w * 333 / 1000 falls in the gap between the first two frames, where the background
        // shows through.
        assertTrue(BACKGROUNDS.contains(pixel(fv, w * 333 / 1000, top + w / 2)));
        // Above the square, halfway up the margin, the sticker view shows plain white.
        assertEquals(Color.WHITE, pixel(a.findViewById(R.id.stickerView_addTxt_addImg), w / 2, top / 2));
    }

    @Test
    public void layoutTabRelaysThePhotosAndAnUnknownTemplateLeavesThem() throws Exception {
        open(2);
        click(R.id.layout_layout);
        assertEquals(6, count(R.id.recyclerview)); // five previews and the download tile
        List<RoundedFrame> frames = fv.getImages();
        a.onStickerSelected(8, 1); // a pick past the eight templates
        // The very same list instance proves the unknown pick rebuilt nothing.
        assertSame(frames, fv.getImages());
        a.onStickerSelected(7, 1); // the last layout that the "more" tile fetches
        // Template 7 for two photos puts the first cell over the top 750 thousandths of the
        // square.
        assertEquals(new RectF(5, top + 5, w - 5, top + w * 750 / 1000 - 5), fv.getImages().get(0).getBounds());
        Bitmap photo = fv.getImages().get(0).getBitmap();
        item(R.id.recyclerview, 1).findViewById(R.id.img_sticker).performClick();
        RoundedFrame first = fv.getImages().get(0);
        assertEquals(new RectF(5, top + 5, w - 5, top + w / 2 - 5), first.getBounds());
        // Choosing preview 1 stacks two halves, and the first frame keeps the same bitmap rather
        // than decoding the photo again.
        assertSame(photo, first.getBitmap());
        assertEquals(new RectF(5, top + w / 2 + 5, w - 5, top + w - 5), fv.getImages().get(1).getBounds());

    }

    @Test
    public void backgroundTabSetsTheTexture() throws Exception {
        open(2);
        click(R.id.layout_background);
        assertEquals(6, count(R.id.recyclerview));
        for (int i = 0; i < 5; i++) {
            item(R.id.recyclerview, i).findViewById(R.id.img_sticker).performClick();
            // The expected colour is read back from backgroundFiles at the same index rather than
            // from BACKGROUNDS, because the list order is the activity's, not the order the files
            // were written in.
            int color = BitmapFactory.decodeFile(MyApplication.backgroundFiles.get(i).toString()).getPixel(0, 0);
            assertEquals(color, pixel(fv, w / 2, top + w / 2));
        }
    }

    @Test
    public void spaceSlidersSetPaddingAndCornerOnEveryFrame() throws Exception {
        open(3);
        click(R.id.layout_space);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_seekbar).getVisibility());
        ((SeekBar) a.findViewById(R.id.seekbar_thickness)).setProgress(12);
        ((SeekBar) a.findViewById(R.id.seekbar_radius)).setProgress(40);
        for (RoundedFrame frame : fv.getImages()) {
            // The thickness slider sets every frame's inset and the radius slider sets every
            // corner radius, so the top edge moves from top + 5 to top + 12.
            assertEquals(12, frame.getInset());
            assertEquals(40f, frame.getCornerRadius(), 0);
            assertEquals(top + 12, frame.getBounds().top, 0.01);
        }
        // x = 8 lies inside the 12px gap left of the first frame, so the background is what shows
        // there.
        assertTrue(BACKGROUNDS.contains(pixel(fv, 8, top + w / 2)));
    }

    @Test
    public void textPanelSavesAStyledTextStickerButNoEmptyOne() throws Exception {
        open(2);
        click(R.id.layout_text);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_font).getVisibility());
        EditText text = (EditText) a.findViewById(R.id.et_fontTxt);
        assertEquals(3, count(R.id.recyclerview_font));
        Object typeface = text.getTypeface();
        item(R.id.recyclerview_font, 1).findViewById(R.id.item_fontTxt).performClick();
        // Picking font row 1 swaps in a different Typeface object on the input.
        assertNotSame(typeface, text.getTypeface());
        text.setText("Hi");

        click(R.id.iv_colorFontEdit);
        int color = text.getCurrentTextColor();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_ft).performClick(); // no hex: no change
        assertEquals(color, text.getCurrentTextColor());
        click(R.id.iv_colorFontEdit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.hexEdit)).setText("ff0000");
        dialog.findViewById(R.id.ok_ft).performClick();
        assertEquals(Color.RED, text.getCurrentTextColor());
        click(R.id.iv_justifyFontEdit);
        click(R.id.iv_justifyLeft);
        assertEquals(Gravity.LEFT, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        click(R.id.iv_saveFont);
        // Saving adds one text sticker, hides the font panel and clears the input for the next
        // one.
        assertEquals(1, stickers().getStickerCount());
        assertEquals(View.GONE, a.findViewById(R.id.layout_font).getVisibility());
        assertEquals("", text.getText().toString());

        click(R.id.layout_text);
        // Saving with the input empty adds no sticker and shows a prompt instead. The pump lets
        // that prompt appear before the check.
        click(R.id.iv_saveFont);
        TestSupport.pump(100);
        assertEquals(1, stickers().getStickerCount());
        assertTrue(TestSupport.shows(a.getWindow().getDecorView(), "please enter text..!"));
    }

    @Test
    public void tappedStickerIsAddedInTheMiddle() throws Exception {
        open(2);
        click(R.id.layout_sticker);
        assertEquals(3, count(R.id.recyclerview_sticker)); // two stickers and the download tile
        item(R.id.recyclerview_sticker, 0).findViewById(R.id.item_sticker).performClick();
        TestSupport.pump(50);
        assertEquals(1, stickers().getStickerCount());
        // The 120x120 sticker is placed at the centre of the sticker view, so its centre pixel
        // carries STICKER.
        assertEquals(STICKER, pixel(stickers(), stickers().getWidth() / 2f, stickers().getHeight() / 2f));
    }

    @Test
    public void photosAreSelectedMovedZoomedAndEditedOnDoubleTap() throws Exception {
        open(2);
        RoundedFrame left = fv.getImages().get(0), right = fv.getImages().get(1);
        RectF b = left.getBounds();
        tap(b.centerX(), b.centerY());
        // A tap on a frame draws a blue outline along its corner. A tap in the white margin above
        // the square clears it, so the corner shows background again.
        assertEquals(0xff0000ff, pixel(fv, b.left + 1, b.top + 1)); // the selection outline
        tap(w / 2, top / 2);
        assertTrue(BACKGROUNDS.contains(pixel(fv, b.left + 1, b.top + 1)));

        float x = right.getCenterX(), y = right.getCenterY(), scale = right.getScale();
        // One finger dragged 30px in two moves shifts the frame's centre by the same 30px.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + 15, y);
        touch(MotionEvent.ACTION_MOVE, x + 30, y);
        touch(MotionEvent.ACTION_UP, x + 30, y);
        assertEquals(x + 30, right.getCenterX(), 0.01);
        touch(MotionEvent.ACTION_DOWN, x, y);
        // A second finger goes down 50px below the first and then moves to 100px, doubling the
        // spread between the fingers and so doubling the frame's scale.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x, y + 50);
        touch(MotionEvent.ACTION_MOVE, x, y, x, y + 100);
        assertEquals(scale * 2, right.getScale(), 0.01);

        a.onStickerSelected(7, 1); // a downloaded layout, past the end of the background list
        click(R.id.layout_background);
        item(R.id.recyclerview, 2).findViewById(R.id.img_sticker).performClick();
        // Back closes the background panel before the taps on the frame.
        a.onBackPressed();
        tap(b.centerX(), b.centerY());
        // The second tap within the double-tap window starts EditImageActivity for a result, with
        // the frame's own copy path under "SingleBitmap".
        tap(b.centerX(), b.centerY());
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(EditImageActivity.class.getName(), edit.getComponent().getClassName());
        String path = new File(ext, ".temp/image0.png").toString();
        assertEquals(path, edit.getStringExtra("SingleBitmap"));
        TestSupport.writePng(new File(path), Color.YELLOW, 200, 150); // the editor saves over it
        shadowOf(a).receiveResult(edit, PhotoCollageActivity.RESULT_OK, new Intent());
        // RESULT_OK makes the activity reload the frame from that path, so the yellow file written
        // above proves the reload took place.
        assertEquals(Color.YELLOW, fv.getImages().get(0).getBitmap().getPixel(0, 0));
        // The reload keeps the background that was tapped.
        int background = BitmapFactory.decodeFile(MyApplication.backgroundFiles.get(2).toString()).getPixel(0, 0);
        assertEquals(background, pixel(fv, 2, top + w / 2));
    }

    @Test
    public void doubleTapPassesOverACopyThatIsGone() throws Exception {
        open(2);
        // Copy 0 is deleted, yet a double tap on frame 1 still sends copy 1's path, so each frame
        // stays paired with its own file.
        new File(ext, ".temp/image0.png").delete();
        RectF b = fv.getImages().get(1).getBounds();
        tap(b.centerX(), b.centerY());
        tap(b.centerX(), b.centerY());
        assertEquals(new File(ext, ".temp/image1.png").toString(),
                shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("SingleBitmap"));
    }

    @Test
    public void colorLabelTurnsOnFreeHandDrawing() throws Exception {
        open(2);
        // The color label turns on free-hand drawing. The stroke across the square leaves the
        // expected brush colour at its middle and does not add or drop any frame.
        click(R.id.color);
        float y = top + w / 3;
        touch(MotionEvent.ACTION_DOWN, 20, y);
        touch(MotionEvent.ACTION_MOVE, w - 20, y);
        touch(MotionEvent.ACTION_UP, w - 20, y);
        assertEquals(0xff00ffff, pixel(fv, w / 2, y));
        assertEquals(2, fv.getImages().size());
    }

    @Test
    public void saveWritesAJpegAndOpensTheFinalScreen() throws Exception {
        open(2);
        File folder = new File(ext, "Photo Collage");
        folder.createNewFile(); // a file where the folder goes: the save fails
        click(R.id.iv_saveImage);
        TestSupport.pump(500);
        // A failed save starts nothing, and the same button works again once the blocking file is
        // gone.
        assertNull(shadowOf(a).peekNextStartedActivity());
        folder.delete();
        click(R.id.iv_saveImage);
        assertTrue(TestSupport.pumpUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), started.getComponent().getClassName());
        File saved = new File(started.getStringExtra("FinalImage"));
        assertEquals(new File(ext, "Photo Collage"), saved.getParentFile());
        Bitmap jpeg = BitmapFactory.decodeFile(saved.toString());
        // The JPEG covers the whole sticker view, and a pixel inside the square is not white, so
        // the collage itself was drawn into it.
        assertEquals(stickers().getWidth(), jpeg.getWidth());
        assertNotEquals(Color.WHITE, jpeg.getPixel((int) w / 4, (int) (top + w / 2)));
    }

    @Test
    public void backClosesTheOpenPanelsInOrderThenAsksToDiscard() throws Exception {
        open(2);
        click(R.id.layout_layout);
        // Back closes whatever is open, one layer per press: the layout list, then the justify
        // panel back to the font panel, then the font panel, then the sticker panel. Only after
        // that does it ask to discard, and the positive button finishes the activity.
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.recyclerview).getVisibility());
        click(R.id.layout_text);
        click(R.id.iv_justifyFontEdit);
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.layout_justifyFont).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_font).getVisibility());
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.layout_font).getVisibility());
        click(R.id.layout_sticker);
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.layout_stickerShow).getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to cancel this collage?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.pump(50);
        assertTrue(a.isFinishing());
    }
}
