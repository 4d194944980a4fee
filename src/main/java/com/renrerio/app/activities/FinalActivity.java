/*
 * Shows a finished image whose file path arrives in the "FinalImage" extra and lets the user share
 * it, either to one named app or through the general chooser. The "BtnShow" extra shows or hides
 * the Done text. Together with the "Activity" extra, it also decides whether back asks before
 * leaving or opens the rate dialog. The back arrow goes through onBackPressed, so both exits
 * follow the same rule. Every share button passes a flag string to shareImage, and that string
 * picks the target package.
 */
package com.renrerio.app.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.admodule.ads.AdManager;
import com.renrerio.app.MyApplication;
import com.renrerio.app.R;

import java.io.File;

public class FinalActivity extends AppCompatActivity {
    ImageView backArrow, whatsappButton, facebookButton, messengerButton, instagramButton, googleButton, moreButton, finalImage;
    TextView doneText;

    // Share Image method
    public void shareImage(String flag){
        // Wraps the image file in a content URI from the FileProvider whose authority is the
        // package name plus ".fileprovider". Receiving apps read the image through that URI
        // instead of a raw path. The file must lie under a path that provider is set up to share,
        // or getUriForFile throws.
        Uri fileProvider = FileProvider.getUriForFile(this, getPackageName()+".fileprovider",
                new File( getIntent().getStringExtra("FinalImage")));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileProvider);
        // The store link is built from getPackageName(), so it follows the app's package id
        // without a hard-coded id.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey please check this awesome application \nhttps://play.google.com/store/apps/details?id=" + getPackageName());
        // The MIME type is always image/png, whatever the file's real format; the chooser matches
        // targets on this type.
        shareIntent.setType("image/png");
        // Each known flag pins the intent to one package, so the chooser offers only that app. The
        // empty string from the More button reaches default and leaves the intent open to every
        // app that accepts it.
        switch (flag){
            case "whatsapp":
                shareIntent.setPackage("com.whatsapp");
                break;
            case "facebook":
                shareIntent.setPackage("com.facebook.katana");
                break;
            // This label is compared with the exact string the messenger listener passes, so the
            // two must change together.
            case "messamger":
                shareIntent.setPackage("com.facebook.orca");
                break;
            case "instagram":
                shareIntent.setPackage("com.instagram.android");
                break;
            case "google":
                shareIntent.setPackage("com.google.android.apps.plus");
                break;
            default:
                break;
        }
        startActivity(Intent.createChooser(shareIntent, "Share with"));
    }

    /**
     * Both extras are compared by calling equals on the extra itself, so every caller must supply
     * BtnShow. When BtnShow is not "yes", && stops before reading Activity; MyCollageActivity
     * relies on this, since it sends only BtnShow "no". Only "yes" together with "cancel" asks
     * before finishing. SelectImageActivity sends "exit", so it gets the rate dialog.
     */
    @Override
    public void onBackPressed() {
        // Alert dalog View
        if (getIntent().getStringExtra("BtnShow").equals("yes") && getIntent().getStringExtra("Activity").equals("cancel")) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage("Are you sure you want to edit image?")
                    .setPositiveButton("Edit", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Edit only closes this screen and returns to whichever activity is
                            // under it.
                            finish();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .show();
        } else {
            // super.onBackPressed is never called from this method; whether the screen closes is
            // left to showRateDialog.
            MyApplication.showRateDialog(FinalActivity.this, 5);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);
        AdManager.showAd(1);
        backArrow = (ImageView) findViewById(R.id.iv_arrowBack);

        doneText = (TextView) findViewById(R.id.doneTxt);
        // Done appears for the "yes" flow that follows a fresh save, and stays hidden when a saved
        // collage is opened from the gallery.
        if (getIntent().getStringExtra("BtnShow").equals("yes")) {
            doneText.setVisibility(View.VISIBLE);
        } else {
            doneText.setVisibility(View.GONE);
        }

        whatsappButton = (ImageView) findViewById(R.id.whatsapp);
        facebookButton = (ImageView) findViewById(R.id.facebook);
        messengerButton = (ImageView) findViewById(R.id.messanger);
        instagramButton = (ImageView) findViewById(R.id.inastagram);
        googleButton = (ImageView) findViewById(R.id.google);
        moreButton = (ImageView) findViewById(R.id.more);
        finalImage = (ImageView) findViewById(R.id.finalImageview);
        // If the FinalImage extra is missing, new File throws; the catch leaves the preview empty
        // so the screen still opens.
        try {
            finalImage.setImageURI(Uri.fromFile(new File( getIntent().getStringExtra("FinalImage"))));
        } catch (Exception e) {
            e.printStackTrace();
        }

        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the flag before showRateDialog is the only thing that separates Done
                // from the plain back path, which calls the same dialog.
                MyApplication.collageDone = true;
                MyApplication.showRateDialog(FinalActivity.this, 5);
            }
        });

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending the arrow through onBackPressed keeps the confirm-or-rate rule in one
                // place.
                onBackPressed();
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share listeners differ only in the flag string they pass to shareImage.
                shareImage("whatsapp");
            }
        });

        // Facebook button click listener
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareImage("facebook");
            }
        });

        // Messanger button click listener
        messengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareImage("messamger");
            }
        });

        // Instagram button click listener
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareImage("instagram");
            }
        });

        // Google button click listener
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareImage("google");
            }
        });

        // Share button click listener
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareImage("");
            }
        });
    }
}
