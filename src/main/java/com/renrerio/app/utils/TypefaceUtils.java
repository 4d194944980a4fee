/*
 * Loads a font from the app's assets and stores it, by reflection, into the static Typeface field
 * named by key, so code that reads that field afterwards gets the asset font.
 */
package com.renrerio.app.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class TypefaceUtils {

    public static void loadFontFromAsset(final Context context, final String key, final String assetPath) {
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
        setTypefaceField(key, typeface);
    }

    protected static void setTypefaceField(final String key, final Typeface typeface) {
        try {
            // The null target in set only works for a static field. A missing field or denied
            // access is printed and ignored, leaving the field unchanged.
            Field field = Typeface.class.getDeclaredField(key);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

}
