/*
 * Two image helpers: one gives a directory path for saving files, the other turns a bitmap into an
 * in-memory PNG stream.
 */
package com.ldoublem.myframework.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.ldoublem.myframework.applicaciotn.FrameworkApplication;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class ImageUtil {
    /**
     * The external storage root when mounted, else the app's own cache directory.
     */
    public static String getSDPath() {
        File sdDir;
        // When storage is not mounted, it falls back to the Universal Image Loader cache
        // directory, which needs FrameworkApplication's instance to be set.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sdDir = Environment.getExternalStorageDirectory();
        } else {
            sdDir = StorageUtils.getCacheDirectory(FrameworkApplication.getContextObject());
        }
        return sdDir.toString();
    }

    /**
     * The bitmap as a PNG stream.
     */
    public static InputStream Bitmap2InputStream(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect; the whole image sits in memory in
        // the output buffer and again in its copy.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }
}
