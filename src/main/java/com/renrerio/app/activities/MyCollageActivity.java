/*
 * Lists every file in the folder named after the app under primary external storage and shows them
 * in a three-column grid. When there are none, it shows a no-items layout. loadImages fills
 * imagePaths once from onCreate and only then attaches GalleryAdapter, which reads that outer list
 * for its count and for each cell. Tapping a cell opens FinalActivity for that path with BtnShow
 * "no", so that screen hides Done and its back button goes to the rate dialog.
 */
package com.renrerio.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.admodule.ads.AdManager;
import com.renrerio.app.R;

import java.io.File;
import java.util.ArrayList;

public class MyCollageActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    GalleryAdapter adapter;
    ArrayList<String> imagePaths;
    LinearLayout noItemLayout;
    ImageView backArrow;

    /**
     * Builds a new list on each call and adds every entry in the folder with no extension filter,
     * so non-image files also become cells. If the folder is missing or empty, no adapter is set
     * and only the no-items layout becomes visible.
     */
    public void loadImages() {
        imagePaths = new ArrayList<>();
        // Get the directory where images are stored
        File imagesFolder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
        if (imagesFolder.isDirectory()) {
            File[] imageFiles = imagesFolder.listFiles();

            // Add the image paths to the ArrayList
            for (int i = 0; i < imageFiles.length; i++) {
                imagePaths.add(imageFiles[i].getAbsolutePath());
            }
        }

        if (imagePaths.size() == 0) {
            noItemLayout.setVisibility(View.VISIBLE);
        } else {
            adapter = new GalleryAdapter(this);
            recyclerView.setAdapter(adapter);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collage);
        AdManager.showBanner((RelativeLayout) findViewById(R.id.layout_bannerAds));
        backArrow = (ImageView) findViewById(R.id.iv_arrowBack);
        noItemLayout = (LinearLayout) findViewById(R.id.noItemFound);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_mycollage);
        gridLayoutManager = new GridLayoutManager(MyCollageActivity.this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Runs last, because loadImages writes to both the recycler and the no-items layout looked
        // up above.
        loadImages();
    }

    /**
     * Holds no copy of the data: it reads MyCollageActivity.imagePaths directly, so it must be
     * created after loadImages has filled that list. Because the adapter type is raw,
     * onBindViewHolder must cast to ImageHolder.
     */
    public class GalleryAdapter extends RecyclerView.Adapter {
        /**
         * One field shared by every cell. Each posted runnable overwrites it and uses it at once;
         * all of this happens on the main thread, so the runs do not overlap.
         */
        ImageView imageView;
        Context context;

        //Constructor with the context
        public GalleryAdapter(Context context) {
            this.context = context;
        }

        //Returns the number of items to display. Simply the size of the imagePaths ArrayList
        @Override
        public int getItemCount() {
            return imagePaths.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return inflateHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindImage((ImageHolder) holder, position);
        }

        // Inflate the layout from XML and return the holder
        public ImageHolder inflateHolder(ViewGroup viewGroup, int i) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent, so the item root's layout params are not applied; the
            // cell's 120dp height is set on the image inside it.
            View v = inflater.inflate(R.layout.item_mycollageimage, null);
            return new ImageHolder(v);
        }

        //binds the data from the ArrayList to the ImageView that will be showed within a grid cell
        public void bindImage(ImageHolder holder, final int position) {
            // Handler() attaches to the looper of the calling thread, the main thread during
            // binding. The load therefore runs after onBindViewHolder returns, not inside it.
            Handler mainHandler = new Handler();
            final ImageHolder finalHolder = holder;
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    imageView = (ImageView) finalHolder.itemView.findViewById(R.id.gallery_image);
                    // DiskCacheStrategy.ALL keeps both the source data and the resized result on
                    // disk; centerCrop fills the cell and trims the overflow.
                    Glide.with(context)
                            .load(imagePaths.get(position))
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop())
                            .into(imageView);

                    // The path is looked up by the position captured at bind time. That stays
                    // correct because imagePaths is only rebuilt in loadImages, which runs from
                    // onCreate.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // No "Activity" extra is sent, and none is needed, because
                            // FinalActivity reads it only when BtnShow is "yes".
                            startActivity(new Intent(MyCollageActivity.this, FinalActivity.class)
                                    .putExtra("FinalImage", imagePaths.get(position)).putExtra("BtnShow","no"));
                        }
                    });
                }
            };
            mainHandler.post(myRunnable);
        }

        /**
         * A bare holder: each bind looks the image view up by id again.
         */
        public class ImageHolder extends RecyclerView.ViewHolder {
            public ImageHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
