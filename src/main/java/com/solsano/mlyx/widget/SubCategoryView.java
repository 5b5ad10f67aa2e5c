/*
 * The constructor creates the tabs as TextViews in the same order as children, so a tab's index is
 * also its child's index. A click and select(id) both go through choose, which highlights the tab
 * and then reports the child and its index to the listener. select(-1) skips the report and only
 * highlights the first tab. highlight recolours every tab and scrolls the strip so that the chosen
 * tab's left edge moves to the start.
 */
package com.solsano.mlyx.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.domain.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of second-level category tabs: fills the given container with one tab per child and
 * keeps one of them highlighted.
 */
public class SubCategoryView {

    public interface OnSubCategoryClickListener {
        void onSubCategoryClick(Category.ItemsBean.ClassifyChildBean item, int position);
    }

    /**
     * Stored as given and indexed by tab position in choose and select.
     */
    private final List<Category.ItemsBean.ClassifyChildBean> children;
    private final HorizontalScrollView scroll;
    private final List<TextView> tabs = new ArrayList<>();
    private OnSubCategoryClickListener listener;

    public SubCategoryView(List<Category.ItemsBean.ClassifyChildBean> children, Context context,
                           LinearLayout container, HorizontalScrollView scroll) {
        this.children = children;
        this.scroll = scroll;
        // Clears views from any earlier build, so building on the same container again does not
        // append a second set of tabs.
        container.removeAllViews();
        // 12 dp converted to pixels; for example, a density of 2.0 gives 24 px on the left and
        // right of each title.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < children.size(); i++) {
            // The loop index is copied into a final local so the click listener can capture it.
            final int position = i;
            TextView tab = new TextView(context);
            tab.setText(children.get(i).getClassify_title());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(position);
                }
            });
            // Each tab is as wide as its title and fills the container's height.
            container.addView(tab, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            tabs.add(tab);
        }
    }

    public void setOnSubCategoryClickListener(OnSubCategoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * -1 highlights the first tab only (the caller loads its goods itself); another id highlights
     * the child with that classify_id and loads it through the listener.
     */
    public void select(int classifyId) {
        if (classifyId == -1) {
            highlight(0);
            return;
        }
        // The first child with a matching classify_id wins, for example id 7 at index 2 calls
        // choose(2). An id that matches no child changes neither the highlight nor the listener.
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i).getClassify_id() == classifyId) {
                choose(i);
                return;
            }
        }
    }

    private void choose(int position) {
        highlight(position);
        // The highlight is set before the callback, so the listener already sees the chosen tab
        // coloured.
        if (listener != null) {
            listener.onSubCategoryClick(children.get(position), position);
        }
    }

    private void highlight(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            // The chosen tab turns green and every other tab turns gray; an index past the end
            // leaves all of them gray.
            tabs.get(i).setTextColor(tabs.get(i).getResources().getColor(
                i == position ? R.color.green_ok_color : R.color.gray_82));
        }
        // Guards an empty strip, which select(-1) would otherwise hit by asking for tab 0 when
        // there are no children.
        if (position < tabs.size()) {
            final TextView tab = tabs.get(position);
            // Posted to the scroll view's queue so that getLeft is read later rather than at once,
            // which matters when tabs were just added and have not been laid out yet.
            scroll.post(new Runnable() {
                @Override
                public void run() {
                    scroll.smoothScrollTo(tab.getLeft(), 0);
                }
            });
        }
    }
}
