// Stand-in for the sticker view library (com.xiaopo.flying.sticker), not served: own small code.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * What a sticker's corner icon does when it is pressed and dragged.
 */
public interface StickerIconEvent {
    /**
     * There is no release callback here, unlike the library's onActionUp.
     */
    void onIconDown(StickerView view, MotionEvent event);

    void onIconDrag(StickerView view, MotionEvent event);
}
