// Stand-in for the sticker view library (com.xiaopo.flying.sticker), not served: own small code.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public class FlipHorizontallyEvent implements StickerIconEvent {
    /**
     * Flips on press; the library's flip icon acts on release.
     */
    @Override
    public void onIconDown(StickerView view, MotionEvent event) {
        view.flipCurrentSticker();
    }

    @Override
    public void onIconDrag(StickerView view, MotionEvent event) {
    }
}
