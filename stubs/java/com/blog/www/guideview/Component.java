// Stand-in for the GuideView library (not served): a view shown on the guide's mask, under the highlighted target.
package com.blog.www.guideview;

import android.view.LayoutInflater;
import android.view.View;

public interface Component {
    View getView(LayoutInflater inflater);
}
