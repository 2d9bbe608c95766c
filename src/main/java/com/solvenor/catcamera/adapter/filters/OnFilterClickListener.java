/*
 * Receives the clicking adapter, tapped item, its position and clicked view.
 */
package com.solvenor.catcamera.adapter.filters;

import android.view.View;

public interface OnFilterClickListener {

    void onFilterClick(FilterAdapter adapter, FilterItem filterItem, int position, View viewClick);
}
