/*
 * Base activity with shared helpers: a single-permission request whose answer returns through an
 * overridable hook, a blocking spinner dialog, short messages and full screen. Request code 52
 * links checkOrRequestPermission to onRequestPermissionsResult.
 */
package com.renrerio.app.singlephotoeditor.base;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    /**
     * Empty by default. Subclasses override it to act on the answer to checkOrRequestPermission.
     */
    public void onPermissionResult(boolean granted, String permission) {

    }

    /**
     * Returns true at once when the permission is already held. Otherwise it starts the system
     * request and returns false, and the answer arrives later through onPermissionResult.
     */
    public boolean checkOrRequestPermission(String permission) {
        boolean granted = false;
        if(ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            granted=true;
        }
        if (!granted) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 52);

        }
        return granted;
    }

    /**
     * The dialog cannot be cancelled by the user, so only hideProgress removes it.
     */
    protected void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void showMessage(String message) {
        View rootView = findViewById(android.R.id.content);
        if (rootView != null) {
            Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must run before the content view is set, since window features can only be requested then.
     */
    public void setFullScreen(){
        //Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Remove notification bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 52:
                // an interrupted request delivers empty arrays
                if (grantResults.length > 0) {
                    // Only the first permission and result are passed on, matching the single
                    // permission checkOrRequestPermission asks for.
                    onPermissionResult(grantResults[0] == PackageManager.PERMISSION_GRANTED, permissions[0]);
                }
                break;
        }
    }
}
