/*
 * Feeds a list of square sticker tiles and reports taps to OnStickerSelectedListener with the tile
 * index and the tab type. The tiles come either from the shared background files or from the file
 * list of the adapter's category. The last tile of a layout or background set also works as a
 * download button. Tapping it sets the matching MyApplication busy flag and starts a
 * PhotoSetDownloader. When the downloader sends message 100 to the Handler it was given, the busy
 * flag is cleared, the set is marked as fetched and the whole list rebinds. These flags are
 * process-wide statics, so a download started here is visible to every adapter instance.
 */
package com.renrerio.app.photoeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.renrerio.app.MyApplication;
import com.renrerio.app.R;
import com.renrerio.app.utils.PhotoSetDownloader;

import java.io.File;
import java.util.ArrayList;

public class FrameAdapter extends RecyclerView.Adapter {
    /**
     * Counted instead of imageFiles only when tabType is 4.
     */
    private ArrayList<String> assetNames = new ArrayList<>();
    public Context context;
    /**
     * In background mode this is the very MyApplication.backgroundFiles list, so files added to it
     * appear once the adapter is notified.
     */
    private ArrayList<File> imageFiles;
    private LayoutInflater inflater;
    private OnStickerSelectedListener listener;
    private boolean backgroundMode = false;
    private int tabType = 1;
    /**
     * Replaced each time a download starts. Every Handler keeps its own callback, so an earlier
     * download still reports to the handler it was given.
     */
    private Handler updateHandler;
    /**
     * Passed to MyApplication.getFileListByType whenever background mode is off.
     */
    private int category;

    public interface OnStickerSelectedListener {
        void onStickerSelected(int index, int tabType);
    }

