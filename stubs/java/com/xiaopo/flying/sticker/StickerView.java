// Stand-in for the sticker view library (com.xiaopo.flying.sticker), not served: own small code.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout that draws stickers over its children. A touch on a sticker selects and drags it;
 * the selected one shows a border and its corner icons. Touches elsewhere go to the children.
 */
public class StickerView extends FrameLayout {
    private final List<Sticker> stickers = new ArrayList<>();
    private List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean locked;
    private boolean constrained;
    private Sticker current;
    private BitmapStickerIcon activeIcon;
    private boolean dragging;
    private float lastX;
    private float lastY;
    private final Matrix downMatrix = new Matrix();
    private float downDistance;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(2.0f);
        this.borderPaint.setColor(0xff888888);
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons = icons;
        invalidate();
    }

    /**
     * Adds the sticker centred in the view, shrunk to half the view if larger, and selects it.
     */
    public void addSticker(Sticker sticker) {
        float scale = Math.min(1.0f, Math.min(getWidth(), getHeight()) / 2.0f / Math.max(sticker.getWidth(), sticker.getHeight()));
        sticker.getMatrix().setScale(scale, scale, sticker.getWidth() / 2.0f, sticker.getHeight() / 2.0f);
        sticker.getMatrix().postTranslate((getWidth() - sticker.getWidth()) / 2.0f, (getHeight() - sticker.getHeight()) / 2.0f);
        this.stickers.add(sticker);
        this.current = sticker;
        invalidate();
    }

    public int getStickerCount() {
        return this.stickers.size();
    }

    /**
     * Locked: no border, no icons and no touches on stickers.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /**
     * Constrained: a dragged sticker's centre stays inside the view.
     */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    void removeCurrentSticker() {
        this.stickers.remove(this.current);
        this.current = null;
        invalidate();
    }

    void flipCurrentSticker() {
        this.current.flip();
        invalidate();
    }

    /**
     * Scales the current sticker about its centre by how far the touch is from that centre,
     * against where the icon was pressed.
     */
    void zoomCurrentSticker(MotionEvent event) {
        float[] c = this.current.getCenter();
        float distance = (float) Math.hypot(event.getX() - c[0], event.getY() - c[1]);
        if (this.downDistance > 0) {
            this.current.getMatrix().set(this.downMatrix);
            this.current.getMatrix().postScale(distance / this.downDistance, distance / this.downDistance, c[0], c[1]);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : this.stickers) {
            sticker.draw(canvas);
        }
        if (!this.locked && this.current != null) {
            float[] p = this.current.getCorners();
            canvas.drawLine(p[0], p[1], p[2], p[3], this.borderPaint);
            canvas.drawLine(p[2], p[3], p[6], p[7], this.borderPaint);
            canvas.drawLine(p[6], p[7], p[4], p[5], this.borderPaint);
            canvas.drawLine(p[4], p[5], p[0], p[1], this.borderPaint);
            for (BitmapStickerIcon icon : this.icons) {
                icon.draw(canvas, this.current);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.locked || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        this.activeIcon = findIcon(event.getX(), event.getY());
        Sticker touched = null;
        for (int i = this.stickers.size() - 1; i >= 0 && this.activeIcon == null; i--) {
            if (this.stickers.get(i).contains(event.getX(), event.getY())) {
                touched = this.stickers.get(i);
                break;
            }
        }
        if (this.activeIcon == null) {
            this.current = touched;
            invalidate();
        }
        return this.activeIcon != null || touched != null;
    }

    /**
     * Only a one-finger drag moves a sticker in this stub; the library's StickerView also zooms
     * and rotates the current sticker with a two-finger pinch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.lastX = event.getX();
                this.lastY = event.getY();
                this.dragging = this.current != null && this.activeIcon == null;
                if (this.activeIcon != null) {
                    float[] c = this.current.getCenter();
                    this.downMatrix.set(this.current.getMatrix());
                    this.downDistance = (float) Math.hypot(event.getX() - c[0], event.getY() - c[1]);
                    if (this.activeIcon.getIconEvent() != null) {
                        this.activeIcon.getIconEvent().onIconDown(this, event);
                    }
                }
                return this.dragging || this.activeIcon != null;
            case MotionEvent.ACTION_MOVE:
                if (this.activeIcon != null && this.current != null && this.activeIcon.getIconEvent() != null) {
                    this.activeIcon.getIconEvent().onIconDrag(this, event);
                } else if (this.dragging) {
                    this.current.getMatrix().postTranslate(event.getX() - this.lastX, event.getY() - this.lastY);
                    if (this.constrained) {
                        float[] c = this.current.getCenter();
                        this.current.getMatrix().postTranslate(Math.max(0, Math.min(getWidth(), c[0])) - c[0],
                                Math.max(0, Math.min(getHeight(), c[1])) - c[1]);
                    }
                    invalidate();
                }
                this.lastX = event.getX();
                this.lastY = event.getY();
                return true;
            default:
                this.activeIcon = null;
                this.dragging = false;
                return true;
        }
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (this.current == null) {
            return null;
        }
        for (BitmapStickerIcon icon : this.icons) {
            float[] p = icon.getPosition(this.current);
            if (Math.hypot(x - p[0], y - p[1]) <= BitmapStickerIcon.RADIUS) {
                return icon;
            }
        }
        return null;
    }
}
