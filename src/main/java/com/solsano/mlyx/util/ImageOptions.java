/*
 * Builds image-loader display options that show one resource while loading, on an empty URI and on
 * failure, with memory and disk caching on; the two public builders differ only in that resource.
 */
package com.solsano.mlyx.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.solsano.mlyx.R;

/**
 * 图片加载显示配置
 */
public class ImageOptions {

    public static DisplayImageOptions buildDefaultOptions() {
        return build(R.mipmap.def_img);
    }

    public static DisplayImageOptions buildLauncherOptions() {
        return build(R.mipmap.ic_launcher);
    }

    /**
     * Each call builds a new options object instead of sharing one instance.
     */
    private static DisplayImageOptions build(int resId) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(resId)
                .showImageForEmptyUri(resId)
                .showImageOnFail(resId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
