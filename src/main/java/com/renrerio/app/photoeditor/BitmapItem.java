/*
 * Holds one bitmap with a centre point and a uniform scale, and draws it so that the bitmap's
 * middle sits on that centre. TouchController drags and pinches an item only through setPosition
 * and the centre and scale getters. FrameView passes its RoundedFrame cells to that controller, so
 * those cells are BitmapItems too.
 */
package com.renrerio.app.photoeditor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A bitmap drawn scaled about its centre point.
 */
public class BitmapItem {
    protected float centerX;
    protected float centerY;
    /**
     * Starts at 1 so that an item drawn before any setPosition appears at its natural size. Its
     * centre is still (0,0) at that point.
     */
    protected float scale = 1.0f;
    private Bitmap bitmap;
    private String imagePath;
    private Paint paint;

    public BitmapItem(Bitmap bitmap, Resources resources) {
        this.bitmap = bitmap;
        // FILTER_BITMAP_FLAG smooths the bitmap whenever the scale is not 1.
        this.paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    public void draw(Canvas canvas) {
        // save and restore keep the translate and scale from affecting whatever the canvas draws
        // next.
        canvas.save();
        canvas.translate(this.centerX, this.centerY);
        canvas.scale(this.scale, this.scale);
        // Because translate comes before scale, scaling happens about the centre. For example, a
        // 200 x 100 bitmap at centre (500, 300) with scale 2 covers x 300 to 700 and y 200 to 400.
        canvas.drawBitmap(this.bitmap, -this.bitmap.getWidth() / 2.0f, -this.bitmap.getHeight() / 2.0f, this.paint);
        canvas.restore();
    }

    /**
     * Moves the bitmap's centre to (centerX, centerY) and draws it at the given scale.
     */
    public void setPosition(float centerX, float centerY, float scale) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.scale = scale;
    }

    /**
     * The very bitmap given to the constructor, unscaled.
     */
    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public float getCenterX() {
        return this.centerX;
    }

    public float getCenterY() {
        return this.centerY;
    }

    public float getScale() {
        return this.scale;
    }
}
