/*
 * Callback through which the filter list reports the filter a user tapped.
 */
package com.renrerio.app.singlephotoeditor.filters;

import ja.burhanrashid52.photoeditor.PhotoFilter;

public interface FilterListener {
    void onFilterSelected(PhotoFilter photoFilter);
}
