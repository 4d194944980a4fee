/*
 * Plain holder of the pen settings that FrameView copies into a new Paint each time a free-hand
 * stroke starts, so a change here affects only strokes begun afterwards.
 */
package com.renrerio.app.drawing.objects;

/**
 * The pen of free-hand drawing: colour, stroke width and how round its corners are.
 */
public class DrawingObject {
    private int color;
    private float strokeWidth;
    /**
     * Used as the radius of a CornerPathEffect, which rounds the joins between the stroke's
     * straight segments.
     */
    private float cornerRadius;
    private int size;

    public int getColor() {
        return this.color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public float getCornerRadius() {
        return this.cornerRadius;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
