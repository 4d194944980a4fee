// Stand-in for the sticker view library (com.xiaopo.flying.sticker), not served: own small code.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Content of getWidth() x getHeight() placed on the view by its matrix.
 */
public abstract class Sticker {
    private final Matrix matrix = new Matrix();

    public abstract int getWidth();

    public abstract int getHeight();

    protected abstract void drawContent(Canvas canvas);

    public Matrix getMatrix() {
        return this.matrix;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(this.matrix);
        drawContent(canvas);
        canvas.restore();
    }

    /**
     * The corners left-top, right-top, left-bottom, right-bottom in view coordinates, as x, y pairs.
     */
    public float[] getCorners() {
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        this.matrix.mapPoints(points);
        return points;
    }

    public float[] getCenter() {
        float[] point = {getWidth() / 2.0f, getHeight() / 2.0f};
        this.matrix.mapPoints(point);
        return point;
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        this.matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }

    public void flip() {
        this.matrix.preScale(-1, 1, getWidth() / 2.0f, getHeight() / 2.0f);
    }
}
