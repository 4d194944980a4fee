/*
 * Editing tools a tool row can report to its listener when tapped.
 */
package com.renrerio.app.singlephotoeditor.tools;

public enum ToolType {
    BRUSH,
    TEXT,
    ERASER,
    FILTER,
    EMOJI,
    STICKER
}
