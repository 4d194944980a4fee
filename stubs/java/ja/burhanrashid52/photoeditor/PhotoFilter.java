// Stand-in for ja.burhanrashid52.photoeditor.PhotoFilter (photo editor library, not served):
// the filter names FilterAdapter lists. PhotoEditor.setFilterEffect says which ones it applies.
package ja.burhanrashid52.photoeditor;

public enum PhotoFilter {
    NONE,
    AUTO_FIX,
    BRIGHTNESS,
    CONTRAST,
    DOCUMENTARY,
    DUE_TONE,
    FILL_LIGHT,
    FISH_EYE,
    GRAIN,
    GRAY_SCALE,
    LOMISH,
    NEGATIVE,
    POSTERIZE,
    SATURATE,
    SEPIA,
    SHARPEN,
    TEMPERATURE,
    TINT,
    VIGNETTE,
    CROSS_PROCESS,
    BLACK_WHITE,
    FLIP_HORIZONTAL,
    FLIP_VERTICAL,
    ROTATE
}
