package com.solsano.mlyx.search;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.TestServer;
import com.solsano.mlyx.activity.SearchActivity;
import com.solsano.mlyx.adapter.SearchItemAdapter;

import org.robolectric.Robolectric;

/** Opens SearchActivity as the Home/Category search buttons do (no extras) and drives it. */
final class SearchScreen {
    final SearchActivity activity;

    /**
     * Built with no intent extras, as the search buttons start it.
     */
    SearchScreen() {
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    EditText input() {
        return view(R.id.input_edt);
    }

    /** Types the keyword and presses the keyboard's search key. */
    void imeSearch(String keyword) {
        input().setText(keyword);
        input().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Results are showing when the result layout is visible and the start scroll view is gone.
     * Pressing back reverses this.
     */
    boolean resultsShown() {
        return view(R.id.search_result_layout).getVisibility() == View.VISIBLE
                && view(R.id.scrollView).getVisibility() == View.GONE;
    }

    ListView list() {
        return view(R.id.item_list);
    }

    SearchItemAdapter results() {
        ListView list = list();
        if (list == null || list.getAdapter() == null) {
            return null;
        }
        // The list wraps SearchItemAdapter in a HeaderViewListAdapter, since it carries a footer.
        return (SearchItemAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Waits for a search to show its answer: rows of the given count, or the empty text when 0. */
    void waitForResults(int rows) {
        // For 0 rows, the visible empty text alone counts. Otherwise the count must match exactly
        // and at least one row must be laid out, so that getChildAt(0) works afterwards.
        TestServer.idleUntil(() -> resultsShown() && (rows == 0
                ? view(R.id.empty_tips).getVisibility() == View.VISIBLE
                : results() != null && results().getCount() == rows && list().getChildCount() > 0));
    }
}
