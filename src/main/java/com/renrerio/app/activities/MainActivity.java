/*
 * Launcher screen that sends each of its three buttons to the photo picker or the collage list,
 * and starts the art download once the app may write to storage. onCreate asks for that
 * permission. If it is already held, the download starts at once; otherwise onPermissionResult
 * starts it when the user grants it. Both paths go through loadArt. The "Image" extra tells
 * SelectImageActivity whether to pick several photos for a collage ("multiple") or one photo to
 * edit ("single").
 */
package com.renrerio.app.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renrerio.app.MyApplication;
import com.renrerio.app.R;
import com.renrerio.app.singlephotoeditor.base.BaseActivity;
import com.renrerio.app.utils.AssetDownloader;

/**
 * The launcher: make a collage, edit one photo or open my collages. The art is fetched once
 * storage may be written.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_makeCollage).setOnClickListener(this);
        findViewById(R.id.btn_editPhoto).setOnClickListener(this);
        findViewById(R.id.btn_myCollage).setOnClickListener(this);
        if (checkOrRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loadArt();
        }
    }

    @Override
    public void onPermissionResult(boolean granted, String permission) {
        // A denial leaves the art unloaded until the launcher is created again and asks once more.
        if (granted) {
            loadArt();
        }
    }

    /** The lists last as long as the process, so a reopened launcher keeps the ones loaded. */
    private void loadArt() {
        // An empty shared background list is read as "nothing fetched yet in this process", so a
        // launcher opened again in the same process does not start a second AssetDownloader.
        if (MyApplication.backgroundFiles.isEmpty()) {
            new AssetDownloader(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_makeCollage:
                startActivity(new Intent(this, SelectImageActivity.class).putExtra("Image", "multiple"));
                break;
            case R.id.btn_editPhoto:
                startActivity(new Intent(this, SelectImageActivity.class).putExtra("Image", "single"));
                break;
            case R.id.btn_myCollage:
                startActivity(new Intent(this, MyCollageActivity.class));
                break;
        }
    }
}
