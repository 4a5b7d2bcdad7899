package com.ldoublem.myframework.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

/**
 * The view is inflated from setViewId and handed to setViewdate. The fragment can serve as the
 * refresh listener of a SwipyRefreshLayout; onRefresh does nothing unless overridden.
 */
public abstract class BaseFragment extends Fragment implements SwipyRefreshLayout.OnRefreshListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(setViewId(), container, false);
        setViewdate(v);
        return v;
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
    }

    protected abstract int setViewId();

    protected abstract void setViewdate(View v);
}
