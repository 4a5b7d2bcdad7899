/*
 * Shows a pull-to-refresh list of pattern image URLs framed by two separate copies of a rounded
 * photo layout, one from the top-view hook and one from the bottom-view hook. setActivity caches
 * the hosting ActivityMain, which every later hook and callback dereferences. setInfo shows the
 * swipe spinner and the activity's bar_pro view and calls getInfo, and onRefresh calls getInfo
 * again. One second later getInfo queues a Volley POST, parses each element's imageUrl, appends
 * the URLs to the adapter and hides both indicators; on error it only hides them.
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

public class Fragment4 extends BaseFragmentMain<String> {
    /**
     * Null until setActivity runs, so that hook must precede setInfo and both header and footer
     * hooks.
     */
    private ActivityMain mActivityMain;

    /**
     * A null bundle leaves the fragment's arguments unset.
     */
    public static Fragment4 newInstance(Bundle b) {
        Fragment4 f = new Fragment4();
        if (b != null) {
            f.setArguments(b);
        }
        return f;
    }
    @Override
    protected void setActivity() {
        // Throws ClassCastException if the host is not an ActivityMain.
        mActivityMain=((ActivityMain)getActivity());
    }
    @Override
    protected void setInfo() {
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        // The spinner runs for at least the one-second delay before the request is even queued.
        mSwipyRefreshLayout.setRefreshing(true);
        // Shown only on first load; pull refreshes leave it hidden, though the callbacks hide it
        // either way.
        mActivityMain.bar_pro.setVisibility(View.VISIBLE);
        getInfo("http://www.colourlovers.com/api/patterns/new?format=json&numResults=5");
    }
    @Override
    protected View setListTopView() {
        // Top copy of the photo layout, inflated without a parent.
        LinearLayout ll_top = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_top_view, null);
        RoundedImageView iv_photo=(RoundedImageView)ll_top.findViewById(R.id.iv_photo);
        // Writes the activity-wide mOptions; the footer hook below writes an equal value again.
        mActivityMain.mOptions = Options.getListOptions(R.drawable.whiteDrawable,R.drawable.whiteDrawable);
        mActivityMain.mImageloader.displayImage("http://ww3.sinaimg.cn/mw690/6ac1166bjw8egp68jv6kqj20hs0hsmyb.jpg", iv_photo, mActivityMain.mOptions);
        return ll_top;
    }

    @Override
    protected View setListBottomView() {
        // A second, independent inflation: one View cannot be both header and footer, so each hook
        // builds its own.
        LinearLayout ll_top = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_top_view, null);
        RoundedImageView iv_photo=(RoundedImageView)ll_top.findViewById(R.id.iv_photo);
        mActivityMain.mOptions = Options.getListOptions(R.drawable.whiteDrawable,R.drawable.whiteDrawable);
        // Each copy loads the same fixed remote image through the activity's loader.
        mActivityMain.mImageloader.displayImage("http://ww3.sinaimg.cn/mw690/6ac1166bjw8egp68jv6kqj20hs0hsmyb.jpg", iv_photo, mActivityMain.mOptions);
        return ll_top;
    }

    @Override
    protected void setListItemView(ListViewDataAdapter<String> madapter) {
        // The adapter needs this fragment as the enclosing instance to create the non-static
        // ViewHolder.
        madapter.setViewHolderClass(this, ViewHolder.class);
    }

    /**
     * Loads url into iv via Volley's ImageLoader on the shared application queue, caching bitmaps
     * in a BitmapLruCache.
     */
    private void networkImageViewUse(NetworkImageView iv, String url) {
        ImageLoader imLoader = new ImageLoader(FrameworkApplication.getInstance()
                .getRequestQueue(), new BitmapLruCache());
        iv.setImageUrl(url, imLoader);

    }
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Base refresh handling runs first; results then append after existing rows.
        super.onRefresh(direction);
        getInfo("http://www.colourlovers.com/api/patterns/new?format=json&numResults=5");
    }
    private void getInfo(final String URL) {
        // The runnable fires 1000 ms later on the looper of the calling thread, and only then is
        // the request created and queued.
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
                                    // Expects a JSON array of objects; six entries give six URLs.
                                    // A missing imageUrl or a non-object element throws, and the
                                    // entries read before it are kept.
                                    JSONArray patternsArray = new JSONArray(response);
                                    int nPatterns = patternsArray.length();
                                    for (int i = 0; i < nPatterns; ++i) {
                                        urls.add(((JSONObject) patternsArray.get(i)).getString("imageUrl"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // After the catch, so parse failures still end both indicators and
                                // keep partial results.
                                mSwipyRefreshLayout.setRefreshing(false);
                                mAdapter.getDataList().addAll(urls);
                                mAdapter.notifyDataSetChanged();
                                mActivityMain.bar_pro.setVisibility(View.GONE);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Error: the list is unchanged; only both progress views are cleared.
                        System.out.println("---error.getMessage():" + error.getMessage());
                        mSwipyRefreshLayout.setRefreshing(false);
                        mActivityMain.bar_pro.setVisibility(View.GONE);
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // An empty parameter map, so the POST carries no form fields.
                        Map<String, String> map = new HashMap<String, String>();
                        return map;
                    }

                };

                FrameworkApplication.getInstance().addToRequestQueue(stringRequest);
            }
        }, 1000);

    }
    /**
     * Inner class, so rows can reach networkImageViewUse on the fragment.
     */
    public class ViewHolder extends ViewHolderBase<String> {
        TextView tv_tiem;
        NetworkImageView network_image_view;

        @Override
        public View createView(LayoutInflater inflater) {
            // No parent given, so the XML root's layout params are not applied.
            View v = inflater.inflate(R.layout.list_item_view, null);
            tv_tiem = (TextView) v.findViewById(R.id.tv_tiem);
            network_image_view = (NetworkImageView) v.findViewById(R.id.network_image_view);
            return v;
        }

        @Override
        public void showData(int position, String item) {
            // The URL string doubles as the row's visible text and its image source.
            tv_tiem.setText(item);
            networkImageViewUse(network_image_view, item);

        }
    }
}
