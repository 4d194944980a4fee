// Stand-in for ja.burhanrashid52.photoeditor.PhotoEditor (photo editor library, not served):
// brush, eraser, text, emoji, filters and saving for a PhotoEditorView, without the GL renderer.
package ja.burhanrashid52.photoeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.FileOutputStream;

public class PhotoEditor {

    public interface OnSaveListener {
        void onSuccess(String imagePath);

        void onFailure(Exception exception);
    }

    private final PhotoEditorView view;

    public PhotoEditor(PhotoEditorView view) {
        this.view = view;
    }

    public void setBrushDrawingMode(boolean brushDrawingMode) {
        view.drawing = brushDrawingMode;
        view.brushPaint.setXfermode(null);
        view.brushPaint.setColor(Color.BLACK);
    }

    /** Strokes drawn from now on clear the brush layer; the photo and the texts stay. */
    public void brushEraser() {
        view.drawing = true;
        view.brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Stacks the text as a fixed, centred line on the photo, while the library adds a view that
     * can be moved, scaled and edited.
     */
    public void addText(String text, int colorCode) {
        view.texts.add(text);
        view.textColors.add(colorCode);
        view.invalidate();
    }

    public void addEmoji(String emojiName) {
        addText(emojiName, Color.WHITE);
    }

    /**
     * Applies a filter to the original photo. Applied for real: GRAY_SCALE, BLACK_WHITE, SEPIA,
     * NEGATIVE, BRIGHTNESS, CONTRAST, SATURATE, TINT, TEMPERATURE (colour matrices) and
     * FLIP_HORIZONTAL, FLIP_VERTICAL, ROTATE (by 180 degrees, so the brush layer still fits).
     * AUTO_FIX, DOCUMENTARY, DUE_TONE, FILL_LIGHT, FISH_EYE, GRAIN, LOMISH, POSTERIZE, SHARPEN,
     * VIGNETTE and CROSS_PROCESS need the GL renderer and, like NONE, show the photo as it is.
     */
    public void setFilterEffect(PhotoFilter filter) {
        Bitmap src = view.source;
        ColorMatrix cm = new ColorMatrix();
        Matrix m = new Matrix();
        switch (filter) {
            case GRAY_SCALE:
                cm.setSaturation(0);
                break;
            case BLACK_WHITE:
                cm.setSaturation(0);
                cm.postConcat(new ColorMatrix(new float[]{
                        50, 0, 0, 0, -6400, 0, 50, 0, 0, -6400, 0, 0, 50, 0, -6400, 0, 0, 0, 1, 0}));
                break;
            case SEPIA:
                cm.setSaturation(0);
                cm.postConcat(scale(1f, 0.85f, 0.6f));
                break;
            case NEGATIVE:
                cm.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
                break;
            case BRIGHTNESS:
                cm.set(new float[]{1, 0, 0, 0, 40, 0, 1, 0, 0, 40, 0, 0, 1, 0, 40, 0, 0, 0, 1, 0});
                break;
            case CONTRAST:
                cm.set(new float[]{1.5f, 0, 0, 0, -64, 0, 1.5f, 0, 0, -64, 0, 0, 1.5f, 0, -64, 0, 0, 0, 1, 0});
                break;
            case SATURATE:
                cm.setSaturation(2);
                break;
            case TINT:
                cm = scale(1f, 0.8f, 1f);
                break;
            case TEMPERATURE:
                cm = scale(1.2f, 1f, 0.8f);
                break;
            case FLIP_HORIZONTAL:
                m.setScale(-1, 1);
                break;
            case FLIP_VERTICAL:
                m.setScale(1, -1);
                break;
            case ROTATE:
                m.setRotate(180);
                break;
            default:
                break;
        }
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.translate(src.getWidth() / 2f, src.getHeight() / 2f);
        canvas.concat(m);
        canvas.translate(-src.getWidth() / 2f, -src.getHeight() / 2f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(src, 0, 0, paint);
        view.shown = out;
        view.invalidate();
    }

    private static ColorMatrix scale(float r, float g, float b) {
        ColorMatrix cm = new ColorMatrix();
        cm.setScale(r, g, b, 1);
        return cm;
    }

    /** Writes what the view shows, at the photo's size: PNG for a ".png" path, else JPEG. */
    public void saveAsFile(String imagePath, OnSaveListener listener) {
        // Renders and writes on the calling thread and calls the listener before returning, while
        // the library saves in the background.
        try {
            Bitmap out = Bitmap.createBitmap(view.shown.getWidth(), view.shown.getHeight(), Bitmap.Config.ARGB_8888);
            view.render(new Canvas(out));
            FileOutputStream stream = new FileOutputStream(imagePath);
            out.compress(imagePath.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, stream);
            stream.close();
            listener.onSuccess(imagePath);
        } catch (Exception e) {
            listener.onFailure(e);
        }
    }
}
