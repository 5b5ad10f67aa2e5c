// Stand-in for the Umeng share SDK (not served): the image attached to a share, from a URL or a resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    /**
     * Both constructors ignore their arguments here.
     */
    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, int resId) {
    }
}
