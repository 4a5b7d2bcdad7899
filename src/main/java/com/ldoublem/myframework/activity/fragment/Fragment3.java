/*
 * Shows a pull-to-refresh list of pattern image URLs, with a rounded photo layout returned from
 * the bottom-view hook while the top hook returns null. setActivity caches the hosting
 * ActivityMain, which later hooks and the callbacks use. setInfo shows the swipe spinner and the
 * activity's bar_pro view before calling getInfo, and onRefresh calls getInfo again. getInfo
 * queues a Volley POST one second later, collects each element's imageUrl, appends the list to the
 * adapter and hides both indicators; the error path only hides them. No toast is shown on success.
 */
package com.ldoublem.myframework.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.ldoublem.myframework.activity.ActivityMain;
import com.ldoublem.myframework.applicaciotn.FrameworkApplication;
import com.ldoublem.myframework.base.BaseFragmentMain;
import com.ldoublem.myframework.util.BitmapLruCache;
import com.ldoublem.myframework.util.Options;
import com.makeramen.RoundedImageView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.pelrorex.ldoublem.myframework.R;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment3 extends BaseFragmentMain<String> {
    /**
     * Null until setActivity runs; setInfo, setListBottomView and both callbacks dereference it.
     */
    private ActivityMain mActivityMain;

    /**
     * A null bundle leaves arguments unset.
     */
    public static Fragment3 newInstance(Bundle b) {
        Fragment3 f = new Fragment3();
        if (b != null) {
            f.setArguments(b);
        }
        return f;
    }
    @Override
    protected void setActivity() {
        // Throws ClassCastException under any other activity type.
        mActivityMain=((ActivityMain)getActivity());
    }
    @Override
    protected void setInfo() {
        // Only a pull from the top can trigger onRefresh.
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        mSwipyRefreshLayout.setRefreshing(true);
        // bar_pro is shown only for the first load here; pull refreshes rely on the swipe spinner,
        // though both callbacks hide bar_pro.
        mActivityMain.bar_pro.setVisibility(View.VISIBLE);
        getInfo("http://www.colourlovers.com/api/patterns/new?format=json&numResults=5");
    }
    @Override
    protected View setListTopView() {
        return null;
    }

    @Override
    protected View setListBottomView() {
        // The photo layout is inflated here as the list's bottom view, with no parent and with its
        // buttons left unwired.
        LinearLayout ll_top = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_top_view, null);
        RoundedImageView iv_photo=(RoundedImageView)ll_top.findViewById(R.id.iv_photo);
        // Overwrites the activity's shared mOptions field before the photo load uses it.
        mActivityMain.mOptions = Options.getListOptions(R.drawable.whiteDrawable,R.drawable.whiteDrawable);
        // Fixed remote image loaded through the activity's loader rather than Volley.
        mActivityMain.mImageloader.displayImage("http://ww3.sinaimg.cn/mw690/6ac1166bjw8egp68jv6kqj20hs0hsmyb.jpg", iv_photo, mActivityMain.mOptions);
        return ll_top;
    }

    @Override
    protected void setListItemView(ListViewDataAdapter<String> madapter) {
        // Passing this lets the adapter instantiate the non-static inner ViewHolder.
        madapter.setViewHolderClass(this, ViewHolder.class);
    }


    /**
     * Binds url to the view through Volley's ImageLoader on the application request queue, with a
     * BitmapLruCache for decoded bitmaps.
     */
    private void networkImageViewUse(NetworkImageView iv, String url) {
        ImageLoader imLoader = new ImageLoader(FrameworkApplication.getInstance()
                .getRequestQueue(), new BitmapLruCache());
        iv.setImageUrl(url, imLoader);

    }
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // New results are appended, not swapped in.
        super.onRefresh(direction);
        getInfo("http://www.colourlovers.com/api/patterns/new?format=json&numResults=5");
    }
    private void getInfo(final String URL) {
        // Delays queuing by 1000 ms on the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                StringRequest stringRequest = new StringRequest(Request.Method.POST, URL.toString(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                System.out.println("---response:" + response);
                                ArrayList<String> urls = new ArrayList<String>();
                                try {
                                    // The body must be a JSON array of objects: three entries with
                                    // imageUrl yield three strings. If one entry fails, the catch
                                    // keeps whatever was collected before it.
                                    JSONArray patternsArray = new JSONArray(response);
                                    int nPatterns = patternsArray.length();
                                    for (int i = 0; i < nPatterns; ++i) {
                                        urls.add(((JSONObject) patternsArray.get(i)).getString("imageUrl"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Outside the try, so a bad response still stops both indicators
                                // and appends any URLs gathered.
                                mSwipyRefreshLayout.setRefreshing(false);
                                mAdapter.getDataList().addAll(urls);
                                mAdapter.notifyDataSetChanged();
                                mActivityMain.bar_pro.setVisibility(View.GONE);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Error: no rows added, only both indicators hidden.
                        System.out.println("---error.getMessage():" + error.getMessage());
                        mSwipyRefreshLayout.setRefreshing(false);
                        mActivityMain.bar_pro.setVisibility(View.GONE);
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Empty map, so the POST has no form body.
                        Map<String, String> map = new HashMap<String, String>();
                        return map;
                    }

                };

                FrameworkApplication.getInstance().addToRequestQueue(stringRequest);
            }
        }, 1000);

    }
    /**
     * Inner holder so showData can call the fragment's networkImageViewUse.
     */
    public class ViewHolder extends ViewHolderBase<String> {
        TextView tv_tiem;
        NetworkImageView network_image_view;

        @Override
        public View createView(LayoutInflater inflater) {
            // Inflated without a parent, so the root's XML layout params are ignored.
            View v = inflater.inflate(R.layout.list_item_view, null);
            tv_tiem = (TextView) v.findViewById(R.id.tv_tiem);
            network_image_view = (NetworkImageView) v.findViewById(R.id.network_image_view);
            return v;
        }

        @Override
        public void showData(int position, String item) {
            tv_tiem.setText(item);
            networkImageViewUse(network_image_view, item);

        }
    }
}
