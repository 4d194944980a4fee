/*
 * Draws a bitmap clipped to a rounded rectangle whose edges come from four control points, and
 * shows a blue outline with those points when selected. setPolygon must run first: it takes the
 * points and builds the bounds, the clip path and the stroke paint, and nearly every other method
 * reads those. Edits pass between the points and the bounds. recalculate pulls the bounds from the
 * points and re-centres each point on its edge, while setInset and setCornerRadius change the
 * bounds or the radius and rebuild the path.
 */
package com.renrerio.app.photoeditor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.List;

public class RoundedFrame extends BitmapItem {
    public ControlPoint bottomHandle;
    private float cornerRadius;
    public RectF bounds;
    private Path clipPath;
    public ControlPoint leftHandle;
    private String label;
    public ControlPoint rightHandle;
    private boolean selected;
    private float scaleX;
    private float scaleY;
    private int inset;
    private Paint strokePaint;
    public ControlPoint topHandle;

    public RoundedFrame(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
        this.cornerRadius = 0.0f;
        this.selected = false;
    }

    private void drawHandles(Canvas canvas) {
        this.leftHandle.draw(canvas);
        this.topHandle.draw(canvas);
        this.rightHandle.draw(canvas);
        this.bottomHandle.draw(canvas);
    }

    private void drawSelection(Canvas canvas) {
        if (this.selected) {
            canvas.drawRect(this.bounds, this.strokePaint);
            drawHandles(canvas);
        }
    }

    private void initPaint() {
        this.strokePaint = new Paint();
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(Color.BLUE);
        this.strokePaint.setStrokeWidth(5.0f);
        // This reads bounds, so buildBounds must run before initPaint, as setPolygon does.
        this.centerX = this.bounds.centerX();
        this.centerY = this.bounds.centerY();
    }

    private void buildBounds() {
        this.bounds = new RectF(this.leftHandle.x, this.topHandle.y, this.rightHandle.x, this.bottomHandle.y);
    }

    private void buildPath() {
        this.clipPath = new Path();
        this.clipPath.addRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
    }

    /**
     * Order matters here: the bounds are read from the handles first, then the path is built from
     * those bounds, then each handle is moved to the midpoint of its edge, so a handle dragged
     * sideways snaps back onto the rectangle.
     */
    private void syncAll() {
        syncBoundsFromHandles();
        rebuildPath();
        syncHandlesFromBounds();
    }

    private void syncHandlesFromBounds() {
        this.leftHandle.x = this.bounds.left;
        this.leftHandle.y = this.bounds.centerY();
        this.topHandle.y = this.bounds.top;
        this.topHandle.x = this.bounds.centerX();
        this.rightHandle.x = this.bounds.right;
        this.rightHandle.y = this.bounds.centerY();
        this.bottomHandle.y = this.bounds.bottom;
        this.bottomHandle.x = this.bounds.centerX();
    }

    private void syncBoundsFromHandles() {
        this.bounds.set(this.leftHandle.x, this.topHandle.y, this.rightHandle.x, this.bottomHandle.y);
    }

    private void rebuildPath() {
        this.clipPath.reset();
        this.clipPath.addRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
    }

    public float getCornerRadius() {
        return this.cornerRadius;
    }

    /**
     * Stores the magnitude capped at 180, so -200 becomes 180 and -30 becomes 30. The path is
     * rebuilt at once, which needs setPolygon to have run.
     */
    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
        this.cornerRadius = Math.abs(this.cornerRadius);
        this.cornerRadius = this.cornerRadius <= 180.0f ? this.cornerRadius : 180.0f;
        rebuildPath();
    }

    /**
     * The inset is relative to the last value. Going from 10 to 4 gives dif -6, and RectF.inset
     * with a negative amount grows each side by 6, so the net shrink is 4.
     */
    public void setInset(int val) {
        int dif = val - this.inset;
        this.bounds.inset((float) dif, (float) dif);
        rebuildPath();
        syncHandlesFromBounds();
        this.inset = val;
    }

    /**
     * The list must hold at least four points, in the order left, top, right, bottom. The frame
     * keeps these same objects, so moving them elsewhere moves its edges on the next recalculate.
     */
    public void setPolygon(Resources resources, List<ControlPoint> list, float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.leftHandle = list.get(0);
        this.topHandle = list.get(1);
        this.rightHandle = list.get(2);
        this.bottomHandle = list.get(3);
        buildBounds();
        buildPath();
        initPaint();
    }

    @Override
    public void draw(Canvas canvas) {
        // Only the bitmap is drawn inside the saved clip; after restore the selection outline and
        // handles are drawn without the rounded clip.
        canvas.save();
        if (this.clipPath != null) {
            canvas.clipPath(this.clipPath);
        }
        super.draw(canvas);
        canvas.restore();
        drawSelection(canvas);
    }

    public void setLabel(String newLabel) {
        this.label = newLabel;
    }

    public void setSelected(boolean val) {
        this.selected = val;
    }

    /**
     * Tests the plain rectangle, so taps in the cut-away corners still count as inside.
     */
    public boolean containsPoint(float x, float y) {
        return this.bounds.contains(x, y);
    }

    public void recalculate() {
        syncAll();
        this.centerX = this.bounds.centerX();
        this.centerY = this.bounds.centerY();
    }

    /**
     * Returns the live rectangle. Changes made through it reach the clip path only when setInset
     * or setCornerRadius rebuilds it, and recalculate overwrites them from the handles.
     */
    public RectF getBounds() {
        return this.bounds;
    }

    public int getInset() {
        return this.inset;
    }

    public String getLabel() {
        return this.label;
    }
}
