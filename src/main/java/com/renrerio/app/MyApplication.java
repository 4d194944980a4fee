/*
 * Holds process-wide state in static fields: file lists for layout types 2 to 6, stickers and
 * backgrounds, album data, and flags for downloads. onCreate stores the application context and
 * starts crash reporting, a custom font and push notifications; showRateDialog either shows a rate
 * prompt or finishes the calling activity.
 */
package com.renrerio.app;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.renrerio.app.model.ImageInfo;
import com.renrerio.app.utils.NotificationOpenHandler;
import com.renrerio.app.utils.TypefaceUtils;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class MyApplication extends Application
{
  public static boolean collageDone;
  public static Context appContext;
  public static ArrayList<File> layout6Files;
  public static ArrayList<File> layout5Files;
  public static ArrayList<ImageInfo> albumImages;
  public static ArrayList<File> layout2Files;
  public static boolean backgroundsDownloading;
  public static HashMap<File, List<File>> folderImages;
  public static ArrayList<File> layout3Files;
  public static ArrayList<File> backgroundFiles;
  public static boolean layoutsDownloading;
  /**
   * Set to true by StickerAdapter when its download handler gets what 100; after that the sticker
   * download placeholder no longer starts a download.
   */
  public static boolean stickersDownloaded;
  public static boolean layoutsDownloaded;
  public static boolean backgroundsDownloaded;
  public static ArrayList<ImageInfo> albumFolders;
  public static boolean sdCardFound;
  public static ArrayList<File> stickerFiles;
  public static ArrayList<File> layout4Files;
  
  /**
   * Every list and the map are created once per process, so the lists for types 2 to 6 are never
   * null and their contents last as long as the process.
   */
  static
  {
    albumFolders = new ArrayList();
    albumImages = new ArrayList();
    folderImages = new HashMap();
    backgroundFiles = new ArrayList();
    stickerFiles = new ArrayList();
    layout2Files = new ArrayList();
    layout3Files = new ArrayList();
    layout4Files = new ArrayList();
    layout5Files = new ArrayList();
    layout6Files = new ArrayList();
  }
  
  /**
   * Only types 2 to 6 map to a list. Any other value yields null, so callers must check for it,
   * and the sticker and background lists are never returned here.
   */
  public static ArrayList<File> getFileListByType(int type)
  {
    switch (type)
    {
    case 2: 
      return layout2Files;
    case 3: 
      return layout3Files;
    case 4: 
      return layout4Files;
    case 5: 
      return layout5Files;
    case 6: 
      return layout6Files;
    default: 
      return null;
    }
  }
  
  // Shows the rate dialog with a chance of one in odds; otherwise just finishes the activity.
  public static void showRateDialog(final Activity activity, int odds)
  {
    // Odds must be positive, since nextInt throws for zero or less. With odds 1 the roll is 1 and
    // the dialog always shows; with odds 4, nextInt gives 0 to 3 and only a roll of 1 shows it.
    int roll = odds != 1 ? new Random().nextInt(odds) : odds;
    if (roll == 1)
    {
      final Dialog dialog = new Dialog(activity);
      // The no-title feature must be requested before setContentView.
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.dialog_rate);
      // A transparent window background leaves only the inflated layout visible.
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      TextView noThanksView = (TextView)dialog.findViewById(R.id.no_thanks);
      TextView rateUsView = (TextView)dialog.findViewById(R.id.rate_us);
      noThanksView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          dialog.cancel();
          activity.finish();
        }
      });
      // Unlike no thanks, rate us only closes the dialog and opens the store page; the activity is
      // left running.
      rateUsView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          dialog.cancel();
          String url = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(url));
          activity.startActivity(intent);
        }
      });
      dialog.show();
      return;
    }
    // Without the dialog the activity is finished at once, so every call either ends the activity
    // or shows the prompt.
    activity.finish();
  }
  
  public void onCreate()
  {
    super.onCreate();
    // The application context outlives activities, so holding it in a static field does not keep
    // any activity alive.
    appContext = getApplicationContext();
    Fabric.with(this, new Crashlytics());
    TypefaceUtils.loadFontFromAsset(getApplicationContext(), "SERIF", "proxima-nova-soft-semibold.otf");
    // Notifications that arrive while the app is in the foreground are not displayed.
    OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None).init();
    OneSignal.startInit(this).setNotificationOpenedHandler(new NotificationOpenHandler()).init();
  }
  
  public void onTerminate()
  {
    super.onTerminate();
    System.gc();
  }
}
