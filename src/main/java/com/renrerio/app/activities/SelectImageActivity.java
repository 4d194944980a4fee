/*
 * Lets the user pick photos from scanned folders, in one of two modes set by the "Image" extra.
 * The grid first shows folder entries (type 1) from MyApplication.albumFolders. It is refreshed
 * when the handler given to an AlbumScanTask receives message 100. Tapping a folder fills
 * MyApplication.albumImages with that folder's images (type 2) and swaps the grid to them; back
 * swaps it home again. In "single" mode an image tap opens EditImageActivity for result 100, then
 * FinalActivity on success. Otherwise picks collect in a horizontal strip of up to six, and the
 * select button copies them to a temp folder and opens PhotoCollageActivity.
 */
package com.renrerio.app.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.renrerio.app.MyApplication;
import com.renrerio.app.R;
import com.renrerio.app.model.ImageInfo;
import com.renrerio.app.singlephotoeditor.EditImageActivity;
import com.renrerio.app.utils.AlbumScanTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectImageActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The ordered picks for collage mode, shared by the strip adapter and the select button.
     * bindGallery caps the list at six but does not stop duplicates.
     */
    private ArrayList<ImageInfo> selectedImages = new ArrayList<>();
    AlbumAdapter albumAdapter;
    RecyclerView albumRecycler, selectedRecycler;
    RelativeLayout rootLayout;
    TextView totalText;
    /**
     * Created with the field, so it already exists when onCreate attaches it to the strip.
     */
    SelectedAdapter selectedAdapter = new SelectedAdapter();
    /**
     * externalPath is read once when the activity is constructed. savedImagePath is set on each
     * single-mode tap and read again in onActivityResult, so it must still hold that path when the
     * editor returns.
     */
    String externalPath = Environment.getExternalStorageDirectory().toString(), savedImagePath;
    ImageView closeButton, selectButton;
    Handler handler;

    // Find SdCard Path
    String findSdCardPath() {
        // Returns the first readable directory directly under /storage/, in listFiles order, whose
        // whole path differs from primary external storage, and sets MyApplication.sdCardFound.
        // Because the match is on the whole path, any other readable entry there qualifies. If
        // none does, or storage is not mounted, primary storage is returned.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File("/storage/");

            File[] paths = file.listFiles();
            for (File tmpFile : paths) {

                if (!tmpFile.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    if (tmpFile.isDirectory() && tmpFile.canRead()) {
                        MyApplication.sdCardFound=true;
                        return tmpFile.getAbsolutePath();
                    }
                }
            }
        }
        return Environment.getExternalStorageDirectory().toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than OK, for any request code, also closes this picker, so backing out of
        // the editor leaves the whole flow.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        switch (requestCode) {
            // 100 is the request code bindGallery uses for EditImageActivity; savedImagePath is
            // the path it gave the editor as "saveImage".
            case 100:
                // "exit" rather than "cancel" means FinalActivity's back opens the rate dialog
                // instead of asking to edit.
                startActivity(new Intent(this, FinalActivity.class)
                        .putExtra("FinalImage", savedImagePath).putExtra("BtnShow", "yes")
                        .putExtra("Activity", "exit"));
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves a folder's image list (albumImages non-empty) and returns to the
        // folder list. Only from the folder list does it close the screen.
        if (MyApplication.albumImages.size() != 0) {
            MyApplication.albumImages.clear();
            // A new adapter over albumFolders is needed because the current one holds the
            // image-level list.
            albumAdapter = new AlbumAdapter(SelectImageActivity.this, MyApplication.albumFolders);
            albumRecycler.setAdapter(albumAdapter);
            albumAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_closeImage:
                onBackPressed();
                break;
            case R.id.iv_selectImage:
                // Each pick becomes a new ImageInfo that carries only the source path, so other
                // fields set on the originals are not passed on.
                ArrayList<ImageInfo> images = new ArrayList<>();
                for (int i = 0; i < selectedImages.size(); i++) {
                    ImageInfo info = new ImageInfo();
                    info.setSourcePath(selectedImages.get(i).getFile().toString());
                    images.add(info);
                }
                // At least two picks are needed; bindGallery has already kept the count at six or
                // fewer.
                if (images.size() >= 2) {
                    final ProgressDialog progressDialog = new ProgressDialog(SelectImageActivity.this);
                    progressDialog.setMessage("Please Wait!");
                    progressDialog.show();
                    for (int i = 0; i < images.size(); i++) {
                        try {
                            // Temp names follow the index. Three picks become image0.png,
                            // image1.png and image2.png under .temp in primary storage, replacing
                            // older files with those names. The name always ends in .png, whatever
                            // the source format, because the bytes are copied unchanged.
                            File dst = new File(Environment.getExternalStorageDirectory().toString() + "/.temp/image" + i + ".png");
                            if (!new File(dst.getParent()).exists())
                                new File(dst.getParent()).mkdirs();

                            if (dst.exists())
                                dst.delete();
                            dst.createNewFile();
                            // Both channels are closed when the block ends, also when it throws.
                            try (FileChannel inChannel = new FileInputStream(new File(images.get(i).getSourcePath())).getChannel();
                                 FileChannel outChannel = new FileOutputStream(dst).getChannel()) {
                                // Copies inChannel.size() bytes from the source into the
                                // destination, starting at offset 0.
                                outChannel.transferFrom(inChannel, 0, inChannel.size());
                            }
                            // Records the temp copy on the same object that is sent on, next to
                            // its source path.
                            images.get(i).setCopiedPath(dst.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An image that could not be copied keeps the collage from opening.
                            progressDialog.dismiss();
                            return;
                        }
                    }
                    // The one-second delay starts only after every copy has finished. The dialog
                    // stays up through it and is dismissed just before the collage screen starts.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            // putSerializable writes the whole list into the extras, so ImageInfo
                            // must be Serializable for this to succeed.
                            bundle.putSerializable("SelectImageList", images);
                            progressDialog.dismiss();
                            startActivity(new Intent(SelectImageActivity.this, PhotoCollageActivity.class).putExtras(bundle));
                            finish();
                        }
                    }, 1000);
                } else {
                    Snackbar.make(rootLayout, "Please Select Minimum 2 Images.", Snackbar.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);

        rootLayout = (RelativeLayout) findViewById(R.id.rootView);
        totalText = (TextView) findViewById(R.id.tv_selectTotalImage);
        closeButton = (ImageView) findViewById(R.id.iv_closeImage);
        closeButton.setOnClickListener(this);
        selectButton = (ImageView) findViewById(R.id.iv_selectImage);
        selectButton.setOnClickListener(this);
        // Every caller must send "Image". In "single" mode a tap opens the editor instead of
        // building a selection, so the select button is hidden.
        if (getIntent().getStringExtra("Image").equals("single")) {
            selectButton.setVisibility(View.GONE);
        }

        albumRecycler = (RecyclerView) findViewById(R.id.recyclerview_album);
        albumRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter keeps the MyApplication.albumFolders list object itself, so entries added to
        // it show up on the next notifyDataSetChanged.
        albumAdapter = new AlbumAdapter(SelectImageActivity.this, MyApplication.albumFolders);
        albumRecycler.setAdapter(albumAdapter);

        selectedRecycler = (RecyclerView) findViewById(R.id.recyclerview_selectPhotos);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        selectedRecycler.setLayoutManager(layoutManager);
        selectedRecycler.setAdapter(selectedAdapter);

        /**
         * Album view asyncTask
         */
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only what 100 refreshes the grid. Returning false lets the Handler's own
                // handleMessage run as well, which does nothing in a plain Handler.
                if (msg.what == 100) {
                    albumAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });
        // The scan runs only when no folder list is cached in MyApplication.albumFolders, so
        // reopening reuses the earlier scan.
        if (MyApplication.albumFolders.size() <= 0) {
            // findSdCardPath runs on the main thread before the task starts; its result is the
            // root path the task receives.
            new AlbumScanTask(handler, this).execute(findSdCardPath());
        }
    }

    /**
     * One adapter class serves both levels. Items of type 1 show as folder tiles and all other
     * items as image tiles. A new instance is built each time the level changes, rather than
     * swapping the data in place.
     */
    public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        private ArrayList<ImageInfo> folders;
        /**
         * A running total over every folder bind. It is never reset, so it keeps growing as tiles
         * are rebound while scrolling; it is only logged.
         */
        int imageCount = 0;

        class FolderHolder extends RecyclerView.ViewHolder {
            RelativeLayout layout;
            TextView nameText, countText;
            ImageView coverImage;

            FolderHolder(View itemView) {
                super(itemView);
                layout = (RelativeLayout) itemView.findViewById(R.id.folder_layout);
                nameText = (TextView) itemView.findViewById(R.id.tv_folderName);
                countText = (TextView) itemView.findViewById(R.id.tv_folderTotal);
                coverImage = (ImageView) itemView.findViewById(R.id.folderImage);
            }
        }

        class GalleryHolder extends RecyclerView.ViewHolder {
            public ImageView image;

            GalleryHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.gallery_image);
            }
        }

        AlbumAdapter(Context context, ArrayList<ImageInfo> images) {
            this.context = context;
            this.folders = images;
        }

        @Override
        public int getItemCount() {
            return folders == null ? 0 : folders.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Any type other than 1 maps to 2, so values from here never reach the exception in
            // onCreateViewHolder.
            return folders.get(position).getType() == 1 ? 1 : 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 1:
                    View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folderimage, parent, false);
                    return new FolderHolder(layout);
                case 2:
                    View layout2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_galleryimage, parent, false);
                    return new GalleryHolder(layout2);
                default:
                    throw new RuntimeException("The type has to be ONE or TWO");
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            switch (holder.getItemViewType()) {
                case 1:
                    bindFolder((FolderHolder) holder, position);
                    break;
                case 2:
                    bindGallery((GalleryHolder) holder, position);
                    break;
                default:
                    break;
            }
        }

        @SuppressLint("SetTextI18n")
        private void bindFolder(FolderHolder holder, final int position) {
            // Counts only names ending in .png, .jpeg or .jpg, and the check is case-sensitive.
            // For example, a folder holding a.jpg, b.PNG and c.gif shows "(1)".
            // MyApplication.folderImages must have an entry keyed by this folder's File.
            int count = 0;
            for (final File file : MyApplication.folderImages.get(folders.get(position).getFile())) {
                if (file.getName().endsWith(".png") || file.getName().endsWith(".jpeg") || file.getName().endsWith(".jpg")) {
                    count++;
                    imageCount++;
                }
            }
            Log.e("Total Image", "" + imageCount);
            holder.countText.setText("(" + count + ")");
            holder.nameText.setText(folders.get(position).getFile().getName());
            if (folders.get(position).getFile().getName().equals("0")) {
                holder.nameText.setText("Others");
            }
            // The cover comes from the entry's thumbnail, not from the first image counted above.
            Glide.with(context).load(folders.get(position).getThumbnail())
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop())
                    .into(holder.coverImage);

            // Replaces albumImages with this folder's images, using the same extension filter, as
            // type 2. It then swaps in an adapter over that list, and back restores the folder
            // list.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // albumImages doubles as the "inside a folder" marker that onBackPressed
                    // checks. A folder with no matching images leaves it empty, so back from that
                    // empty view closes the screen instead of returning to the folders.
                    List<File> listImage = MyApplication.folderImages.get(folders.get(position).getFile());

                    MyApplication.albumImages.clear();
                    for (final File file : listImage) {
                        if (file.getName().endsWith(".png") || file.getName().endsWith(".jpeg") || file.getName().endsWith(".jpg")) {
                            ImageInfo image = new ImageInfo();
                            image.setFile(file);
                            image.setType(2);
                            MyApplication.albumImages.add(image);
                        }
                    }
                    albumRecycler.removeAllViews();
                    albumAdapter = new AlbumAdapter(SelectImageActivity.this, MyApplication.albumImages);
                    albumRecycler.setAdapter(albumAdapter);
                    // AlbumAdapter.this is the folder-level adapter that was just replaced in the
                    // recycler.
                    AlbumAdapter.this.notifyDataSetChanged();
                }
            });
        }

        /**
         * Loads the file straight into the tile. What a tap does depends on the "Image" extra,
         * read when the tap happens.
         */
        private void bindGallery(GalleryHolder holder, final int position) {
            // loadImage
            Glide.with(context).load(folders.get(position).getFile())
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop())
                    .into(holder.image);

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The file name holds the date as DateFormat writes it, e.g. 2026-12-16_04:07:45.
                    if (getIntent().getStringExtra("Image").equals("single")) {
                        Date date = new Date();
                        // hh is the hour on a 12-hour clock with no AM/PM marker, and the colons
                        // become part of the file name.
                        CharSequence stamp = DateFormat.format("yyyy-MM-dd_hh:mm:ss", date);
                        // Builds external storage, then the app-name folder, then the app name
                        // plus the stamp plus .jpeg. This is the folder MyCollageActivity lists,
                        // and the same string comes back in onActivityResult as FinalActivity's
                        // image.
                        savedImagePath = externalPath + "/" + getResources().getString(R.string.app_name)
                                + "/" + getResources().getString(R.string.app_name) + stamp + ".jpeg";

                        // The request code 100 here is the one onActivityResult acts on.
                        startActivityForResult(new Intent(SelectImageActivity.this, EditImageActivity.class)
                                        .putExtra("saveImage", savedImagePath)
                                        .putExtra("SingleBitmap", folders.get(position).getFile().toString()),
                                100);
                    } else {
                        int size = selectedImages.size();
                        // size < 6 lets the sixth pick in and refuses the seventh: with 5 picks a
                        // tap adds one, and with 6 it shows the snackbar. Picking the same image
                        // twice adds it twice.
                        if (size < 6) {
                            selectedImages.add(folders.get(position));
                            selectedAdapter.notifyDataSetChanged();
                            // Scrolls the strip so the newest pick is in view.
                            selectedRecycler.scrollToPosition(selectedImages.size() - 1);
                        } else {
                            Snackbar.make(rootLayout, "Please Select Maximum 6 Images.", Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows selectedImages in the strip and deletes from that same list, so each delete lowers the
     * count the select button checks.
     */
    class SelectedAdapter extends RecyclerView.Adapter {
        ImageView selectedImageView, deleteImageView;

        @Override
        public int getItemCount() {
            return selectedImages.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSelected((SelectedHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSelectedHolder(parent, viewType);
        }

        public class SelectedHolder extends RecyclerView.ViewHolder {
            public SelectedHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * The view fields are overwritten on each bind. The delete listener reads the holder's
         * position at tap time.
         */
        public void bindSelected(final SelectedHolder holder, final int position) {
            selectedImageView = (ImageView) holder.itemView.findViewById(R.id.selectImage);
            deleteImageView = (ImageView) holder.itemView.findViewById(R.id.delectImage);
            Glide.with(SelectImageActivity.this).load(selectedImages.get(position).getFile()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()).into(selectedImageView);
            deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removal uses the holder's current position; a row already removed has none
                    // (NO_POSITION), so a second quick tap removes nothing.
                    int current = holder.getAdapterPosition();
                    if (current != RecyclerView.NO_POSITION) {
                        // The list is changed before the notify calls, so the adapter's count
                        // already matches what it is told.
                        selectedImages.remove(current);
                        notifyItemRemoved(current);
                        // Rows after the removed one shift down by one; rebinding from current
                        // onward refreshes their images and positions.
                        notifyItemRangeChanged(current, selectedImages.size());
                    }
                }
            });
        }

        public SelectedHolder createSelectedHolder(ViewGroup parent, int viewType) {
            // With a null parent, the item root's own size attributes are dropped, and the strip's
            // LinearLayoutManager gives it wrap-content defaults.
            return new SelectedHolder(LayoutInflater.from(SelectImageActivity.this).inflate(R.layout.item_selectedimage, null));
        }
    }
}
