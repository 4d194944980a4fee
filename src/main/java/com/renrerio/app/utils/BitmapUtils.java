/*
 * Decodes an image file scaled down by a power of two to save memory. The first decodeFile call
 * reads only the bounds, and the second decodes the pixels at the chosen inSampleSize.
 */
package com.renrerio.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    /**
     * Decodes the file at the largest power-of-two reduction that keeps both sides at least
     * reqWidth x reqHeight, e.g. 2000 x 2000 asked as 500 x 500 is read at a quarter.
     */
    public static Bitmap decodeSampledBitmap(Context context, String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Both halved sides must still reach the request. For example, a 1000 x 600 file asked as
        // 300 x 300: 500 x 300 passes, 250 x 150 fails, so inSampleSize is 2.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
