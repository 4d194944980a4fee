package com.renrerio.app.photoeditor;

import java.util.List;

/**
 * Control points grouped into rows, with separate horizontal and vertical gaps.
 */
public class GridLayout {
    public float gapX, gapY;
    public List<List<ControlPoint>> rows;
}
