/*
 * Shows a pull-to-refresh list of pattern image URLs fetched as JSON from a web API. setActivity
 * caches the hosting ActivityMain. setInfo starts the spinner and calls getInfo, and onRefresh
 * calls getInfo again. getInfo waits one second, queues a Volley POST, reads each element's
 * imageUrl and appends the strings to the base class's adapter. Each row shows its URL as text and
 * loads it into a NetworkImageView; tapping the image opens a dialog that loads it again through
 * the activity's image loader.
 */
package com.ldoublem.myframework.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.ldoublem.myframework.applicaciotn.FrameworkApplication;
import com.ldoublem.myframework.base.BaseFragmentMain;
import com.ldoublem.myframework.util.BitmapLruCache;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.pelrorex.activity.ActivityMain;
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
 * List items are plain String image URLs, the type argument handed to the base fragment.
 */
public class Fragment1 extends BaseFragmentMain<String> {
    /**
     * Null until setActivity runs; the row click handler reads its image loader and options.
     */
    private ActivityMain mActivityMain;

    /**
     * A null bundle leaves the fragment's arguments unset rather than empty.
     */
    public static Fragment1 newInstance(Bundle b) {
        Fragment1 f = new Fragment1();
        if (b != null) {
            f.setArguments(b);
        }
        return f;
    }
    @Override
    protected void setActivity() {
        // Throws ClassCastException if the fragment is attached to any other activity type.
        mActivityMain=((ActivityMain)getActivity());
    }
    @Override
    protected void setInfo() {
        // With TOP, only a pull from the top of the list starts a refresh.
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        // The spinner shows at once, about a second before the delayed request is even queued;
        // both of getInfo's callbacks turn it off.
        mSwipyRefreshLayout.setRefreshing(true);
        getInfo("http://www.colourlovers.com/api/patterns/new?format=json&numResults=5");
    }

    @Override
    protected View setListTopView() {
        return null;
    }

    @Override
    protected View setListBottomView() {
        return null;
    }

    @Override
    protected void setListItemView(ListViewDataAdapter<String> madapter) {
        // ViewHolder is a non-static inner class, so each instance needs this fragment as its
        // enclosing object; passing this lets the adapter construct it.
        madapter.setViewHolderClass(this, ViewHolder.class);
    }

    /**
     * Binds url to iv through a Volley ImageLoader backed by the application's request queue and a
     * BitmapLruCache; NetworkImageView cancels its earlier request when a reused row gets a
     * different URL.
     */
    private void networkImageViewUse(NetworkImageView iv, String url) {
        ImageLoader imLoader = new ImageLoader(FrameworkApplication.getInstance()
                .getRequestQueue(), new BitmapLruCache());
        iv.setImageUrl(url, imLoader);

    }
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Base handling runs first, then a new fetch whose results are added after the rows
        // already shown.
        super.onRefresh(direction);
        getInfo("http://www.colourlovers.com/api/patterns/new?format=json&numResults=5");
    }
    private void getInfo(final String URL) {
        // Handler() binds to the calling thread's looper, so run() executes on that thread 1000 ms
        // later and only then builds and queues the request.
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
                                    // The body must be a top-level JSON array: five objects each
                                    // holding imageUrl give five strings. If the third lacks that
                                    // key, getString throws, the toast is skipped, and the two
                                    // URLs already collected are still appended below.
                                    JSONArray patternsArray = new JSONArray(response);
                                    int nPatterns = patternsArray.length();
                                    for (int i = 0; i < nPatterns; ++i) {
                                        urls.add(((JSONObject) patternsArray.get(i)).getString("imageUrl"));
                                    }
                                    FrameworkApplication.getInstance().ShowToast("get info success", false);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Sits after the try/catch, so a parse failure still stops the
                                // spinner and keeps any partial results.
                                mSwipyRefreshLayout.setRefreshing(false);
                                // Appended to the existing data list; nothing here clears earlier
                                // items.
                                mAdapter.getDataList().addAll(urls);
                                mAdapter.notifyDataSetChanged();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("---error.getMessage():" + error.getMessage());
                        // On a network or server error no rows change; only the spinner stops.
                        mSwipyRefreshLayout.setRefreshing(false);
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // An empty map, so the POST carries no form fields.
                        Map<String, String> map = new HashMap<String, String>();
                        return map;
                    }

                };

                FrameworkApplication.getInstance().addToRequestQueue(stringRequest);
            }
        }, 1000);

    }

    /**
     * Row holder; being inner, it can call networkImageViewUse and reach mActivityMain.
     */
    public class ViewHolder extends ViewHolderBase<String> {
        TextView tv_tiem;
        NetworkImageView network_image_view;
        @Override
        public View createView(LayoutInflater inflater) {
            // With a null parent, layout params on the XML root are not applied.
            View v=inflater.inflate(R.layout.list_item_view,null);
            tv_tiem=(TextView)v.findViewById(R.id.tv_tiem);
            network_image_view=(NetworkImageView)v.findViewById(R.id.network_image_view);
            return v;
        }

        @Override
        public void showData(int position, final String item) {
            tv_tiem.setText(item);
            networkImageViewUse(network_image_view, item);
            network_image_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh ImageView per tap becomes the dialog's content, filled by the
                    // activity's loader with whatever mOptions the activity currently holds.
                    ImageView iv=new ImageView(getActivity());
                    mActivityMain.mImageloader.displayImage(item, iv,mActivityMain.mOptions);
                    // A null title leaves the dialog showing only the image.
                    new AlertDialogWrapper.Builder(getActivity())
                            .setView(iv)
                            .setTitle(null)
                            .show();
                }
            });
        }
    }
}
