/*
 * A mutable point in template or screen coordinates, drawn as a filled dot of radius 8 px.
 * LayoutTemplateHelper builds each cell's outline from four of these.
 */
package com.renrerio.app.photoeditor;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A handle point of a frame; it is drawn as a small solid dot.
 */
public class ControlPoint {
    public float x;
    public float y;
    private Paint paint;

    public ControlPoint(float x, float y) {
        this.x = x;
        this.y = y;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(0xffff8800);
    }

    public void draw(Canvas canvas) {
        canvas.drawCircle(this.x, this.y, 8.0f, this.paint);
    }
}
