/*
 * onCreate puts the instance in a static field and sets up the shared Universal Image Loader with
 * an unlimited disk cache; the static accessors then let code without a Context reach the
 * application. The Volley queue and the toast are made on first use and reused afterwards, so
 * every request goes through one queue.
 */
package com.ldoublem.myframework.applicaciotn;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ldoublem.myframework.util.GlobalInfo;
import com.ldoublem.myframework.view.ViewToast;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * The application: one Volley request queue, one toast and the Universal Image Loader set-up,
 * with its disk cache in GlobalInfo.app_pic_cach.
 */
public class FrameworkApplication extends Application {
    private static FrameworkApplication mInstance;
    private RequestQueue mRequestQueue;
    private ViewToast mViewToast;

    @Override
    public void onCreate() {
        super.onCreate();
        // getContextObject dereferences this field, so it only works once this line has run.
        mInstance = this;
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(StorageUtils.getOwnCacheDirectory(this, GlobalInfo.app_pic_cach)))
                .build();
        // Callers of ImageLoader.getInstance(), such as BaseActivity's mImageloader, need this
        // init to have run before they display images.
        ImageLoader.getInstance().init(config);
    }

    public static FrameworkApplication getInstance() {
        return mInstance;
    }

    public static Context getContextObject() {
        return mInstance.getApplicationContext();
    }

    public RequestQueue getRequestQueue() {
        // The queue is made on the first request rather than in onCreate, and later calls return
        // the same one.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public void ShowToast(String content, boolean isLongTime) {
        // One ViewToast is made lazily and reused for every message.
        if (mViewToast == null) {
            mViewToast = new ViewToast(this);
        }
        mViewToast.show(content, isLongTime);
    }
}
