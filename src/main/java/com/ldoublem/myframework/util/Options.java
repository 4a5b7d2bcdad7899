package com.ldoublem.myframework.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Options {
    /**
     * loadingId is shown while loading, failId for an empty URL or a failed load; images are
     * cached in memory and on disk.
     */
    public static DisplayImageOptions getListOptions(int loadingId, int failId) {
        return new DisplayImageOptions.Builder().showImageOnLoading(loadingId)
                .showImageForEmptyUri(failId).showImageOnFail(failId).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