    /**
     * The tile size is set once per inflated view, so recycled holders keep it without doing the
     * work again.
     */
    class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        StickerViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.img_sticker);
            DisplayMetrics displayMetrics = FrameAdapter.this.context.getResources().getDisplayMetrics();
            // The tile is square and both sides come from the screen height, e.g. 1920 px tall
            // gives 1920 / 10.5 = 182 px.
            this.imageView.getLayoutParams().width = (int) (((double) displayMetrics.heightPixels) / 10.5d);
            this.imageView.getLayoutParams().height = (int) (((double) displayMetrics.heightPixels) / 10.5d);
        }
    }

    public FrameAdapter(Context context, OnStickerSelectedListener onStickerSelectedListener, int category) {
        this.listener = onStickerSelectedListener;
        this.context = context;
        this.category = category;
    }

    @Override
    public int getItemCount() {
        // imageFiles stays null until setBackgroundMode runs, so that call must come before the
        // list is shown.
        return tabType != 4 ? imageFiles.size() : assetNames.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // The second argument is the view type, which is always 0 because getItemViewType is not
        // overridden; createStickerViewHolder does not use it.
        return createStickerViewHolder(viewGroup, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The cast holds because every holder comes from createStickerViewHolder.
        bindSticker((StickerViewHolder) holder, position);
    }

    /**
     * For the last tile, the folder of the file before it decides whether the set is a layout or a
     * background set.
     */
    public void bindSticker(final StickerViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The last tile of a layout or background set shows a loader while its download is running
        if (imageFiles.size() - 1 == position && new File(imageFiles.get(position - 1).getParent()).getName().contains("layout") && MyApplication.layoutsDownloading) {
            Glide.with(this.context).load(Integer.valueOf(R.drawable.download_loader)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.imageView);
        } else if (imageFiles.size() - 1 == position && new File(imageFiles.get(position - 1).getParent()).getName().equals("background") && MyApplication.backgroundsDownloading) {
            Glide.with(this.context).load(Integer.valueOf(R.drawable.download_loader)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.imageView);
        } else if (!new File(Environment.getExternalStorageDirectory().toString() + File.separator + "Android/data/"+context.getPackageName()+"" + File.separator + "download.png").equals(imageFiles.get(position))) {
            holder.imageView.setImageURI(Uri.fromFile(imageFiles.get(position)));
        } else {
            Glide.with(this.context).load(Integer.valueOf(R.drawable.iv_download)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.imageView);
        }
        // A new listener is set on every bind, so the position captured in it always matches the
        // current binding.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the call because startBackgroundDownload checks it.
                // Otherwise it would only show the "first download" toast. This branch needs a
                // background set of exactly six files and backgroundsDownloaded still false.
                if (imageFiles.size() - 1 == position && !MyApplication.backgroundsDownloaded && new File(imageFiles.get(position - 1).getParent()).getName().equals("background") && imageFiles.size()==6) {
                    MyApplication.backgroundsDownloading = true;
                    startBackgroundDownload(holder, position);
                } else if (imageFiles.size() - 1 == position && !MyApplication.layoutsDownloaded && new File(imageFiles.get(position - 1).getParent()).getName().contains("layout") && imageFiles.size() == 6) {
                    // Same ordering as the background branch: layoutsDownloading must be true before
                    // startLayoutDownload checks it.
                    MyApplication.layoutsDownloading = true;
                    startLayoutDownload(holder, position);
                } else if (listener != null) {
                    // Any tile that does not start a download reaches the listener. This includes
                    // the last tile once its set has been fetched or holds more than six files.
                    listener.onStickerSelected(position, tabType);
                }
            }
        });
    }

    /**
     * Runs only while layoutsDownloading is set. When the download finishes, the flags flip so the last
     * tile stops showing the loader and further clicks fall through to the listener.
     */
    private void startLayoutDownload(StickerViewHolder holder, int position) {
        if (MyApplication.layoutsDownloading) {
            // The loader replaces the tile straight away, without waiting for a rebind.
            Glide.with(this.context).load(Integer.valueOf(R.drawable.download_loader)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.imageView);
            Toast.makeText(this.context, "Please wait, Downloading for new images", Toast.LENGTH_SHORT).show();
            // Handler(Callback) binds to the current thread's looper. Because this runs from a
            // click, notifyDataSetChanged is called on the UI thread.
            this.updateHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    // 100 is sent once the download has finished
                    if (message.what == 100) {
                        MyApplication.layoutsDownloading = false;
                        MyApplication.layoutsDownloaded = true;
                        FrameAdapter.this.notifyDataSetChanged();
                    }
                    return false;
                }
            });
            // The name of the set's folder tells the downloader which set to fetch.
            new PhotoSetDownloader(this.context, new File(this.imageFiles.get(position - 1).getParent()).getName(), this.updateHandler);
            return;
        }
        Toast.makeText(this.context, "Please wait, First Download images then after download new images.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Works like startLayoutDownload but drives the backgroundsDownloading and
     * backgroundsDownloaded flags, so the two sets can download independently.
     */
    private void startBackgroundDownload(StickerViewHolder holder, int position) {
        if (MyApplication.backgroundsDownloading) {
            Glide.with(this.context).load(Integer.valueOf(R.drawable.download_loader)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.imageView);
            Toast.makeText(this.context, "Please wait, Downloading for new images", Toast.LENGTH_SHORT).show();
            this.updateHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    // 100 is sent once the download has finished
                    if (message.what == 100) {
                        MyApplication.backgroundsDownloading = false;
                        MyApplication.backgroundsDownloaded = true;
                        FrameAdapter.this.notifyDataSetChanged();
                    }
                    return false;
                }
            });
            new PhotoSetDownloader(this.context, new File(this.imageFiles.get(position - 1).getParent()).getName(), this.updateHandler);
            return;
        }
        Toast.makeText(this.context, "Please wait, First Download images then after download new images.", Toast.LENGTH_SHORT).show();
    }

    /**
     * This only swaps the data source. The caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setBackgroundMode(boolean backgroundMode) {
        this.backgroundMode = backgroundMode;
        // true takes the shared background files. false asks MyApplication for the list of this
        // adapter's category.
        this.imageFiles = backgroundMode ? MyApplication.backgroundFiles : MyApplication.getFileListByType(category);
    }

    public StickerViewHolder createStickerViewHolder(ViewGroup viewGroup, int i) {
        this.inflater = LayoutInflater.from(this.context);
        // Inflating with the parent and attachToRoot false gives the item the RecyclerView's
        // layout params without adding it to the parent; RecyclerView attaches it itself.
        return new StickerViewHolder(this.inflater.inflate(R.layout.item_sticker, viewGroup, false));
    }
}
