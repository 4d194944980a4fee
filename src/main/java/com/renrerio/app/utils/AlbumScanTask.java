/*
 * Scans storage on a worker thread for folders that hold png, jpg or jpeg files and records them
 * in the shared MyApplication.albumFolders list and folderImages map. onPreExecute clears both
 * collections and shows a blocking progress dialog. doInBackground then walks the given root
 * through scanDirectories and the recursive scanFolder. onPostExecute adds the external storage
 * root's own images, sorts the albums by name, dismisses the dialog and sends message 100. Each
 * album is an ImageInfo of type 1 whose file is the folder used as the map key and whose thumbnail
 * is the path of that folder's newest image.
 */
package com.renrerio.app.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.renrerio.app.MyApplication;
import com.renrerio.app.model.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fills MyApplication.albumFolders with one ImageInfo per folder that holds images, and
 * folderImages with each folder's images newest first, then sends message 100 to the handler.
 */
public class AlbumScanTask extends AsyncTask<String, Void, String> {

    /**
     * Created in onPreExecute and dismissed in onScanFinished, so the task has to run through
     * execute for onScanFinished to find it set.
     */
    private ProgressDialog progressDialog;
    /**
     * Receives message 100 only after the scan, the extra root album and the name sort have all
     * finished without an exception.
     */
    private Handler handler;
    /**
     * Used only as the context of the progress dialog.
     */
    private Activity activity;

