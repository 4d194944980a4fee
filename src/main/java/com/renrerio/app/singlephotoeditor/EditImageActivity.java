/*
 * Single-photo editor screen built around a PhotoEditorView. The tools list switches between
 * brush, eraser, text and emoji. The filter list is shown only while the filter tool is chosen.
 * The save button writes the edited image to a file. onCreate decodes the photo and creates the
 * PhotoEditor before the adapters are attached, so their callbacks always find it ready. Saving
 * needs permission to write to storage; if it is not held yet, onPermissionResult calls saveImage
 * again once the user grants it.
 */
package com.renrerio.app.singlephotoeditor;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.renrerio.app.R;
import com.renrerio.app.singlephotoeditor.base.BaseActivity;
import com.renrerio.app.singlephotoeditor.filters.FilterAdapter;
import com.renrerio.app.singlephotoeditor.filters.FilterListener;
import com.renrerio.app.singlephotoeditor.tools.ToolType;
import com.renrerio.app.singlephotoeditor.tools.ToolsAdapter;

import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.PhotoFilter;

import java.io.File;

/**
 * Edits the photo at "SingleBitmap" and saves it to "saveImage", or over "SingleBitmap" when no
 * "saveImage" is given. Only a save returns RESULT_OK.
 */
public class EditImageActivity extends BaseActivity implements ToolsAdapter.ToolListener, FilterListener {

    /**
     * Created once in onCreate and shared by every tool, the filter callback and saving.
     */
    private PhotoEditor photoEditor;
    private RecyclerView filterRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        setContentView(R.layout.activity_edit_image);

        PhotoEditorView photoEditorView = (PhotoEditorView) findViewById(R.id.photoEditorView);
        // decodeFile loads the image at full size and returns null if the path cannot be decoded,
        // in which case the view shows no photo.
        photoEditorView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("SingleBitmap")));
        photoEditor = new PhotoEditor(photoEditorView);

        RecyclerView toolsRecycler = (RecyclerView) findViewById(R.id.rvTools);
        toolsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        toolsRecycler.setAdapter(new ToolsAdapter(this));

        filterRecycler = (RecyclerView) findViewById(R.id.rvFilterView);
        filterRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        filterRecycler.setAdapter(new FilterAdapter(this));

        findViewById(R.id.txtSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });
        findViewById(R.id.txtClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onToolSelected(ToolType toolType) {
        // Visibility is set before the switch, so choosing any other tool hides the filter list.
        filterRecycler.setVisibility(toolType == ToolType.FILTER ? View.VISIBLE : View.GONE);
        switch (toolType) {
            case BRUSH:
                photoEditor.setBrushDrawingMode(true);
                break;
            case ERASER:
                photoEditor.brushEraser();
                break;
            case TEXT:
                // Declared final so that the dialog's Done callback can read the typed text later.
                final EditText textInput = new EditText(this);
                new AlertDialog.Builder(this).setTitle("Add Text").setView(textInput)
                        .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String text = textInput.getText().toString();
                                // Only empty input is skipped; text made of spaces is still added.
                                if (!text.isEmpty()) {
                                    photoEditor.addText(text, Color.WHITE);
                                }
                            }
                        })
                        .setNegativeButton("Cancel", null).show();
                break;
            case EMOJI:
                final String[] emojis = getResources().getStringArray(R.array.photo_editor_emoji);
                new AlertDialog.Builder(this).setTitle("Emoji")
                        .setItems(emojis, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index of the tapped row and matches the array given
                                // to setItems.
                                photoEditor.addEmoji(emojis[which]);
                            }
                        }).show();
                break;
            // Any other tool, the filter tool included, only changes the filter list's visibility.
            default:
                break;
        }
    }

    @Override
    public void onFilterSelected(PhotoFilter photoFilter) {
        photoEditor.setFilterEffect(photoFilter);
    }

    private void saveImage() {
        if (checkOrRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String path = getIntent().getStringExtra("saveImage");
            if (path == null) {
                path = getIntent().getStringExtra("SingleBitmap");
            }
            // Parent folders are created first so the editor can write into a folder that does not
            // exist yet.
            new File(path).getParentFile().mkdirs();
            // The progress stays visible until one of the two callbacks hides it.
            showProgress("Saving...");
            photoEditor.saveAsFile(path, new PhotoEditor.OnSaveListener() {
                @Override
                public void onSuccess(String imagePath) {
                    hideProgress();
                    // The result is set before finish so that the calling activity receives
                    // RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(Exception exception) {
                    hideProgress();
                    // The screen stays open with the edits intact, so the user can press save
                    // again.
                    showMessage("Failed to save Image");
                }
            });
        }
    }

    @Override
    public void onPermissionResult(boolean granted, String permission) {
        // On a denial nothing is saved; pressing save again asks for the permission again.
        if (granted) {
            saveImage();
        }
    }
}
