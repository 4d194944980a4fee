/*
 * A plain view that fills its background with whatever colour setColor receives; it keeps no
 * colour field of its own.
 */
package com.renrerio.app.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A swatch showing the colour it is given.
 */
public class ColorPickerView extends View {

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        setBackgroundColor(color);
    }
}
