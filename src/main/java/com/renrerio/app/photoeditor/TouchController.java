/*
 * Keeps state across the events of one gesture: where the first finger went down, the last
 * position used for dragging, the last two-finger span and whether the gesture has moved. It also
 * keeps the time and place of the previous tap for double-tap matching. Callers set the target
 * before passing in ACTION_DOWN and then feed every event of the gesture; only ACTION_UP can
 * return something other than NONE. The target changes only through setPosition.
 */
package com.renrerio.app.photoeditor;

import android.view.MotionEvent;

/**
 * Turns touch events into a drag (one finger) or a pinch (two fingers) on its target item, and
 * reports a touch that ends without moving as a tap or, close after another, a double tap.
 */
public class TouchController {
    public static final int NONE = 0;
    public static final int TAP = 1;
    public static final int DOUBLE_TAP = 2;
    /**
     * How far, in pixels on each axis, a finger may travel before the touch counts as a move. It
     * is also how far apart two taps may be and still pair as a double tap.
     */
    private static final float TAP_SLOP = 20.0f;
    /**
     * Milliseconds allowed between two tap releases, measured with MotionEvent event times.
     */
    private static final long DOUBLE_TAP_TIME = 300;

    public static class TouchPoint {
        public final float x;
        public final float y;

        TouchPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    private BitmapItem target;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private float lastSpan;
    private boolean moved;
    private long lastTapTime;
    private TouchPoint lastTap;
    /**
     * Replaced only by an ACTION_UP that did not move, and kept until the next one.
     */
    private TouchPoint touchPoint;

    /**
     * The item that following drags and pinches move; null moves nothing.
     */
    public void setTarget(BitmapItem target) {
        this.target = target;
    }

    public TouchPoint getTouchPoint() {
        return this.touchPoint;
    }

    public int onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = this.lastX = event.getX();
                this.downY = this.lastY = event.getY();
                this.moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger always marks the gesture as moved, so a pinch never ends as a
                // tap.
                this.lastSpan = span(event);
                this.moved = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on screen carries on the drag from where it is.
                int rest = event.getActionIndex() == 0 ? 1 : 0;
                this.lastX = event.getX(rest);
                this.lastY = event.getY(rest);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    // The lastSpan > 0 check stops a divide by zero. For example, a span growing
                    // from 100 to 150 multiplies the scale by 1.5.
                    if (this.target != null && this.lastSpan > 0) {
                        this.target.setPosition(this.target.getCenterX(), this.target.getCenterY(),
                                this.target.getScale() * span / this.lastSpan);
                    }
                    this.lastSpan = span;
                } else {
                    // Nothing is dragged until the finger leaves a 20 px box around the down
                    // point; after that, moved stays true for the rest of the gesture.
                    if (Math.abs(event.getX() - this.downX) > TAP_SLOP || Math.abs(event.getY() - this.downY) > TAP_SLOP) {
                        this.moved = true;
                    }
                    if (this.moved && this.target != null) {
                        // The step is measured from lastX/lastY, which are not updated before the
                        // slop is crossed. So the first drag applies the whole distance from the
                        // down point, for example 25 px, and the item does not lag behind the
                        // finger.
                        this.target.setPosition(this.target.getCenterX() + event.getX() - this.lastX,
                                this.target.getCenterY() + event.getY() - this.lastY, this.target.getScale());
                    }
                    if (this.moved) {
                        this.lastX = event.getX();
                        this.lastY = event.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (this.moved) {
                    return NONE;
                }
                this.touchPoint = new TouchPoint(event.getX(), event.getY());
                // A double tap needs a remembered tap released no more than 300 ms earlier and
                // within 20 px on each axis.
                if (this.lastTap != null && event.getEventTime() - this.lastTapTime <= DOUBLE_TAP_TIME
                        && Math.abs(this.touchPoint.x - this.lastTap.x) <= TAP_SLOP
                        && Math.abs(this.touchPoint.y - this.lastTap.y) <= TAP_SLOP) {
                    // Clearing the remembered tap stops a third quick tap from pairing with the
                    // second one.
                    this.lastTap = null;
                    return DOUBLE_TAP;
                }
                // A single tap is remembered so the next one can pair with it.
                this.lastTapTime = event.getEventTime();
                this.lastTap = this.touchPoint;
                return TAP;
        }
        return NONE;
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
