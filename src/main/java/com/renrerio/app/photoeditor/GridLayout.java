package com.renrerio.app.photoeditor;

import java.util.List;

/**
 * Control points grouped into one polygon per cell, with separate horizontal and vertical gaps.
 */
public class GridLayout {
    public float gapX, gapY;
    public List<List<ControlPoint>> polygons;
}
