/*
 * Turns one line of a template text asset into a GridLayout. Each polygon in it holds four
 * ControlPoints: the midpoints of a cell's left, top, right and bottom edges. loadTemplate reads
 * the template at index 0. scaleTemplate then maps a loaded template from the 1000-unit square
 * into a box in screen pixels.
 */
package com.renrerio.app.photoeditor;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads collage templates from assets/<shape>/<category>.txt. Each line is one template: its
 * cells, split by ';', each "left top right bottom" in a 1000 x 1000 square.
 */
public class LayoutTemplateHelper {

    public GridLayout loadTemplate(Context context, String shape, String category) {
        return loadTemplateAt(context, shape, category, 0);
    }

    /**
     * Returns null when the file is missing or holds no template at that index.
     */
    public GridLayout loadTemplateAt(Context context, String shape, String category, int index) {
        List<String> lines = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(shape + "/" + category + ".txt")));
            String line;
            // Blank lines are skipped, so the index counts only non-empty lines.
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    lines.add(line.trim());
                }
            }
            reader.close();
        } catch (IOException e) {
            return null;
        }
        // A negative or too-large index gives null, just as a missing file does.
        if (index < 0 || index >= lines.size()) {
            return null;
        }
        GridLayout gridLayout = new GridLayout();
        gridLayout.polygons = new ArrayList<>();
        for (String cell : lines.get(index).split(";")) {
            // Splitting on any run of whitespace allows several spaces or tabs between values. A
            // cell with fewer than four numbers, or with text that is not a number, throws an
            // exception that is not caught here.
            String[] v = cell.trim().split("\\s+");
            float left = Float.parseFloat(v[0]);
            float top = Float.parseFloat(v[1]);
            float right = Float.parseFloat(v[2]);
            float bottom = Float.parseFloat(v[3]);
            List<ControlPoint> points = new ArrayList<>();
            // For example, the cell "0 0 500 1000" gives the points (0,500), (250,0), (500,500)
            // and (250,1000).
            points.add(new ControlPoint(left, (top + bottom) / 2));
            points.add(new ControlPoint((left + right) / 2, top));
            points.add(new ControlPoint(right, (top + bottom) / 2));
            points.add(new ControlPoint((left + right) / 2, bottom));
            gridLayout.polygons.add(points);
        }
        return gridLayout;
    }

    /**
     * Maps the 1000 x 1000 template onto a width x height box at (offsetX, offsetY), into new
     * points.
     */
    public GridLayout scaleTemplate(GridLayout template, float width, float height, float offsetX, float offsetY) {
        GridLayout gridLayout = new GridLayout();
        gridLayout.polygons = new ArrayList<>();
        for (List<ControlPoint> polygon : template.polygons) {
            List<ControlPoint> points = new ArrayList<>();
            for (ControlPoint point : polygon) {
                // For example, the point (250,0) mapped into an 800 x 600 box at (40,100) becomes
                // (240,100).
                points.add(new ControlPoint(point.x * width / 1000 + offsetX, point.y * height / 1000 + offsetY));
            }
            gridLayout.polygons.add(points);
        }
        return gridLayout;
    }
}
