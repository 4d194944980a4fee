// Stand-in for the sticker view library (com.xiaopo.flying.sticker), not served: own small code.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Text over a background drawable; resizeText() fits the sticker to the text.
 */
public class TextSticker extends Sticker {
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final int padding;
    private Drawable drawable;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private StaticLayout layout;

    public TextSticker(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        this.paint.setTextSize(32 * density);
        this.padding = (int) (8 * density);
        resizeText();
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int color) {
        this.paint.setColor(color);
    }

    public void setTypeface(Typeface typeface) {
        this.paint.setTypeface(typeface);
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    /**
     * Here the sticker's size follows the text at a fixed text size; the library's TextSticker
     * keeps its drawable's size and shrinks the text size until the text fits inside it.
     */
    public void resizeText() {
        int width = (int) Math.ceil(StaticLayout.getDesiredWidth(this.text, this.paint));
        this.layout = new StaticLayout(this.text, this.paint, Math.max(width, 1), this.alignment, 1.0f, 0.0f, false);
    }

    @Override
    public int getWidth() {
        return this.layout.getWidth() + 2 * this.padding;
    }

    @Override
    public int getHeight() {
        return this.layout.getHeight() + 2 * this.padding;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (this.drawable != null) {
            this.drawable.setBounds(0, 0, getWidth(), getHeight());
            this.drawable.draw(canvas);
        }
        canvas.translate(this.padding, this.padding);
        this.layout.draw(canvas);
    }
}
