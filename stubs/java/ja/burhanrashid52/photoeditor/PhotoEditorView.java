// Stand-in for ja.burhanrashid52.photoeditor.PhotoEditorView (photo editor library, not served):
// shows the photo fitted into the view, with the brush layer and the added texts over it.
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain View that draws everything itself, unlike the library's RelativeLayout, which holds an
 * ImageView source, a brush view and a filter view.
 */
public class PhotoEditorView extends View {

    Bitmap source;
    Bitmap shown;
    Bitmap brushLayer;
    final List<String> texts = new ArrayList<>();
    final List<Integer> textColors = new ArrayList<>();
    final Paint brushPaint = new Paint();
    final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    boolean drawing;
    private final Matrix viewToPhoto = new Matrix();
    private float lastX, lastY;

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        shown = source;
        brushLayer = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        brushPaint.setStrokeWidth(Math.max(4, source.getWidth() / 50f));
        textPaint.setTextSize(Math.max(12, source.getWidth() / 8f));
        invalidate();
    }

    /** Draws the edit at the photo's own size: filtered photo, brush layer, then the texts. */
    void render(Canvas canvas) {
        canvas.drawBitmap(shown, 0, 0, null);
        canvas.drawBitmap(brushLayer, 0, 0, null);
        float lineHeight = textPaint.getTextSize() * 1.2f;
        float y = shown.getHeight() / 2f - lineHeight * (texts.size() - 1) / 2f;
        for (int i = 0; i < texts.size(); i++) {
            textPaint.setColor(textColors.get(i));
            canvas.drawText(texts.get(i), shown.getWidth() / 2f, y, textPaint);
            y += lineHeight;
        }
    }

    private Matrix photoToView() {
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, shown.getWidth(), shown.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        return m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shown == null) {
            return;
        }
        canvas.save();
        canvas.concat(photoToView());
        render(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawing || shown == null) {
            return false;
        }
        float[] p = {event.getX(), event.getY()};
        photoToView().invert(viewToPhoto);
        viewToPhoto.mapPoints(p);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = p[0];
            lastY = p[1];
        }
        // Draws straight segments into one bitmap, while the library smooths strokes with curves
        // and keeps them as paths that can be undone.
        new Canvas(brushLayer).drawLine(lastX, lastY, p[0], p[1], brushPaint);
        lastX = p[0];
        lastY = p[1];
        invalidate();
        return true;
    }
}
