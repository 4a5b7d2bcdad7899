/*
 * Shows a pull-to-refresh list of pattern image URLs fetched from the public COLOURlovers API
 * inside an ActivityLists host. setActivity stores the host, and setInfo then fires the first
 * request. Every request goes through getInfo, which waits one second, posts a Volley request and
 * appends each returned imageUrl to the shared adapter. Each row shows the URL as text and loads
 * the image from that same URL. Both response paths clear the swipe spinner and the host's
 * progress bar.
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
import com.ldoublem.myframework.activity.ActivityLists;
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

public class Fragment5 extends BaseFragmentMain<String> {
    /**
     * Host activity, set by setActivity. setInfo, the header/footer builders and the response
     * callbacks all dereference it, so they depend on that cast having run first.
     */
    private ActivityLists mActivityLists;

    public static Fragment5 newInstance(Bundle b) {
        Fragment5 f = new Fragment5();
        if (b != null) {
            f.setArguments(b);
        }
        return f;
    }

    @Override
    protected void setActivity() {
        // Throws ClassCastException if the fragment is attached to any activity other than
        // ActivityLists.
        mActivityLists = (ActivityLists) getActivity();
    }

    @Override
    protected void setInfo() {
        // BOTH lets the user pull from the top or the bottom, and each pull reaches onRefresh.
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        mSwipyRefreshLayout.setRefreshing(true);
        mActivityLists.bar_pro.setVisibility(View.VISIBLE);
        // The initial load asks for a single pattern (numResults=1). Later refreshes ask for five.
        getInfo("http://www.colourlovers.com/api/patterns/new?format=json&numResults=1");

    }

    @Override
    protected View setListTopView() {
        LinearLayout v = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_top_view, null);
        RoundedImageView iv_photo = (RoundedImageView) v.findViewById(R.id.iv_photo);

        // This overwrites the host's shared display options, so the footer builder below and any
        // other user of mOptions see the same value.
        mActivityLists.mOptions = Options.getListOptions(R.drawable.whiteDrawable, R.drawable.whiteDrawable);
        mActivityLists.mImageloader.displayImage("http://img.example/avatar.jpg", iv_photo, mActivityLists.mOptions);
        return v;
    }

    @Override
    protected View setListBottomView() {
        // Inflates the same layout as the header, so the footer looks identical to the top view.
        LinearLayout v = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_top_view, null);
        RoundedImageView iv_photo = (RoundedImageView) v.findViewById(R.id.iv_photo);

        mActivityLists.mOptions = Options.getListOptions(R.drawable.whiteDrawable, R.drawable.whiteDrawable);
        mActivityLists.mImageloader.displayImage("http://img.example/avatar.jpg", iv_photo, mActivityLists.mOptions);
        return v;
    }

    @Override
    protected void setListItemView(ListViewDataAdapter<String> madapter) {
        // The adapter builds one ViewHolder per row through this inner class. It needs the
        // fragment instance because ViewHolder is a non-static inner class.
        madapter.setViewHolderClass(this, ViewHolder.class);
    }

    public class ViewHolder extends ViewHolderBase<String> {
        TextView tv_tiem;
        NetworkImageView network_image_view;

        @Override
        public View createView(LayoutInflater inflater) {
            View v = inflater.inflate(R.layout.list_item_view, null);
            tv_tiem = (TextView) v.findViewById(R.id.tv_tiem);
            network_image_view = (NetworkImageView) v.findViewById(R.id.network_image_view);
            return v;
        }

        @Override
        public void showData(int p, String item) {
            tv_tiem.setText(item);
            networkImageViewUse(network_image_view,item);
        }
    }

    /**
     * Builds a new ImageLoader over the application-wide request queue, with its own
     * BitmapLruCache for this call, and hands it to the view. NetworkImageView then fetches the
     * URL through that loader.
     */
    private void networkImageViewUse(NetworkImageView iv,String url) {
        ImageLoader imLoader = new ImageLoader(FrameworkApplication.getInstance().getRequestQueue(), new BitmapLruCache());
        iv.setImageUrl(url, imLoader);

    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        super.onRefresh(direction);
        // The direction is not checked. A pull from either end requests five patterns, and the
        // results are always appended at the end of the list.
        getInfo("http://www.colourlovers.com/api/patterns/new?format=json&numResults=5");
    }

    /**
     * The Handler binds to the calling thread's looper, so the runnable and the request it builds
     * run on that thread one second later. Repeated pulls within that second queue separate
     * requests, and each one appends its own results.
     */
    private void getInfo(final String URL) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                StringRequest stringRequest = new StringRequest(
                        Request.Method.POST,
                        URL.toString(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                System.out.println("---response:" + response);
                                ArrayList<String> urls = new ArrayList<String>();
                                // If parsing fails partway, the catch only logs. The URLs
                                // collected before the failure are still appended. For example, if
                                // the third of five objects lacks imageUrl, only the first two are
                                // added.
                                try {
                                    JSONArray patternsArray;
                                    patternsArray = new JSONArray(response);
                                    int nPatterns = patternsArray.length();
                                    for (int i = 0; i < nPatterns; i++) {
                                        urls.add(((JSONObject) patternsArray.get(i)).getString("imageUrl"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // This cleanup runs after both successful and failed parsing, so
                                // the spinner and progress bar are always dismissed when a
                                // response arrives.
                                mSwipyRefreshLayout.setRefreshing(false);
                                // Results are appended rather than replacing the list, so repeated
                                // refreshes keep growing the data.
                                mAdapter.getDataList().addAll(urls);
                                mAdapter.notifyDataSetChanged();
                                mActivityLists.bar_pro.setVisibility(View.GONE);

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                System.out.println("---error.getMessage():" + error.getMessage());
                                // On a network error the list is left unchanged and only the
                                // loading indicators are cleared.
                                mSwipyRefreshLayout.setRefreshing(false);
                                mActivityLists.bar_pro.setVisibility(View.GONE);
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<String, String>();
                        return map;

                    }
                };

                FrameworkApplication.getInstance().addToRequestQueue(stringRequest);

            }

        }, 1000);
    }

}
