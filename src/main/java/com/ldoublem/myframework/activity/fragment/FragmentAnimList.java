/*
 * Shows an animated pull-to-refresh list of pattern image URLs from the COLOURlovers API, built on
 * BaseFragmentAnimList and its mActivityFragment host reference. setData starts the first load of
 * ten patterns. onRefresh picks how many patterns to request from the pull direction and stores
 * the URL in a field before calling getInfo. getInfo waits one second, posts a Volley request and
 * appends every returned imageUrl to the adapter. Rows show each URL as text and load the image
 * from it.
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
import com.ldoublem.myframework.applicaciotn.FrameworkApplication;
import com.ldoublem.myframework.base.BaseFragmentAnimList;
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

public class FragmentAnimList extends BaseFragmentAnimList<String> {
    /**
     * Last URL chosen by onRefresh. It stays null until the first pull, and it keeps its previous
     * value when a direction other than TOP or BOTTOM arrives.
     */
    String URL = null;

    public static FragmentAnimList newInstance(Bundle b) {
        FragmentAnimList f = new FragmentAnimList();
        if (b != null) {
            f.setArguments(b);
        }
        return f;
    }

    @Override
    protected View setListTopView() {
        LinearLayout v = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_top_view, null);
        RoundedImageView iv_photo = (RoundedImageView) v.findViewById(R.id.iv_photo);
        // Overwrites the host's shared display options before loading the avatar into the header's
        // rounded image.
        mActivityFragment.mOptions = Options.getListOptions(R.drawable.whiteDrawable, R.drawable.whiteDrawable);
        mActivityFragment.mImageloader.displayImage("http://img.example/avatar.jpg", iv_photo, mActivityFragment.mOptions);
        return v;
    }

    @Override
    protected View setTopView(View view) {
        // No top view is supplied to the base class.
        return null;
    }

    @Override
    protected View setListBottomView() {
        // No footer view is supplied, unlike the header built above.
        return null;
    }

    @Override
    protected boolean showActionAnim() {
        // Returning true switches on the base class's action animation.
        return true;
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
            networkImageViewUse(network_image_view, item);
        }
    }

    @Override
    protected void setListItemView(ListViewDataAdapter<String> madapter) {
        // Registers the inner ViewHolder, which the adapter instantiates through this fragment
        // because the class is non-static.
        madapter.setViewHolderClass(this, ViewHolder.class);
    }

    private void networkImageViewUse(NetworkImageView iv, String url) {
        // Creates a loader over the shared application request queue, with a BitmapLruCache made
        // for this call only, then starts the NetworkImageView fetch.
        ImageLoader imLoader = new ImageLoader(FrameworkApplication.getInstance().getRequestQueue(), new BitmapLruCache());
        iv.setImageUrl(url, imLoader);

    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        super.onRefresh(direction);
        // A pull from the bottom requests one pattern and a pull from the top requests two. Both
        // results are appended at the end of the list.
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            URL = "http://www.colourlovers.com/api/patterns/new?format=json&numResults=1";
        } else if (direction == SwipyRefreshLayoutDirection.TOP) {
            URL = "http://www.colourlovers.com/api/patterns/new?format=json&numResults=2";
        }
        getInfo(URL);
    }

    /**
     * The parameter shadows the URL field, so the runnable captures the value passed at call time,
     * not whatever the field holds one second later.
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
                                // A JSONException stops the loop, but the URLs gathered before it
                                // are kept and appended below.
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
                                // Cleanup runs on every successful response, whether or not
                                // parsing succeeded.
                                mSwipyRefreshLayout.setRefreshing(false);
                                mAdapter.getDataList().addAll(urls);
                                mAdapter.notifyDataSetChanged();
                                mActivityFragment.bar_pro.setVisibility(View.GONE);

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                System.out.println("---error.getMessage():" + error.getMessage());
                                // On failure the adapter is not touched, and only the loading
                                // indicators are hidden.
                                mSwipyRefreshLayout.setRefreshing(false);
                                mActivityFragment.bar_pro.setVisibility(View.GONE);
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // An empty map means the POST body has no form fields, so the query string
                        // alone carries numResults and format.
                        Map<String, String> map = new HashMap<String, String>();
                        return map;

                    }
                };

                FrameworkApplication.getInstance().addToRequestQueue(stringRequest);

            }

        }, 1000);
    }

    @Override
    protected void setData() {
        mSwipyRefreshLayout.setRefreshing(true);
        getInfo("http://www.colourlovers.com/api/patterns/new?format=json&numResults=10");
        // Showing the bar after getInfo is fine, because the request is only posted one second
        // later.
        mActivityFragment.bar_pro.setVisibility(View.VISIBLE);
    }


}
