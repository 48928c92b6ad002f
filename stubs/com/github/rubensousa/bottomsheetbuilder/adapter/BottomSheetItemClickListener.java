/*
 * Stand-in for the BottomSheetBuilder library's item click listener (see BottomSheetBuilder).
 */
package com.github.rubensousa.bottomsheetbuilder.adapter;

import android.view.MenuItem;

public interface BottomSheetItemClickListener {
    void onBottomSheetItemClick(MenuItem item);
}
