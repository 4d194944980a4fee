// Stand-in for the sticker view library (com.xiaopo.flying.sticker), not served: own small code.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * An icon drawn on one corner of the selected sticker. Gravity: 0 left-top, 1 right-top,
 * 2 left-bottom, 3 right-bottom.
 */
public class BitmapStickerIcon {
    static final float RADIUS = 30.0f;
    private Drawable drawable;
    private int gravity;
    private StickerIconEvent iconEvent;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    StickerIconEvent getIconEvent() {
        return this.iconEvent;
    }

    /**
     * Where the icon sits on the sticker, as an x, y pair in view coordinates.
     */
    float[] getPosition(Sticker sticker) {
        float[] corners = sticker.getCorners();
        return new float[]{corners[2 * this.gravity], corners[2 * this.gravity + 1]};
    }

    void draw(Canvas canvas, Sticker sticker) {
        float[] p = getPosition(sticker);
        this.drawable.setBounds((int) (p[0] - RADIUS), (int) (p[1] - RADIUS), (int) (p[0] + RADIUS), (int) (p[1] + RADIUS));
        this.drawable.draw(canvas);
    }
}
