/*
 * Sets a ListView's height to the sum of every adapter row's natural measured height plus the
 * dividers between rows, so the whole list fits without scrolling inside itself.
 */
package com.solsano.mlyx.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;


public class ListViewHelper {
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        
        int totalHeight = 0;
        
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // Both measure specs of 0 mean UNSPECIFIED, so each row reports its natural size.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, three rows of 40 px with a 2 px divider give 120 + 2 × 2 = 124; the max
        // keeps an empty adapter at height 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        
        listView.setLayoutParams(params);
    }
}
