/*
 * Keeps the list of RoundedFrame cells, plus the padding and corner angle shared by every cell.
 * Each touch goes either to the stroke recorder or to a TouchController aimed at the frame under
 * the finger. Callers add a frame with addImage and then call initImage, which works on the last
 * frame added. setBlockPadding and setCornerAngle push their value to the frames already present,
 * and refreshImages applies both again and recalculates each frame. Tap results go to
 * FrameViewListener with the frame that was hit, which is null for a tap outside every frame;
 * double taps are reported only on a frame.
 */
package com.renrerio.app.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renrerio.app.drawing.objects.DrawingObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the collage inside the clip rect: the texture filling it, every frame, then the free-hand
 * strokes. Touches select, move and zoom the frames' photos, or draw strokes in free-hand mode.
 */
public class FrameView extends View {

    public interface FrameViewListener {
        void onStickerSelected(Object object, TouchController.TouchPoint point);

        void onStickerDeselected(Object object, TouchController.TouchPoint point);

        void onStickerDoubleTap(Object object, TouchController.TouchPoint point);
    }

    private List<RoundedFrame> images = new ArrayList<>();
    private Bitmap texture;
    private RectF frameClipRect;
    private int blockPadding;
    /**
     * Stored as an int and handed unchanged to each frame's setCornerRadius.
     */
    private int cornerAngle;
    private boolean resizeMode;
    private boolean freeHandDrawMode;
    private DrawingObject drawingObject;
    /**
     * strokes and strokePaints are parallel lists: index i of one belongs with index i of the
     * other, so drawStroke always grows them together.
     */
    private List<Path> strokes = new ArrayList<>();
    private List<Paint> strokePaints = new ArrayList<>();
    private FrameViewListener listener;
    private TouchController touchController = new TouchController();
    /**
     * The frame found under the first finger of the current gesture. It stays set until the next
     * ACTION_DOWN, so the tap reported on ACTION_UP can name it.
     */
    private RoundedFrame touchedFrame;

    public FrameView(Context context) {
        super(context);
    }

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrameViewListener(FrameViewListener listener) {
        this.listener = listener;
    }

    public void setFrameClipRect(RectF rect) {
        this.frameClipRect = rect;
    }

    public void setTexture(Bitmap bitmap) {
        this.texture = bitmap;
    }

    public void setBlockPadding(int padding) {
        this.blockPadding = padding;
        for (RoundedFrame frame : this.images) {
            frame.setInset(padding);
        }
    }

    public void setCornerAngle(int angle) {
        this.cornerAngle = angle;
        for (RoundedFrame frame : this.images) {
            frame.setCornerRadius(angle);
        }
    }

    public int getCornerAngle() {
        return this.cornerAngle;
    }

    public void addImage(RoundedFrame frame) {
        this.images.add(frame);
    }

    /**
     * Returns the live list, so adding to it has the same effect as addImage.
     */
    public List<RoundedFrame> getImages() {
        return this.images;
    }

    public void clearImages() {
        // A new list is made rather than clearing the old one, so a list returned earlier by
        // getImages still holds the old frames.
        this.images = new ArrayList<>();
    }

    /**
     * Centres the last added frame's photo on (centerX, centerY), scaled by scale times the
     * smallest factor at which it covers the frame's cell.
     */
    public void initImage(Context context, float centerX, float centerY, float scale) {
        // At least one frame must have been added. With none, size() - 1 is -1 and get throws.
        RoundedFrame frame = this.images.get(this.images.size() - 1);
        Bitmap bitmap = frame.getBitmap();
        // The larger ratio makes the photo cover the cell on both axes. For example, a 400 x 300
        // cell and a 200 x 100 bitmap give max(2, 3) = 3, so the bitmap becomes 600 x 300 before
        // scale is applied.
        float cover = Math.max(frame.getBounds().width() / bitmap.getWidth(),
                frame.getBounds().height() / bitmap.getHeight());
        frame.setPosition(centerX, centerY, cover * scale);
    }

    /**
     * Applies the padding and corner angle to every frame again and re-centres their photos.
     */
    public void refreshImages() {
        for (RoundedFrame frame : this.images) {
            frame.setInset(this.blockPadding);
            frame.setCornerRadius(this.cornerAngle);
            frame.recalculate();
        }
        invalidate();
    }

    public void clearSelection() {
        for (RoundedFrame frame : this.images) {
            frame.setSelected(false);
        }
    }

    public void setResizeMode(boolean resizeMode) {
        this.resizeMode = resizeMode;
    }

    public void setDrawingObject(DrawingObject drawingObject) {
        this.drawingObject = drawingObject;
    }

    public void setFreeHandDrawMode(boolean freeHandDrawMode) {
        this.freeHandDrawMode = freeHandDrawMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setFrameClipRect has been called.
        if (this.frameClipRect == null) {
            return;
        }
        canvas.save();
        // Clipping hides any part of a panned photo or a stroke that falls outside the collage.
        canvas.clipRect(this.frameClipRect);
        if (this.texture != null) {
            // A null source rect stretches the whole texture over the clip rect, whatever its
            // aspect ratio.
            canvas.drawBitmap(this.texture, null, this.frameClipRect, null);
        }
        // Frames added later are painted over earlier ones, which is why the touch search runs
        // backwards.
        for (RoundedFrame frame : this.images) {
            frame.draw(canvas);
        }
        for (int i = 0; i < this.strokes.size(); i++) {
            canvas.drawPath(this.strokes.get(i), this.strokePaints.get(i));
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In free-hand mode every event is taken as drawing, so frames cannot be selected or
        // moved.
        if (this.freeHandDrawMode) {
            drawStroke(event);
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.touchedFrame = null;
            // Searched from the end so that the topmost frame under the finger wins.
            for (int i = this.images.size() - 1; i >= 0; i--) {
                if (this.images.get(i).containsPoint(event.getX(), event.getY())) {
                    this.touchedFrame = this.images.get(i);
                    break;
                }
            }
            // A null target still lets the controller detect taps while moving nothing.
            this.touchController.setTarget(this.touchedFrame);
        }
        int gesture = this.touchController.onTouchEvent(event);
        if (this.listener != null && gesture == TouchController.TAP) {
            this.listener.onStickerSelected(this.touchedFrame, this.touchController.getTouchPoint());
        } else if (this.listener != null && gesture == TouchController.DOUBLE_TAP && this.touchedFrame != null) {
            this.listener.onStickerDoubleTap(this.touchedFrame, this.touchController.getTouchPoint());
        }
        invalidate();
        return true;
    }

    /**
     * Each ACTION_DOWN starts a new path with its own Paint built from the current DrawingObject,
     * and each move extends the newest path. drawingObject must be set before free-hand mode
     * receives a touch.
     */
    private void drawStroke(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setColor(this.drawingObject.getColor());
                paint.setStrokeWidth(this.drawingObject.getStrokeWidth());
                // CornerPathEffect rounds the corners between the straight segments added by
                // lineTo, which smooths the hand-drawn line.
                paint.setPathEffect(new CornerPathEffect(this.drawingObject.getCornerRadius()));
                Path path = new Path();
                path.moveTo(event.getX(), event.getY());
                this.strokes.add(path);
                this.strokePaints.add(paint);
                break;
            case MotionEvent.ACTION_MOVE:
                this.strokes.get(this.strokes.size() - 1).lineTo(event.getX(), event.getY());
                break;
        }
        invalidate();
    }
}
