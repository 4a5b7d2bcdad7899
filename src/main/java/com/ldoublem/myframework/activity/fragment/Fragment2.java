/*
 * Shows a pull-to-refresh list of pattern image URLs below a header that holds a rounded photo and
 * two buttons. setActivity caches the hosting ActivityMain, which setInfo, the header hook and the
 * request callbacks all dereference. setInfo shows the swipe spinner and the activity's bar_pro
 * view, then getInfo queues a delayed Volley POST whose JSON array of imageUrl fields is appended
 * to the adapter. Success and error both hide the two indicators. Building the header also
 * overwrites the activity's shared mOptions before loading the photo with them.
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
import com.ldoublem.myframework.view.RoundedImageViewNet;
import com.ldoublem.myframework.view.RoundedTextView;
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

/**
 * The fragment is its own click listener, so both header buttons land in onClick.
 */
public class Fragment2 extends BaseFragmentMain<String> implements View.OnClickListener {
    /**
     * Null until setActivity runs; setActivity must come before setInfo and setListTopView, since
     * both dereference it.
     */
    private ActivityMain mActivityMain;
    /**
     * A null bundle leaves the fragment's arguments unset.
     */
    public static Fragment2 newInstance(Bundle b) {
        Fragment2 f = new Fragment2();
        if (b != null) {
            f.setArguments(b);
        }
        return f;
    }


    @Override
    protected void setInfo() {
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        mSwipyRefreshLayout.setRefreshing(true);
        // bar_pro is made visible only on this first load, not on pull refresh, but both request
        // callbacks hide it.
        mActivityMain.bar_pro.setVisibility(View.VISIBLE);
        getInfo("http://www.colourlovers.com/api/patterns/new?format=json&numResults=5");
    }

    @Override
    protected void setActivity() {
        // Throws ClassCastException if the host is not an ActivityMain.
        mActivityMain=((ActivityMain)getActivity());
    }

    @Override
    protected View setListTopView() {
        // Inflated with no parent, so the layout's root params are not applied until the list adds
        // it.
        LinearLayout ll_top = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_top_view, null);
        RoundedImageView iv_photo=(RoundedImageView)ll_top.findViewById(R.id.iv_photo);
        // Replaces the activity-wide mOptions field; the loader call below and any later reader of
        // that field use these options.
        mActivityMain.mOptions = Options.getListOptions(R.drawable.whiteDrawable,R.drawable.whiteDrawable);
        // The header photo is a fixed remote image loaded through the activity's shared loader,
        // not through Volley.
        mActivityMain.mImageloader.displayImage("http://ww3.sinaimg.cn/mw690/6ac1166bjw8egp68jv6kqj20hs0hsmyb.jpg", iv_photo, mActivityMain.mOptions);
        RoundedTextView btn_1=(RoundedTextView)ll_top.findViewById(R.id.btn_1);
        RoundedTextView btn_2=(RoundedTextView)ll_top.findViewById(R.id.btn_2);
        // Both buttons route to this fragment's onClick, which tells them apart by view id.
        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        return ll_top;
    }

    @Override
    protected View setListBottomView() {
        return null;
    }

    @Override
    protected void setListItemView(ListViewDataAdapter<String> madapter) {

        // ViewHolder is a non-static inner class, so this fragment is passed as the enclosing
        // instance the adapter needs to create holders.
        madapter.setViewHolderClass(this, ViewHolder.class);


    }

    /**
     * Loads url into iv through a Volley ImageLoader on the application's request queue, caching
     * decoded bitmaps in a BitmapLruCache.
     */
    private void networkImageViewUse(NetworkImageView iv, String url) {
        ImageLoader imLoader = new ImageLoader(FrameworkApplication.getInstance()
                .getRequestQueue(), new BitmapLruCache());
        iv.setImageUrl(url, imLoader);

    }
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // The new fetch appends its URLs after those already listed.
        super.onRefresh(direction);
        getInfo("http://www.colourlovers.com/api/patterns/new?format=json&numResults=5");
    }
    private void getInfo(final String URL) {
        // The runnable runs 1000 ms later on the looper of the thread that called getInfo; only
        // then is the request built and queued.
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
                                    // The response must parse as a JSON array. For example, four
                                    // objects with imageUrl add four strings. A non-object element
                                    // or a missing key throws JSONException, which skips the toast
                                    // but keeps the URLs read so far.
                                    JSONArray patternsArray = new JSONArray(response);
                                    int nPatterns = patternsArray.length();
                                    for (int i = 0; i < nPatterns; ++i) {
                                        urls.add(((JSONObject) patternsArray.get(i)).getString("imageUrl"));
                                    }
                                    FrameworkApplication.getInstance().ShowToast("get info success", false);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Placed after the catch, so a parse error still clears both
                                // indicators and shows any partial list.
                                mSwipyRefreshLayout.setRefreshing(false);
                                mAdapter.getDataList().addAll(urls);
                                mAdapter.notifyDataSetChanged();
                                mActivityMain.bar_pro.setVisibility(View.GONE);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Error path: no rows are added; both progress indicators are cleared.
                        System.out.println("---error.getMessage():" + error.getMessage());
                        mSwipyRefreshLayout.setRefreshing(false);
                        mActivityMain.bar_pro.setVisibility(View.GONE);
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // No form fields are sent with the POST.
                        Map<String, String> map = new HashMap<String, String>();
                        return map;
                    }

                };

                FrameworkApplication.getInstance().addToRequestQueue(stringRequest);
            }
        }, 1000);

    }
    @Override
    public void onClick(View v) {
        // Any other view id falls through with no effect.
        if (v.getId()==R.id.btn_1)
        {
            FrameworkApplication.getInstance().ShowToast("btn1", false);
        }
        else if (v.getId()==R.id.btn_2)
        {
            FrameworkApplication.getInstance().ShowToast("btn2", false);
        }

    }
    public class ViewHolder extends ViewHolderBase<String> {
        TextView tv_tiem;
        /**
         * RoundedImageViewNet is passed to networkImageViewUse, so it must be a NetworkImageView
         * subtype.
         */
        RoundedImageViewNet network_image_view;

        @Override
        public View createView(LayoutInflater inflater) {
            View v = inflater.inflate(R.layout.list_item_view, null);
            tv_tiem = (TextView) v.findViewById(R.id.tv_tiem);
            network_image_view = (RoundedImageViewNet) v.findViewById(R.id.network_image_view);
            return v;
        }

        @Override
        public void showData(int position, String item) {
            tv_tiem.setText(item);
            // Rows here have no click handler; the image is only displayed.
            networkImageViewUse(network_image_view, item);

        }
    }
}
