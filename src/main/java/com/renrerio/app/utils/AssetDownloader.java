/*
 * Fetches the app's image assets once from a remote photoset listing into folders under the app's
 * external data directory, then loads them into MyApplication's shared file lists. The constructor
 * prepares the folder and a placeholder image and calls syncFiles. syncFiles downloads when the
 * complete marker is missing and loads the folders when it exists. PhotosetHandler maps each
 * listed photo to a category folder by its title and queues a FileDownloadHandler for each
 * accepted photo. The handlers share targetCount and downloadedCount, and once the two match, the
 * marker is made and syncFiles runs a second time to load the lists.
 */
package com.renrerio.app.utils;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.Toast;

import com.renrerio.app.MyApplication;
import com.renrerio.app.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetDownloader {

    private Activity activity;
    /**
     * Caps the photos taken for each layout folder and for backgrounds, and is the size limit for
     * adding the placeholder to those lists. Stickers use 11 instead, and filters have no cap.
     */
    private int maxPerCategory=5;
    /**
     * How often a failed file is requested again before it is given up.
     */
    private int maxRetries=3;
    /**
     * Completion threshold for downloads: one for each file queued from the photoset listing.
     */
    private int targetCount=0;
    /**
     * Raised only after a file's bytes are written. A file that fails every retry or cannot be
     * written is never counted, so the counts do not meet, the marker is not made, and the next
     * AssetDownloader downloads again.
     */
    private int downloadedCount=0;





    /**
     * Absolute path of the app's data folder on external storage. It ends in a separator so names
     * can be appended directly.
     */
    private String baseDir;
    /**
     * A PNG made from a bundled drawable and appended to short lists in syncFiles.
     */
    private File placeholderFile;
    /**
     * An empty folder made once every queued file is written. mkdir succeeds only once, so it
     * also lets just one finishing download load the lists.
     */
    private File completeMarker;

    public AssetDownloader(Activity activity) {
        this.activity=activity;
        // Built from the package name, so every folder used here sits under this app's own
        // Android/data entry.
        baseDir=Environment.getExternalStorageDirectory().toString()+File.separator+"Android/data/"+activity.getPackageName()+File.separator;
        if(!new File(baseDir).exists()){
            new File(baseDir).mkdirs();
        }

            Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.iv_download);
        placeholderFile=new File(baseDir + "download.png");
        completeMarker=new File(baseDir + "complete");
        // The PNG is written only when it is missing, and later constructions reuse the file. A
        // write failure is printed and construction carries on.
        if(!placeholderFile.exists()) {
            try (OutputStream fOut = new FileOutputStream(placeholderFile)) {
                bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

            // Runs last so that baseDir, placeholderFile and completeMarker are set. Field
            // initializers such as photosetUrl run before the constructor body even though they
            // appear further down.
            syncFiles();


    }

    private void syncFiles(){
        File backgroundFolder = new File(baseDir + "background");
        // Without the complete marker the assets count as never fetched, even when an interrupted
        // download left folders behind; only then does a download start.
        if(!completeMarker.exists()){
            if (new NetworkChecker(activity).isNetworkAvailable()) {
                AsyncHttpClient fileDownloader = new AsyncHttpClient();
                // The 60 second timeout applies only to this listing request; file downloads use
                // their client's default.
                fileDownloader.setTimeout(60000);
                fileDownloader.get(photosetUrl, new PhotosetHandler());
            }
            else {
                // Retry calls syncFiles again, which checks the network afresh. Cancel leaves the
                // assets unfetched until the next AssetDownloader.
                AlertDialog.Builder alertDialog=new AlertDialog.Builder(activity) .setMessage("Oops! No Network Found").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                       syncFiles();
                    }
                }).setNegativeButton("Cancel",null);
               alertDialog.create().show();

            }
        }
        else{
            // Each folder's files are appended to the matching MyApplication list; a folder the
            // photoset had no photos for is passed over. Every list except backgrounds and stickers is
            // then sorted by name.
            if(backgroundFolder.isDirectory()) MyApplication.backgroundFiles.addAll(Arrays.asList(backgroundFolder.listFiles()));

            File layout2Folder = new File(baseDir + "layout2");
            if(layout2Folder.isDirectory()) MyApplication.layout2Files.addAll(Arrays.asList(layout2Folder.listFiles()));
            // Name order uses String.compareTo, so layout_2_10 sorts before layout_2_9.
            Collections.sort(MyApplication.layout2Files, new Comparator<File>()
            {
                @Override
                public int compare(File o1, File o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });

            File layout3Folder = new File(baseDir + "layout3");
            if(layout3Folder.isDirectory()) MyApplication.layout3Files.addAll(Arrays.asList(layout3Folder.listFiles()));
            Collections.sort(MyApplication.layout3Files, new Comparator<File>()
            {
                @Override
                public int compare(File o1, File o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });

            File layout4Folder = new File(baseDir + "layout4");
            if(layout4Folder.isDirectory()) MyApplication.layout4Files.addAll(Arrays.asList(layout4Folder.listFiles()));
            Collections.sort(MyApplication.layout4Files, new Comparator<File>()
            {
                @Override
                public int compare(File o1, File o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });

            File layout5Folder = new File(baseDir + "layout5");
            if(layout5Folder.isDirectory()) MyApplication.layout5Files.addAll(Arrays.asList(layout5Folder.listFiles()));
            Collections.sort(MyApplication.layout5Files, new Comparator<File>()
            {
                @Override
                public int compare(File o1, File o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });

            File layout6Folder = new File(baseDir + "layout6");
            if(layout6Folder.isDirectory()) MyApplication.layout6Files.addAll(Arrays.asList(layout6Folder.listFiles()));
            Collections.sort(MyApplication.layout6Files, new Comparator<File>()
            {
                @Override
                public int compare(File o1, File o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });

            File stickerFolder = new File(baseDir + "sticker");
            if(stickerFolder.isDirectory()) MyApplication.stickerFiles.addAll(Arrays.asList(stickerFolder.listFiles()));

            // The placeholder is appended when a list holds at most maxPerCategory files. For
            // example, 3 backgrounds give 3 ≤ 5, so the placeholder becomes the fourth entry; the
            // same happens with exactly 5.
            if(MyApplication.backgroundFiles.size()<=maxPerCategory){
                MyApplication.backgroundFiles.add(placeholderFile);
            }
            // Stickers use 11, the same number that caps stickers in PhotosetHandler.
            if(MyApplication.stickerFiles.size()<=11){
                MyApplication.stickerFiles.add(placeholderFile);
            }
            if(MyApplication.layout2Files.size()<=maxPerCategory){
                MyApplication.layout2Files.add(placeholderFile);
            }
            if(MyApplication.layout3Files.size()<=maxPerCategory){
                MyApplication.layout3Files.add(placeholderFile);
            }
            if(MyApplication.layout4Files.size()<=maxPerCategory){
                MyApplication.layout4Files.add(placeholderFile);
            }
            if(MyApplication.layout5Files.size()<=maxPerCategory){
                MyApplication.layout5Files.add(placeholderFile);
            }
            if(MyApplication.layout6Files.size()<=maxPerCategory){
                MyApplication.layout6Files.add(placeholderFile);
            }

        }
    }
    /**
     * Requests the photoset listing as plain JSON, with each photo's original-size URL (url_o) and
     * description. The host can be overridden with the flickr.api system property.
     */
    private String photosetUrl=System.getProperty("flickr.api", "https://api.flickr.com")+"/services/rest/?method=flickr.photosets.getPhotos&api_key=YOUR_FLICKR_API_KEY&photoset_id=YOUR_PHOTOSET_ID&extras=description%2C+url_o&format=json&nojsoncallback=1";


    /**
     * Photos accepted so far in each category. They are shared by every listing this instance
     * handles and never reset, so the caps hold across all of them.
     */
    private int backgroundCount=0;
    private int layout2Count=0;
    private int layout3Count=0;
    private int layout4Count=0;
    private int layout5Count=0;
    private int layout6Count=0;
    private int stickerCount=0;

    /**
     * Compares canonical paths, which resolve .. segments and links, against the base plus a
     * separator. A title whose ../ segments climb above baseDir is refused, and an IOException
     * also counts as outside.
     */
    private boolean isInsideBaseDir(File file) {
        try {
            String base = new File(baseDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Creates the category folder first, since the FileOutputStream opened in onSuccess does not
     * create missing folders.
     */
    private void downloadImage(File file, String url) {
        if(!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }
        AsyncHttpClient fileDownloader = new AsyncHttpClient();
        fileDownloader.get(url,new FileDownloadHandler(url,file.toString(),maxRetries));
    }

    /**
     * Handles one file request. retries counts the reissues still allowed, so maxRetries of 3
     * permits up to four requests in all.
     */
    class FileDownloadHandler extends AsyncHttpResponseHandler {
        private String destination;
        private String sourceUrl;
        private int retries;

        FileDownloadHandler(String sourceUrl, String destination, int retries){
            this.destination=destination;
            this.sourceUrl=sourceUrl;
            this.retries=retries;
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // When the count of written files reaches targetCount, the complete marker is made, a
            // toast shows and syncFiles runs again to load the new files.
            if(targetCount==downloadedCount&&completeMarker.mkdir()){
                Toast.makeText(activity,"Enjoying App",Toast.LENGTH_SHORT).show();
                syncFiles();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
            // The whole body is written at once. An IOException returns before the count is
            // raised, and the file is not requested again.
            try (OutputStream stream = new FileOutputStream(destination)) {
                stream.write(binaryData);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            downloadedCount++;

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A failed request is reissued for the same URL and destination with a fresh handler,
            // up to maxRetries times; then the file is given up.
            if(retries>0){
                AsyncHttpClient fileDownloader = new AsyncHttpClient();
                fileDownloader.get(sourceUrl, new FileDownloadHandler(sourceUrl,destination,retries-1));
            }

        }
    }
    /**
     * Reads the photoset listing and queues one download for each accepted photo.
     */
    public class PhotosetHandler extends AsyncHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String res = new String(responseBody);
            // The body is decoded with the platform default charset, and an empty body is ignored.
            if(!res.equalsIgnoreCase("")){
                // A JSONException from any entry ends the loop quietly, and downloads queued
                // before it still run.
                try {
                    JSONObject jsonRes = new JSONObject(res);
                    JSONObject photoset = jsonRes.getJSONObject("photoset");
                    JSONArray photosArray = photoset.getJSONArray("photo");
                    for(int x=0;x<photosArray.length();x++){
                        JSONObject photoObject=photosArray.getJSONObject(x);
                        // An entry without a title or url_o is passed over.
                        if(!photoObject.has("title")||!photoObject.has("url_o")) continue;
                        // The title is split on underscores and its first part names the category.
                        // For example, layout_3_a gives layout, then 3 picks the layout3 folder;
                        // the full title plus .png is the file name.
                        String name[]=photoObject.getString("title").split("_");
                        String url=photoObject.getString("url_o");
                        File file=null;
                        boolean accepted=false;
                        if(name[0].equals("layout")){
                            if(name[1].equals("2")&&layout2Count<maxPerCategory){
                                file=new File(baseDir + "layout2");
                                accepted=true;
                                layout2Count++;
                            }else if(name[1].equals("3")&&layout3Count<maxPerCategory){
                                file=new File(baseDir + "layout3");
                                accepted=true;
                                layout3Count++;
                            }else if(name[1].equals("4")&&layout4Count<maxPerCategory){
                                file=new File(baseDir + "layout4");
                                accepted=true;
                                layout4Count++;
                            }else if(name[1].equals("5")&&layout5Count<maxPerCategory){
                                file=new File(baseDir + "layout5");
                                accepted=true;
                                layout5Count++;
                            }else if(name[1].equals("6")&&layout6Count<maxPerCategory){
                                file=new File(baseDir + "layout6");
                                accepted=true;
                                layout6Count++;
                            }
                            // When no layout folder matched or it was full, file is still null
                            // here and accepted stays false, so the path built from it is never
                            // used.
                            file=new File(file+File.separator+photoObject.getString("title")+".png");
                        }else if(name[0].equals("filter")){
                            file=new File(baseDir + name[0]+File.separator+photoObject.getString("title")+".png");
                            accepted=true;
                        }else if(name[0].equals("background")&&backgroundCount<maxPerCategory){
                            file=new File(baseDir + name[0]+File.separator+photoObject.getString("title")+".png");
                            accepted=true;
                            backgroundCount++;
                        }else if(name[0].equals("sticker")&&stickerCount<11){
                            file=new File(baseDir + name[0]+File.separator+photoObject.getString("title")+".png");
                            accepted=true;
                            stickerCount++;
                        }
                        // A photo is downloaded only if its title matched a category with room
                        // left (accepted) and it resolves inside baseDir. Each one queued raises
                        // targetCount.
                        if(accepted && isInsideBaseDir(file)) {
                            targetCount++;
                            downloadImage(file, url);
                        }

                    }

                } catch (JSONException e) {
                }


            }
        }
    }
}