    public AlbumScanTask(Handler handler, Activity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    /**
     * The match is case-sensitive, so "a.PNG" or "b.webp" do not count as images.
     */
    private boolean isImageFile(File f) {
        return (f.getName().endsWith(".png") || f.getName().endsWith(".jpeg") || f.getName().endsWith(".jpg"));
    }

    /**
     * Walks the visible folders under dir, skipping names that start with ".", "Android" or
     * "com.". A subfolder holding an image becomes its own album and is scanned recursively. The
     * first direct image makes f an album once, and the walk of f goes on to the entries listed
     * after it. A folder that can't be listed (null) is passed over.
     */
    private void scanFolder(String dir) {
        // listFiles also returns null when dir names a file rather than a folder, so such a root
        // scans nothing.
        File[] dirs = new File(dir).listFiles();
        for (File f : dirs == null ? new File[0] : dirs) {
            // The name filters apply to f, a child of dir, and again to sub. Images lying directly
            // in dir itself are never looked at here, which is why the root's own images get
            // separate passes in scanDirectories and onScanFinished.
            if (f.isDirectory() && !f.getName().startsWith(".") && !f.getName().startsWith("Android") && !f.getName().startsWith("com.")) {
                File[] files = f.listFiles();
                for (File sub : files == null ? new File[0] : files) {

                    // First branch: sub is a visible subfolder of f. Its entries are searched for
                    // a first visible image name before anything is collected.
                    if (sub.isDirectory() && !sub.getName().startsWith(".") && !sub.getName().startsWith("Android") && !sub.getName().startsWith("com.")) {
                        File[] imgFiles = sub.listFiles();
                        for (File img : imgFiles == null ? new File[0] : imgFiles) {
                            // On the first visible image, every visible image of sub is gathered
                            // at once. The break below then leaves the loop, so sub yields one
                            // album, not one per image.
                            if (!img.getName().startsWith(".") && isImageFile(img)) {
                                List<File> fileList = new ArrayList<>();
                                // imgFiles is not null here, since the loop above has just
                                // returned one of its elements.
                                for (File imgFile : imgFiles) {
                                    if (!(imgFile.isDirectory() || imgFile.getName().startsWith(".") || !isImageFile(imgFile))) {
                                        fileList.add(imgFile);
                                    }
                                }
                                // Sorted newest first by lastModified, so index 0, used as the
                                // thumbnail, is the most recent image.
                                Collections.sort(fileList, new Comparator<File>() {
                                    @Override
                                    public int compare(File lhs, File rhs) {
                                        return Long.valueOf(rhs.lastModified()).compareTo(
                                                lhs.lastModified());
                                    }
                                });
                                ImageInfo info = new ImageInfo();
                                // Every album this task creates is given type 1.
                                info.setType(1);
                                info.setFile(sub);
                                info.setThumbnail(fileList.get(0).toString());
                                MyApplication.albumFolders.add(info);
                                // The map key is the folder File sub, the same object stored in
                                // the album's ImageInfo.
                                MyApplication.folderImages.put(sub, fileList);
                                // sub becomes the new root, so its own subfolders are turned into
                                // albums as well.
                                scanFolder(sub.toString());
                                // Without this break, each further image in sub would add sub
                                // again and rescan it.
                                break;
                            }
                        }
                    } else if (!MyApplication.folderImages.containsKey(f) && !sub.getName().startsWith(".") && isImageFile(sub)) {
                        List<File> fileList = new ArrayList<>();
                        // files is the listing of f, so this gathers f's own images and skips its
                        // subfolders and hidden names.
                        for (File imgFile : files) {
                            if (!(imgFile.isDirectory() || imgFile.getName().startsWith(".") || !isImageFile(imgFile))) {
                                fileList.add(imgFile);
                            }
                        }
                        Collections.sort(fileList, new Comparator<File>() {
                            @Override
                            public int compare(File lhs, File rhs) {
                                return Long.valueOf(rhs.lastModified()).compareTo(
                                        lhs.lastModified());
                            }
                        });
                        ImageInfo info = new ImageInfo();
                        info.setType(1);
                        // Here the album is f, the folder that directly holds these images, not
                        // sub.
                        info.setFile(f);
                        info.setThumbnail(fileList.get(0).toString());
                        MyApplication.albumFolders.add(info);
                        MyApplication.folderImages.put(f, fileList);
                    }
                }
            }
        }
    }

    /**
     * params[0] is the root folder to scan. The extra pass over the root's own images runs only
     * while MyApplication.sdCardFound is true, and it also scans the external storage root.
     */
    protected String scanDirectories(String... params) {
        // Any exception is printed and the albums gathered so far are kept. This includes an
        // out-of-bounds index when params is empty, or when params[0] has fewer than three
        // "/"-separated parts. For example, "/sdcard".split("/") is ["", "sdcard"].
        try {
            // scanFolder only visits the root's children, so the root's own images are handled by
            // the pass below.
            scanFolder(params[0]);
            if (MyApplication.sdCardFound) {
                File dir = new File(params[0]);
                File[] files = dir.listFiles();
                List<File> fileList = new ArrayList<>();
                for (File imgFile : files == null ? new File[0] : files) {
                    // Unlike scanFolder, this filter keeps hidden files whose names end in an
                    // image extension.
                    if (!(imgFile.isDirectory() || !isImageFile(imgFile))) {
                        fileList.add(imgFile);
                    }
                }
                // With no images at the root, no album is added and sdCardFound stays true, so the
                // next scan tries this pass again.
                if (fileList.size() != 0) {
                    Collections.sort(fileList, new Comparator<File>() {
                        @Override
                        public int compare(File lhs, File rhs) {
                            return Long.valueOf(rhs.lastModified()).compareTo(
                                    lhs.lastModified());
                        }
                    });
                    // For example, "/storage/emulated/0".split("/") is ["", "storage", "emulated",
                    // "0"], so index 2 is "emulated" and the key becomes "/storage/External/0".
                    File externalFolder = new File(params[0].replace(params[0].split("/")[2], "External"));
                    ImageInfo info = new ImageInfo();
                    info.setFile(externalFolder);
                    info.setType(1);
                    info.setThumbnail(fileList.get(0).toString());
                    List<File> tempList = Arrays.asList(files);
                    Collections.sort(tempList, new Comparator<File>() {
                        @Override
                        public int compare(File lhs, File rhs) {
                            return Long.valueOf(rhs.lastModified()).compareTo(
                                    lhs.lastModified());
                        }
                    });
                    MyApplication.albumFolders.add(info);
                    // The value is the sorted list of images only, not the full root listing.
                    MyApplication.folderImages.put(externalFolder, fileList);
                    // Clearing the flag stops this root album from being added again by later
                    // scans in this process.
                    MyApplication.sdCardFound = false;
                }
                // This runs whenever sdCardFound was true on entry, whether or not root images
                // were found.
                scanFolder(Environment.getExternalStorageDirectory().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every path returns null, and onPostExecute passes that value to onScanFinished.
        return null;
    }

    /**
     * Runs on a worker thread, while onPostExecute runs on the UI thread.
     */
    @Override
    protected String doInBackground(String... params) {
        return scanDirectories(params);
    }

    @Override
    protected void onPostExecute(String result) {
        onScanFinished(result);
    }

    /**
     * Adds the external storage root's own images as one album, sorts all albums by name, then
     * notifies the handler.
     */
    protected void onScanFinished(String result) {
        try {
            // When reached through onPostExecute, this listing and the sorts below run on the UI
            // thread.
            File dir = new File(Environment.getExternalStorageDirectory().toString());
            File[] imgFiles = dir.listFiles();
            List<File> fileList = new ArrayList<>();
            // A root that can't be listed (null) adds no album, and the scan still ends below.
            for (File imgFile : imgFiles == null ? new File[0] : imgFiles) {
                // As in scanDirectories, hidden files with an image extension are kept here.
                if (!(imgFile.isDirectory() || !isImageFile(imgFile))) {
                    fileList.add(imgFile);
                }
            }
            if (fileList.size() != 0) {
                Collections.sort(fileList, new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        return Long.valueOf(rhs.lastModified()).compareTo(
                                lhs.lastModified());
                    }
                });
                // For example, "/storage/emulated/0" becomes "/storage/emulated/Internal". replace
                // changes every "0" in the path.
                File internalFolder = new File(Environment.getExternalStorageDirectory().toString().replace("0", "Internal"));
                ImageInfo info = new ImageInfo();
                info.setFile(internalFolder);
                info.setType(1);
                info.setThumbnail(fileList.get(0).toString());
                List<File> tempList = Arrays.asList(imgFiles);
                Collections.sort(tempList, new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        return Long.valueOf(rhs.lastModified()).compareTo(
                                lhs.lastModified());
                    }
                });
                // This album is appended after the scanned ones. The sort below then puts it in
                // name order with the rest.
                MyApplication.albumFolders.add(info);
                MyApplication.folderImages.put(internalFolder, fileList);
            }
            // Albums are ordered by folder name ignoring case, so "Camera" sorts before
            // "download".
            Collections.sort(MyApplication.albumFolders, new Comparator<ImageInfo>() {
                @Override
                public int compare(ImageInfo o1, ImageInfo o2) {
                    // getFile is set on every album this task adds, and onPreExecute clears the
                    // list first, so each name comes from a folder File.
                    return (o1.getFile().getName().toLowerCase()).compareTo(o2.getFile().getName().toLowerCase());
                }
            });
            // The dialog is dismissed before the message is queued, so the handler runs with the
            // dialog already gone.
            progressDialog.dismiss();
            // Message 100 is sent only if nothing above threw. Otherwise the exception is only
            // printed and the handler hears nothing.
            Message msg = new Message();
            msg.what = 100;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        // The shared collections are cleared on the UI thread before each scan, so results from an
        // earlier scan do not mix in.
        MyApplication.albumFolders.clear();
        MyApplication.folderImages.clear();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please Wait!");
        // The back key can't close the dialog. It goes away only through the dismiss in
        // onScanFinished.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
