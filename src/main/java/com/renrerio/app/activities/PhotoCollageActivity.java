/*
 * Builds a photo collage from the images passed in the launching intent and saves it as a JPEG.
 * Once the frame view has been measured, it loads the rectangle template that matches the photo
 * count, scales it into a centred square and places one rounded frame per photo over a background
 * texture. A bottom tab bar switches between several panels: a template and background picker (one
 * recycler whose adapter carries a mode flag), spacing and corner sliders, a text editor that
 * turns styled text into a text sticker, and a sticker grid whose picks arrive as Handler
 * messages. Double-tapping a frame opens the single-photo editor, and an OK result rebuilds the
 * collage with the last chosen template. Saving captures the sticker view on the UI thread, writes
 * the file in the background and then opens the final screen.
 */
package com.renrerio.app.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.renrerio.app.MyApplication;
import com.renrerio.app.R;
import com.renrerio.app.adapters.FontAdapter;
import com.renrerio.app.colorpicker.ColorPickerView;
import com.renrerio.app.drawing.objects.DrawingObject;
import com.renrerio.app.model.ImageInfo;
import com.renrerio.app.photoeditor.ControlPoint;
import com.renrerio.app.photoeditor.FrameView;
import com.renrerio.app.photoeditor.GridLayout;
import com.renrerio.app.photoeditor.LayoutTemplateHelper;
import com.renrerio.app.photoeditor.RoundedFrame;
import com.renrerio.app.photoeditor.FrameAdapter;
import com.renrerio.app.photoeditor.TouchController;
import com.renrerio.app.singlephotoeditor.EditImageActivity;
import com.renrerio.app.utils.BitmapUtils;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PhotoCollageActivity extends AppCompatActivity implements View.OnClickListener,
        FrameView.FrameViewListener,
        FrameAdapter.OnStickerSelectedListener {
    /**
     * Holds the bitmap of the frame that was last double-tapped, and is overwritten on each double
     * tap. It is static and public, so it can be reached without a reference to this activity.
     */
    public static Bitmap touchedBitmap;
    /**
     * Static, so the last picked template index outlives this activity instance.
     */
    private static int selectedIndex = 0;
    /**
     * The background tile last tapped, an index into MyApplication.backgroundFiles.
     */
    private int backgroundIndex = 0;
    /**
     * Replaced in initViews by the "SelectImageList" intent extra. Its size picks the template
     * category ("category" plus the count) and is passed to every FrameAdapter created here.
     */
    ArrayList<ImageInfo> selectedImages = new ArrayList<>();
    /**
     * Alignment code read when a text sticker is saved: 0 maps to ALIGN_CENTER, 1 (right button)
     * to ALIGN_OPPOSITE, and 2 (left button) to ALIGN_NORMAL.
     */
    int textAlignment = 0;//alignment Center
    private LinearLayout frameLayout;
    private LinearLayout backgroundLayout;
    private LinearLayout spaceLayout;
    private LinearLayout textLayout;
    private LinearLayout justifyLayout;
    private LinearLayout stickerLayout;
    private LinearLayout stickerShowLayout;
    private LinearLayout seekBarLayout;
    /**
     * The paths of the copied images, in selection order. applyFrameLayout rebuilds this list, and
     * the double-tap handler searches it to find the file behind a tapped frame.
     */
    private List<ImageInfo> frameImageInfos = new ArrayList<>();
    /**
     * Decides what an index from the shared picker means: false treats it as a template choice,
     * true as a background texture. The layout and background tabs set it.
     */
    private boolean isBackgroundMode = false;
    private LayoutTemplateHelper layoutTemplateHelper;
    private FrameView frameView;
    private SeekBar radiusSeekBar;
    private SeekBar thicknessSeekBar;
    private RecyclerView frameRecycler;
    private RoundedFrame selectedPhotoItem;
    private ImageView frameIcon;
    private ImageView backgroundIcon;
    private ImageView spaceIcon;
    private ImageView arrowBackIcon;
    private ImageView textIcon;
    private ImageView stickerIcon;
    private RelativeLayout fontLayout;
    private ImageView fontCloseIcon;
    private ImageView textFontEditIcon;
    private ImageView styleFontEditIcon;
    private ImageView colorFontEditIcon;
    private ImageView justifyFontEditIcon;
    private EditText textEditText;
    private RecyclerView fontRecycler;
    private TextView fontHeadingText;
    private RelativeLayout saveFontLayout;
    private StickerView stickerView;
    private TextSticker textSticker;
    private ImageView justifyLeftIcon;
    private ImageView justifyRightIcon;
    private ImageView justifyCenterIcon;
    private ImageView stickerCloseIcon;
    private RecyclerView stickerRecycler;
    private TextView colorLabel;
    private RelativeLayout saveImageLayout;
    private TextView frameText;
    private TextView backgroundText;
    private TextView spaceText;
    private TextView textText;
    private TextView stickerText;
    /**
     * Created last in initViews and given to the sticker grid adapter. A message with what 100 and
     * a file path in obj adds that image as a sticker.
     */
    Handler messageHandler;
    /**
     * Lists an asset folder's entries as folder-relative paths; for example, folder "font" holding
     * "a.ttf" yields "font/a.ttf". On IOException the stack trace is printed and the entries added
     * so far are returned, which may be none.
     */
    public static ArrayList<String> listAssetPaths(Context context, String folder) {
        ArrayList<String> list = new ArrayList<>();
        try {
            String[] files = context.getAssets().list(folder);
            for (String f : files) {
                list.add(folder + File.separator + f);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Builds the first collage from the selected images' copied files, using the default template
     * for their count. Nothing is placed, and the texture and sliders stay unchanged, when there
     * are no images or the template has no polygons.
     */
    private void applyFrameLayout(float width, float height) {
        frameImageInfos = new ArrayList<>();
        for (int i = 0; i < selectedImages.size(); i++) {
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.setPath(selectedImages.get(i).getCopiedPath());
            frameImageInfos.add(imageInfo);
        }
        if (frameImageInfos != null && frameImageInfos.size() > 0) {
            GridLayout gridLayout = layoutTemplateHelper.loadTemplate(getApplicationContext(),
                    "rectangle", "category" + frameImageInfos.size());
            if (gridLayout != null && gridLayout.polygons.size() > 0) {
                // The template is scaled into a width-by-width square, shifted down by half the
                // spare height. For a 1080 by 1500 view the offset is (1500 - 1080) / 2 = 210, so
                // the clip rect below is 0, 210, 1080, 1290.
                GridLayout gridLayout1 = layoutTemplateHelper.scaleTemplate(gridLayout, width, width, 0, (height - width) / 2.f);
                frameView.setFrameClipRect(new RectF(0, (height - width) / 2.f, width, (height - width) / 2.f + width));
                applyFrameImages(frameImageInfos, gridLayout1.polygons);
                // Picks the background texture the background picker last stored.
                frameView.setTexture(BitmapFactory.decodeFile(MyApplication.backgroundFiles.get(backgroundIndex).toString()));
                // Padding 5 and corner 15 are applied to the view, and the sliders are then moved
                // to the same values so they show what is drawn. Their change listeners push the
                // same values again.
                frameView.setBlockPadding(5);
                frameView.setCornerAngle(15);
                thicknessSeekBar.setProgress(5);
                radiusSeekBar.setProgress(15);
            }
        }
    }

    /**
     * Re-lays the frames that are already shown into the template at index temp, within the same
     * photo-count category. Each new frame reuses the old frame's bitmap and image path, so what
     * the frames currently hold is kept.
     */
    private void applyCategoryLayout(int temp, float width, float height) {
        List<RoundedFrame> holdingImages = frameView.getImages();
        if (holdingImages != null && holdingImages.size() > 0) {
            GridLayout gridLayout = layoutTemplateHelper.
                    loadTemplateAt(getApplicationContext(), "rectangle",
                            "category" + holdingImages.size(), temp);
            // A missing or empty template returns before anything is cleared, so the collage stays
            // as it was and no invalidate runs.
            if (gridLayout == null || gridLayout.polygons.size() <= 0) {
                return;
            }
            GridLayout gridLayout1 = layoutTemplateHelper.scaleTemplate(gridLayout, width, width, 0, (height - width) / 2.f);
            frameView.clearImages();

            // When the template has fewer polygons than there are frames, the extra frames are not
            // re-added.
            for (int i = 0; i < holdingImages.size(); i++) {
                if (i < gridLayout1.polygons.size()) {
                    RoundedFrame photoItem = new RoundedFrame(holdingImages.get(i).getBitmap(), getResources());
                    photoItem.setPolygon(getResources(), gridLayout1.polygons.get(i), 1000, 1000);
                    photoItem.setImagePath(holdingImages.get(i).getImagePath());

                    frameView.addImage(photoItem);
                    frameView.initImage(getApplicationContext(), photoItem.getCenterX(), photoItem.getCenterY(),
                            photoItem.getScale());
                }
            }
            frameView.setFrameClipRect(new RectF(0, ((height - width) / 2.f),
                    width, (height - width) / 2.f + width));
            frameView.refreshImages();

            // The current corner angle is saved, the defaults are applied through the view and the
            // sliders, and then the saved angle is put back. The view keeps its previous rounding
            // while the radius slider reads 15.
            int progress = frameView.getCornerAngle();
            frameView.setCornerAngle(15);
            frameView.setBlockPadding(5);
            thicknessSeekBar.setProgress(5);
            radiusSeekBar.setProgress(15);
            frameView.setCornerAngle(progress);
        }
        frameView.invalidate();
    }

    /**
     * Creates one RoundedFrame per image, decoded with the 500, 500 arguments. The double-tap
     * handler decodes files with the same arguments so that its pixel comparison can match. Images
     * beyond the polygon count are skipped.
     */
    private void applyFrameImages(List<ImageInfo> frameImageInfos, List<List<ControlPoint>> polygons) {

        for (int i = 0; i < frameImageInfos.size(); i++) {
            if (i < polygons.size()) {
                RoundedFrame photoItem = new RoundedFrame(BitmapUtils.decodeSampledBitmap
                        (getApplicationContext(), frameImageInfos.get(i).getPath(), 500, 500),
                        getResources());
                photoItem.setPolygon(getResources(), polygons.get(i), 1000, 1000);
                // Reads the path from the field rather than the parameter. Its only caller passes
                // the field itself, so both name the same list.
                photoItem.setImagePath(this.frameImageInfos.get(i).getPath());
                frameView.addImage(photoItem);
                frameView.initImage(getApplicationContext(), photoItem.getCenterX(), photoItem.getCenterY(),
                        photoItem.getScale());
            }
        }
        frameView.invalidate();
    }

    /**
     * Hides the picker strip and the slider panel, and greys all five tab icons and labels with a
     * MULTIPLY filter. Each tab's click case calls this first and then darkens its own icon and
     * label, so only one tab looks active.
     */
    private void resetTabColors() {
        frameRecycler.setVisibility(View.GONE);
        seekBarLayout.setVisibility(View.GONE);
        textIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.collage_gray),
                PorterDuff.Mode.MULTIPLY);
        textText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.collage_gray));
        stickerIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.collage_gray),
                PorterDuff.Mode.MULTIPLY);
        stickerText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.collage_gray));
        spaceIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.collage_gray),
                PorterDuff.Mode.MULTIPLY);
        spaceText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.collage_gray));
        frameIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.collage_gray),
                PorterDuff.Mode.MULTIPLY);
        frameText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.collage_gray));
        backgroundIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.collage_gray),
                PorterDuff.Mode.MULTIPLY);
        backgroundText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.collage_gray));
    }

    /**
     * Closes the justify and sticker panels, takes focus away from the text field, and greys the
     * four text-editor tool icons before one of them is highlighted.
     */
    private void resetFontTabs() {
        justifyLayout.setVisibility(View.GONE);
        stickerShowLayout.setVisibility(View.GONE);
        stickerRecycler.setVisibility(View.GONE);
        textEditText.clearFocus();
        textFontEditIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.collage_gray),
                PorterDuff.Mode.MULTIPLY);
        styleFontEditIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.collage_gray),
                PorterDuff.Mode.MULTIPLY);
        colorFontEditIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.collage_gray),
                PorterDuff.Mode.MULTIPLY);
        justifyFontEditIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.collage_gray),
                PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Attaches delete, zoom and horizontal-flip handles to each sticker. The view is left unlocked
     * so stickers can be moved until the save step locks it.
     */
    private void setupStickerIcons() {
        // Setup the sticker icons
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp),
                0);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon scaleIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                R.drawable.sticker_ic_scale_white_18dp),
                3);
        scaleIcon.setIconEvent(new ZoomIconEvent());
        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                R.drawable.sticker_ic_flip_white_18dp),
                1);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());
        stickerView.setIcons(Arrays.asList(deleteIcon, scaleIcon, flipIcon));
        stickerView.setBackgroundColor(Color.WHITE);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
    }

    /**
     * The same callback serves both pickers. In layout mode the index selects a template for the
     * current photo count. In background mode it selects an image from MyApplication.backgroundFiles as
     * the texture.
     */
    @Override
    public void onStickerSelected(int templateIndex, int tabType) {
        // In layout mode the chosen index is applied with the view's current size.
        if (!isBackgroundMode) {
            // Kept in the static field so that onActivityResult can reapply the same template
            // after the editor returns.
            PhotoCollageActivity.selectedIndex = templateIndex;
            applyCategoryLayout(templateIndex, frameView.getWidth(), frameView.getHeight());
        } else {
            backgroundIndex = templateIndex;
            // In background mode the file is decoded directly, with no sampling, and the index is
            // stored so that applyFrameLayout reuses it on a rebuild.
            Bitmap bitmap = BitmapFactory.decodeFile(MyApplication.backgroundFiles.get(templateIndex).toString());
            frameView.setTexture(bitmap);
        }
        frameView.invalidate();
    }

    @Override
    public void onStickerSelected(Object object, TouchController.TouchPoint
            actionMode) {
        // Every selection is cleared first, so at most one frame is marked selected. Tapping
        // anything other than a RoundedFrame, including null, also turns resize mode off.
        frameView.clearSelection();

        selectedPhotoItem = (object instanceof RoundedFrame) ? (RoundedFrame) object : null;
        if (selectedPhotoItem != null) {
            RoundedFrame photoView = (RoundedFrame) object;
            photoView.setSelected(true);
        } else {
            frameView.setResizeMode(false);
        }
        frameView.invalidate();
    }

    @Override
    public void onStickerDeselected(Object object, TouchController.TouchPoint
            c) {
    }

    @Override
    public void onStickerDoubleTap(Object object, TouchController.TouchPoint
            actionMode) {

        // The tapped object must be a RoundedFrame. Each source file is decoded as the frames are
        // and compared with sameAs, which matches only on equal size, config and pixels; a file
        // that no longer decodes is passed over. The first match opens the single-photo editor,
        // and no match opens nothing.
        touchedBitmap = ((RoundedFrame) object).getBitmap();
        for (int i = 0; i < frameImageInfos.size(); i++) {
            File file = new File(frameImageInfos.get(i).getPath());
            Bitmap decoded = BitmapUtils.decodeSampledBitmap(getApplicationContext(), file.getAbsolutePath(), 500, 500);
            if (decoded != null && decoded.sameAs(touchedBitmap)) {
                String imagePath = frameImageInfos.get(i).getPath();
                // Request code 1000 is the one onActivityResult handles. The editor receives the
                // file path, not the bitmap.
                startActivityForResult(new Intent(PhotoCollageActivity.this, EditImageActivity.class)
                        .putExtra("SingleBitmap", imagePath), 1000);
                break;
            }
        }
    }

    /**
     * Looks up the views, reads the selected images and wires up every control. The intent extra
     * must be read before the adapter is built, because the adapter takes the image count.
     * Building the collage itself is deferred to a global-layout listener, because the frame view
     * has no size yet.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void initViews() {
        stickerView = (StickerView) findViewById(R.id.stickerView_addTxt_addImg);
        frameLayout = (LinearLayout) findViewById(R.id.layout_layout);
        frameIcon = (ImageView) findViewById(R.id.img_layout);
        frameText = (TextView) findViewById(R.id.txt_layout);
        backgroundLayout = (LinearLayout) findViewById(R.id.layout_background);
        backgroundIcon = (ImageView) findViewById(R.id.img_background);
        backgroundText = (TextView) findViewById(R.id.txt_background);
        spaceLayout = (LinearLayout) findViewById(R.id.layout_space);
        spaceIcon = (ImageView) findViewById(R.id.img_space);
        spaceText = (TextView) findViewById(R.id.txt_space);
        fontLayout = (RelativeLayout) findViewById(R.id.layout_font);
        textLayout = (LinearLayout) findViewById(R.id.layout_text);
        textIcon = (ImageView) findViewById(R.id.img_text);
        fontCloseIcon = (ImageView) findViewById(R.id.iv_fontClose);
        textText = (TextView) findViewById(R.id.txt_text);
        textEditText = (EditText) findViewById(R.id.et_fontTxt);
        textFontEditIcon = (ImageView) findViewById(R.id.iv_textFontEdit);
        styleFontEditIcon = (ImageView) findViewById(R.id.iv_styleFontEdit);
        colorFontEditIcon = (ImageView) findViewById(R.id.iv_colorFontEdit);
        justifyFontEditIcon = (ImageView) findViewById(R.id.iv_justifyFontEdit);
        fontRecycler = (RecyclerView) findViewById(R.id.recyclerview_font);
        fontHeadingText = (TextView) findViewById(R.id.fontHeading);
        justifyLayout = (LinearLayout) findViewById(R.id.layout_justifyFont);
        justifyLeftIcon = (ImageView) findViewById(R.id.iv_justifyLeft);
        justifyRightIcon = (ImageView) findViewById(R.id.iv_justifyRight);
        justifyCenterIcon = (ImageView) findViewById(R.id.iv_justifyCenter);
        saveFontLayout = (RelativeLayout) findViewById(R.id.iv_saveFont);
        stickerShowLayout = (LinearLayout) findViewById(R.id.layout_stickerShow);
        stickerLayout = (LinearLayout) findViewById(R.id.layout_sticker);
        stickerIcon = (ImageView) findViewById(R.id.img_sticker);
        stickerText = (TextView) findViewById(R.id.txt_sticker);
        stickerCloseIcon = (ImageView) findViewById(R.id.iv_stickerClose);
        stickerRecycler = (RecyclerView) findViewById(R.id.recyclerview_sticker);
        arrowBackIcon = (ImageView) findViewById(R.id.iv_arrowBack);
        saveImageLayout = (RelativeLayout) findViewById(R.id.iv_saveImage);
        saveImageLayout.setOnClickListener(this);

        seekBarLayout = (LinearLayout) findViewById(R.id.layout_seekbar);
        seekBarLayout.setVisibility(View.GONE);
        thicknessSeekBar = (SeekBar) findViewById(R.id.seekbar_thickness);
        radiusSeekBar = (SeekBar) findViewById(R.id.seekbar_radius);
        frameView = (FrameView) findViewById(R.id.frameview);
        colorLabel = (TextView) findViewById(R.id.color);
        frameRecycler = (RecyclerView) findViewById(R.id.recyclerview);
        final LinearLayoutManager layoutManager =
                new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        frameRecycler.setLayoutManager(layoutManager);
        frameRecycler.setVisibility(View.GONE);

        Bundle bundle = getIntent().getExtras();
        // Unchecked cast: the launching intent must carry an ArrayList of ImageInfo under this
        // key. With no extras at all, the bundle is null and this line throws.
        selectedImages = (ArrayList<ImageInfo>) bundle.getSerializable("SelectImageList");
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        ViewGroup.LayoutParams layoutParams = frameRecycler.getLayoutParams();
        // The picker strip is one tenth of the screen height; for example, 1920 pixels gives 192.
        layoutParams.height = displayMetrics.heightPixels / 10;
        frameRecycler.setLayoutParams(layoutParams);
        FrameAdapter mAdapter = new FrameAdapter(getApplicationContext(),
                PhotoCollageActivity.this, selectedImages.size());
        mAdapter.setBackgroundMode(false);
        frameRecycler.setAdapter(mAdapter);

        frameView.getViewTreeObserver().addOnGlobalLayoutListener(new
                LayoutListener());

        layoutTemplateHelper = new LayoutTemplateHelper();
        frameView.setFrameViewListener(this);

        // The thickness slider ranges from 0 to 50 and the radius slider from 0 to 100. Their
        // values go straight to block padding and corner angle.
        thicknessSeekBar.setMax(50);
        radiusSeekBar.setMax(100);

        thicknessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change, including changes made from code through setProgress, is
                // applied and redrawn at once.
                frameView.setBlockPadding(progress);
                frameView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                frameView.setCornerAngle(progress);
                frameView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        fontLayout.setOnClickListener(this);
        frameLayout.setOnClickListener(this);
        spaceLayout.setOnClickListener(this);
        textLayout.setOnClickListener(this);
        backgroundLayout.setOnClickListener(this);
        stickerLayout.setOnClickListener(this);
        fontCloseIcon.setOnClickListener(this);
        textFontEditIcon.setOnClickListener(this);
        saveFontLayout.setOnClickListener(this);
        styleFontEditIcon.setOnClickListener(this);
        colorFontEditIcon.setOnClickListener(this);
        justifyFontEditIcon.setOnClickListener(this);
        justifyLeftIcon.setOnClickListener(this);
        justifyRightIcon.setOnClickListener(this);
        justifyCenterIcon.setOnClickListener(this);
        stickerCloseIcon.setOnClickListener(this);
        colorLabel.setOnClickListener(this);

        arrowBackIcon.setOnClickListener(this);
        resetTabColors();
        resetFontTabs();
        setupStickerIcons();
        initMessageHandler();
    }

    /**
     * Runs once, after the first layout pass, when the frame view has a measured size. It builds
     * the collage and installs the drawing object.
     */
    private class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        LayoutListener() {
        }

        @Override
        public void onGlobalLayout() {
            // The listener removes itself first, so later layout passes do not rebuild the collage
            // and stack frames again.
            frameView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            applyFrameLayout(frameView.getMeasuredWidth(), frameView.getMeasuredHeight());

            DrawingObject drawingObject = new DrawingObject();
            drawingObject.setColor(0xff00ffff);
            drawingObject.setStrokeWidth(15f);
            drawingObject.setCornerRadius(15f);
            drawingObject.setSize(15);
            frameView.setDrawingObject(drawingObject);
            frameView.invalidate();
        }
    }

    /**
     * The Handler uses the looper of the thread that creates it (the UI thread, since initViews
     * runs from onCreate), so the sticker is added on that thread. Messages other than 100 are
     * ignored. Returning false lets the Handler's own handleMessage run afterwards.
     */
    public void initMessageHandler() {
        messageHandler = (new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 100) {
                    // Resetting the tabs and the text tools closes the sticker grid and the other
                    // panels before the chosen sticker appears.
                    resetTabColors();
                    resetFontTabs();
                    Bitmap bitmap = BitmapFactory.decodeFile(msg.obj.toString());

                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                    stickerView.addSticker(new DrawableSticker(drawable));
                }
                return false;
            }
        }
        ));
    }

    /**
     * Only request 1000 with RESULT_OK is handled; a cancelled edit leaves the collage untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    // The frames are cleared and rebuilt from the files, first with the default
                    // template and the same drawing object as the first layout. Then the template
                    // stored in selectedIndex is reapplied.
                    frameView.clearImages();
                    applyFrameLayout(frameView.getMeasuredWidth(), frameView.getMeasuredHeight());

                    DrawingObject drawingObject = new DrawingObject();
                    drawingObject.setColor(0xff00ffff);
                    drawingObject.setStrokeWidth(15f);
                    drawingObject.setCornerRadius(15f);
                    drawingObject.setSize(15);
                    frameView.setDrawingObject(drawingObject);
                    frameView.invalidate();
                    applyCategoryLayout(selectedIndex,
                            frameView.getWidth(), frameView.getHeight());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each back press closes one open panel, checked in this order: picker strip, justify panel,
     * font panel, sticker panel. Only when none is open does it ask before discarding. "Discard"
     * finishes the activity and "Cancel" does nothing.
     */
    @Override
    public void onBackPressed() {
        if (frameRecycler.getVisibility() == View.VISIBLE) {
            frameRecycler.setVisibility(View.GONE);
        } else if (justifyLayout.getVisibility() == View.VISIBLE){
            justifyLayout.setVisibility(View.GONE);
        } else if (fontLayout.getVisibility() == View.VISIBLE) {
            fontLayout.setVisibility(View.GONE);
        } else if (stickerShowLayout.getVisibility() == View.VISIBLE) {
            stickerShowLayout.setVisibility(View.GONE);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage("Are you sure you want to cancel this collage?")
                    .setPositiveButton("Discard", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            PhotoCollageActivity.this.finish();
                        }
                    }).setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }).show();
        }
    }

    /**
     * Dispatches every click registered in initViews by view id. Tab cases reset all tabs first
     * and then highlight their own.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Opens the text panel already on its style tool: the style icon is darkened and a
            // two-column grid of the fonts found under the "font" assets folder is shown.
            case R.id.layout_text:   //  text edit section
                resetTabColors();

                fontLayout.setVisibility(View.VISIBLE);
                textIcon.setColorFilter(ContextCompat.getColor
                                (getApplicationContext(), R.color.black),
                        PorterDuff.Mode.MULTIPLY);
                textText.setTextColor(ContextCompat.getColor
                        (getApplicationContext(), R.color.black));

                fontHeadingText.setVisibility(View.VISIBLE);
                styleFontEditIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                        R.color.black), PorterDuff.Mode.MULTIPLY);
                fontRecycler.setLayoutManager(new GridLayoutManager(this, 2));
                // The adapter receives the text field itself along with the asset paths.
                fontRecycler.setAdapter(new FontAdapter(this,
                        listAssetPaths(this, "font"), textEditText));
                fontRecycler.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_fontClose:
                fontLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_textFontEdit:  //text edit icon
                resetFontTabs();
                textFontEditIcon.setColorFilter(ContextCompat.getColor
                                (getApplicationContext(), R.color.black),
                        PorterDuff.Mode.MULTIPLY);
                textEditText.requestFocus();
                break;
            case R.id.iv_styleFontEdit:
                resetFontTabs();
                fontHeadingText.setVisibility(View.VISIBLE);
                styleFontEditIcon.setColorFilter(ContextCompat.getColor
                                (getApplicationContext(), R.color.black),
                        PorterDuff.Mode.MULTIPLY);
                fontRecycler.setLayoutManager(new GridLayoutManager(this, 2));
                fontRecycler.setAdapter(new FontAdapter(this,
                        listAssetPaths(this, "font"), textEditText));
                fontRecycler.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_colorFontEdit:
                resetFontTabs();
                colorFontEditIcon.setColorFilter(ContextCompat.getColor
                                (getApplicationContext(), R.color.black),
                        PorterDuff.Mode.MULTIPLY);
                // The colour dialog opens with the picker set to the primary colour. On OK only
                // the hex text is parsed and applied to the text field.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_colorpicker);
                dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                ColorPickerView colorPickerView = (ColorPickerView) dialog
                        .findViewById(R.id.colorPicker);
                int color = getResources().getColor(R.color.primary);
                colorPickerView.setColor(color);

                final EditText hexEdit = (EditText) dialog.findViewById(R.id.hexEdit);
                TextView okAction = (TextView) dialog.findViewById(R.id.ok_ft);
                okAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The hex text is prefixed with '#'. Color.parseColor throws
                        // IllegalArgumentException for anything other than 6 or 8 hex digits,
                        // including empty text; the colour then stays as it was.
                        try {
                            textEditText.setTextColor(Color.parseColor("#" + hexEdit.getText().toString()));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.iv_justifyFontEdit:
                resetFontTabs();
                justifyFontEditIcon.setColorFilter(ContextCompat.getColor
                                (getApplicationContext(), R.color.black),
                        PorterDuff.Mode.MULTIPLY);
                justifyLayout.setVisibility(View.VISIBLE);
                // Plays the bounce-in animation once, over 800 ms.
                YoYo.with(Techniques.BounceInUp).duration(800).repeat(0).playOn(justifyLayout);
                break;
            case R.id.iv_justifyLeft:
                // Each button sets both the field's gravity, as a preview, and the code that the
                // save step maps to a sticker alignment.
                textEditText.setGravity(Gravity.LEFT);
                textAlignment = 2;
                break;
            case R.id.iv_justifyRight:
                textEditText.setGravity(Gravity.RIGHT);
                textAlignment = 1;
                break;
            case R.id.iv_justifyCenter:
                textEditText.setGravity(Gravity.CENTER);
                textAlignment = 0;
                break;
            // A sticker is created only for non-empty text; empty text shows a snackbar and leaves
            // the panel open. The text, colour and typeface are copied from the field before the
            // field is cleared.
            case R.id.iv_saveFont:
                if (textEditText.getText().length() > 0){
                    resetTabColors();
                    resetFontTabs();
                    fontLayout.setVisibility(View.GONE);
                    textIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                            R.color.black), PorterDuff.Mode.MULTIPLY);
                    textText.setTextColor(ContextCompat.getColor(getApplicationContext(),
                            R.color.black));

                    textSticker = new TextSticker(this);
                    textSticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(),
                            R.drawable.sticker_transparent_background));
                    textSticker.setText(textEditText.getText().toString());
                    textSticker.setTextColor(textEditText.getCurrentTextColor());
                    textSticker.setTypeface(textEditText.getTypeface());
                    textEditText.setText("");
                    textEditText.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService
                            (Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textEditText.getWindowToken(),
                            InputMethodManager.RESULT_UNCHANGED_SHOWN);
                    // The alignment is set before resizeText so that the text is measured with its
                    // final alignment.
                    if (textAlignment == 2){
                        textSticker.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
                    } else if (textAlignment == 1){
                        textSticker.setTextAlign(Layout.Alignment.ALIGN_OPPOSITE);
                    } else if (textAlignment == 0){
                        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                    }
                    textSticker.resizeText();

                    stickerView.addSticker(textSticker);

                } else {
                    Snackbar.make(stickerView, "please enter text..!",
                            Snackbar.LENGTH_SHORT).show();
                }

                break;
            case R.id.iv_stickerClose:
                stickerShowLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_saveImage:// (bitmap) then go to finalActivity
                // The capture runs on the main thread and the file writing off it, behind a
                // non-cancellable progress dialog.
                new SaveImageTask().execute();
                break;
            // A new adapter is built on every tab click. The mode flag must match isBackgroundMode
            // so that picks are interpreted correctly.
            case R.id.layout_layout : //on clicking on Layout
                resetTabColors();
                isBackgroundMode = false;
                frameRecycler.setVisibility(View.VISIBLE);
                FrameAdapter mAdapter1 = new FrameAdapter(getApplicationContext(),
                        PhotoCollageActivity.this, selectedImages.size());
                mAdapter1.setBackgroundMode(false);
                frameRecycler.setAdapter(mAdapter1);
                frameIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                        R.color.black), PorterDuff.Mode.MULTIPLY);
                frameText.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.black));
                break;
            case R.id.layout_background :
                resetTabColors();
                isBackgroundMode = true;
                frameRecycler.setVisibility(View.VISIBLE);
                FrameAdapter mAdapter2 = new FrameAdapter(getApplicationContext(),
                        PhotoCollageActivity.this, selectedImages.size());
                mAdapter2.setBackgroundMode(true);
                frameRecycler.setAdapter(mAdapter2);
                backgroundIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                        R.color.black), PorterDuff.Mode.MULTIPLY);
                backgroundText.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.black));
                break;
            // A tap on the font panel itself only closes the justify buttons.
            case R.id.layout_font :
                justifyLayout.setVisibility(View.GONE);
                break;
            case R.id.layout_sticker :
                resetTabColors();
                // The sticker grid has three columns. Its adapter gets messageHandler and reports
                // picks through it rather than through a direct call.
                stickerRecycler.setLayoutManager(new GridLayoutManager(this, 3));
                stickerRecycler.setAdapter(new com.renrerio.app.
                        adapters.StickerAdapter(this, messageHandler));
                stickerShowLayout.setVisibility(View.VISIBLE);
                stickerRecycler.setVisibility(View.VISIBLE);
                stickerIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                        R.color.black), PorterDuff.Mode.MULTIPLY);
                stickerText.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.black));
                break;

            case R.id.iv_arrowBack:
                onBackPressed();
                break;
            case R.id.layout_space :
                resetTabColors();
                seekBarLayout.setVisibility(View.VISIBLE);
                spaceIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                        R.color.black), PorterDuff.Mode.MULTIPLY);
                spaceText.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.black));
                break;
            // Tapping the colour label switches the frame view into freehand drawing mode, and no
            // click here switches it back off.
            case R.id.color:
                frameView.setFreeHandDrawMode(true);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_collage);
        initViews();
    }

    /**
     * If the shared collageDone flag is set when this screen comes back, the activity finishes.
     * The flag is then cleared so that the next collage screen is not closed as well.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (MyApplication.collageDone) {
            finish();
            MyApplication.collageDone = false;
        }
    }

    /**
     * Runs in three steps: onPreExecute on the UI thread shows the dialog and captures the bitmap,
     * doInBackground writes the file, and onPostExecute opens the result. capture and savedPath
     * carry data from one step to the next.
     */
    @SuppressLint("StaticFieldLeak")
    class SaveImageTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        String savedPath;
        Bitmap capture;

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                Date d = new Date();
                // The path takes the form external storage / app name / app name + stamp +
                // ".jpeg". The stamp has the form yyyy-MM-dd_hh:mm:ss, so the name contains
                // colons, and two saves within the same second share a name.
                CharSequence stamp = DateFormat.format("yyyy-MM-dd_hh:mm:ss", d);

                savedPath = Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name)+ "/"
                        + getResources().getString(R.string.app_name) + stamp + ".jpeg";

                File imgFile = new File(savedPath);
                // Creates the app folder on first save, so that the stream below can open the
                // file.
                if (!new File(imgFile.getParent()).exists()) {
                    new File(imgFile.getParent()).mkdirs();
                }

                FileOutputStream fos = new FileOutputStream(imgFile);
                // Quality 100 gives the largest JPEG with the least compression loss.
                capture.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();

            } catch (Throwable e) {
                e.printStackTrace();
                // Nothing was saved, so no result screen opens.
                savedPath = null;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PhotoCollageActivity.this);
            progressDialog.setTitle("Save Image");
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            // The view is locked and captured here, on the UI thread that draws it; only the file
            // is written in the background.
            if (stickerView.getStickerCount() != 0) {
                stickerView.setLocked(true);
            }
            View v = stickerView;
            // The drawing cache exists only while enabled, so the bitmap is copied with
            // createBitmap before the cache is turned off again.
            v.setDrawingCacheEnabled(true);
            capture = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);
        }

        /**
         * The dialog is dismissed before the result screen is started, which opens only when the
         * file was saved.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            if (savedPath == null) {
                return;
            }
            // The final screen gets the saved file path plus the "BtnShow" and "Activity" extras.
            startActivity(new Intent(PhotoCollageActivity.this, FinalActivity.class).
                    putExtra("FinalImage", savedPath)
                    .putExtra("BtnShow", "yes")
                    .putExtra("Activity", "cancel"));
        }
    }
}
