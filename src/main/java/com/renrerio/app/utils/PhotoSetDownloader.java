/*
 * Downloads the images of one remote photo set whose titles match a category into a per-category
 * folder on external storage, then loads that folder's files into a shared list on MyApplication.
 * Creating the object starts the work: loadPhotoSet checks the network and requests the set
 * listing, and PhotoSetResponseHandler filters the listed photos and starts one FileSaveHandler
 * for each match, counting it in photoCount. Each FileSaveHandler writes its file and increments
 * savedCount. When a request ends with the two counts equal, the folder is listed into the
 * category's list, a toast is shown and message 100 is sent to the caller's handler.
 */
package com.renrerio.app.utils;

import cz.msebera.android.httpclient.Header;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renrerio.app.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoSetDownloader {

    private Context context;
    /**
     * Receives a message with what set to 100 once every counted photo has been saved.
     */
    private Handler handler;
    private String photoSetUrl;
    private String category;
    /**
     * Number of downloads started for matching photos; savedCount is compared against it to detect
     * completion.
     */
    private int photoCount;
    /**
     * Number of files written successfully; a failed write or a photo whose retries run out never
     * adds to it.
     */
    private int savedCount;
    private String folderPath;
    /**
     * How often a failed photo is requested again before it is given up.
     */
    private int maxRetries = 3;

    public PhotoSetDownloader(Context context, String category, Handler handler) {
        photoCount = 0;
        savedCount = 0;
        photoSetUrl = System.getProperty("flickr.api", "https://api.flickr.com") + "/services/rest/?method=flickr.photosets.getPhotos&api_key=YOUR_FLICKR_API_KEY&photoset_id=72157697792387792&extras=description%2C+url_o&format=json&nojsoncallback=1";
        this.context = context;
        this.category = category;
        this.handler = handler;
        // Each category gets its own subfolder, e.g. category layout3 gives external
        // storage/Android/data/package name/layout3; both the saved files and the completion
        // listing use this path.
        folderPath = Environment.getExternalStorageDirectory().toString() + File.separator + "Android/data/" + context.getPackageName() + File.separator + this.category;
        // The listing request starts at once, so constructing the object is enough to begin
        // downloading.
        loadPhotoSet();

    }

    private void loadPhotoSet() {
        if (new NetworkChecker(context).isNetworkAvailable()) {
            AsyncHttpClient client = new AsyncHttpClient();
            // 60000 ms, one minute, applies to the listing request only; the image downloads use
            // new clients with their default timeouts.
            client.setTimeout(60 * 1000);
            client.get(photoSetUrl, new PhotoSetResponseHandler());
        } else {
            (new AlertDialog.Builder(context)).setMessage("Oops! No Network Found").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Retry runs the whole check again, so the dialog reappears for as long as no
                    // network is found; Cancel only closes it and nothing is loaded.
                    loadPhotoSet();
                }
            }).setNegativeButton("Cancel", null).create().show();
        }
    }

    /**
     * Writes one downloaded image to filePath. It keeps the url so a failed request can be issued
     * again with the same target, retries more times at most.
     */
    class FileSaveHandler extends AsyncHttpResponseHandler {

        private String filePath;
        private String url;
        private int retries;

        /**
         * retries is the number of further attempts left for this url; the first handler for each
         * photo gets maxRetries.
         */
        FileSaveHandler(String url, String filePath, int retries) {
            super();
            this.filePath = filePath;
            this.url = url;
            this.retries = retries;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            // If the write throws IOException, the method returns before savedCount is
            // incremented, so this photo never counts as saved.
            try (FileOutputStream fileOutput = new FileOutputStream(filePath)) {
                fileOutput.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            savedCount++;
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            // Retry the same download, up to maxRetries times
            if (retries > 0) {
                // Each retry builds a fresh handler with one fewer retry left. With maxRetries 3,
                // a photo is requested at most four times, and after that the failure is dropped
                // silently.
                new AsyncHttpClient().get(url, new FileSaveHandler(url, filePath, retries - 1));
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish runs after failed attempts too, so this check fires on whichever request
            // ends with savedCount equal to photoCount. If some photo is never saved, the lists
            // are not refreshed and no message is sent.
            if (photoCount == savedCount) {
                File destFolder = new File(folderPath);
                // Each known category replaces its shared list with the folder's current contents,
                // including files left from earlier runs. The layout categories are then sorted by
                // file name, while background and sticker keep the order listFiles returns.
                if (category.equals("background")) {
                    MyApplication.backgroundFiles.clear();
                    MyApplication.backgroundFiles.addAll(Arrays.asList(destFolder.listFiles()));
                } else if (category.equals("layout2")) {
                    MyApplication.layout2Files.clear();
                    MyApplication.layout2Files.addAll(Arrays.asList(destFolder.listFiles()));
                    Collections.sort(MyApplication.layout2Files, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });
                } else if (category.equals("layout3")) {
                    MyApplication.layout3Files.clear();
                    MyApplication.layout3Files.addAll(Arrays.asList(destFolder.listFiles()));
                    Collections.sort(MyApplication.layout3Files, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });
                } else if (category.equals("layout4")) {
                    MyApplication.layout4Files.clear();
                    MyApplication.layout4Files.addAll(Arrays.asList(destFolder.listFiles()));
                    Collections.sort(MyApplication.layout4Files, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });
                } else if (category.equals("layout5")) {
                    MyApplication.layout5Files.clear();
                    MyApplication.layout5Files.addAll(Arrays.asList(destFolder.listFiles()));
                    Collections.sort(MyApplication.layout5Files, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });
                } else if (category.equals("sticker")) {
                    MyApplication.stickerFiles.clear();
                    MyApplication.stickerFiles.addAll(Arrays.asList(destFolder.listFiles()));
                } else if (category.equals("layout6")) {
                    MyApplication.layout6Files.clear();
                    MyApplication.layout6Files.addAll(Arrays.asList(destFolder.listFiles()));
                    Collections.sort(MyApplication.layout6Files, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });
                }
                // The toast and message 100 are sent for any category, including one that matches
                // none of the branches above.
                Toast.makeText(context, "Enjoying App", Toast.LENGTH_SHORT).show();
                Message msg = new Message();
                msg.what = 100;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Both paths are resolved canonically, so titles containing .. or symbolic links are judged by
     * where they really point. The trailing separator stops a sibling folder such as background2
     * from passing for background. Any IOException counts as outside.
     */
    private boolean isInsideFolder(String filePath) {
        try {
            String base = new File(folderPath).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public class PhotoSetResponseHandler extends AsyncHttpResponseHandler {
        /**
         * A failed listing request is ignored: there is no retry, no dialog and no message to the
         * handler.
         */
        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes,
                              Throwable throwable) {
            // Do nothing
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {

            // The body is decoded with the platform default charset; an empty body does nothing.
            String response = new String(bytes);
            if (!response.equalsIgnoreCase("")) {

                // A photo without a title or url_o is passed over. Any other JSONException ends the
                // loop silently; downloads already started keep running and keep counting.
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONObject photoSetObj = obj.getJSONObject("photoset");
                    // Expected shape: an object photoset holding an array photo whose entries
                    // carry title and url_o.
                    JSONArray jsonArray = photoSetObj.getJSONArray("photo");
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(index);
                        if (!jsonObj.has("title") || !jsonObj.has("url_o")) {
                            continue;
                        }
                        String title = jsonObj.getString("title");
                        String[] titleParts = title.split("_");
                        String url = jsonObj.getString("url_o");
                        // Files are named after the full title, e.g. title layout_3_a is saved as
                        // folderPath/layout_3_a.png.
                        String filePath = folderPath + File.separator + jsonObj.getString("title") + ".png";
                        if (!isInsideFolder(filePath)) {
                            continue;
                        }

                        // Layout titles carry their number as a second part: layout_3_a splits
                        // into layout, 3 and a, and matches category layout3. Other titles match
                        // on their first part alone, so sticker_12 belongs to sticker.
                        if (titleParts[0].equals("layout")) {
                            if ((titleParts[0] + titleParts[1]).equals(category)) {
                                // The photo is counted before its request is issued, so photoCount
                                // already includes it when its handler finishes.
                                photoCount++;
                                new AsyncHttpClient().get(url,
                                        new FileSaveHandler(url,
                                                filePath, maxRetries));
                            }
                        } else {
                            if (titleParts[0].equals(category)) {
                                photoCount++;
                                new AsyncHttpClient().get(url, new FileSaveHandler(
                                        url, filePath, maxRetries));
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
    }
}
