package com.ldoublem.myframework.base;

import android.view.View;
import android.widget.ListView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.pelrorex.ldoublem.myframework.R;

import in.srain.cube.views.list.ListViewDataAdapter;

/**
 * A pull-to-refresh list. setActivity runs first, then the header and footer from setListTopView
 * and setListBottomView (null for none) are added, the adapter is made and handed to
 * setListItemView, and setInfo runs last.
 */
public abstract class BaseFragmentMain<T> extends BaseFragment {
    protected SwipyRefreshLayout mSwipyRefreshLayout;
    protected ListView mListView;
    protected ListViewDataAdapter<T> mAdapter;

    @Override
    protected int setViewId() {
        return R.layout.base_fragment_list;
    }

    @Override
    protected void setViewdate(View v) {
        setActivity();
        mSwipyRefreshLayout = (SwipyRefreshLayout) v.findViewById(R.id.fw_swipy);
        mSwipyRefreshLayout.setOnRefreshListener(this);
        mListView = (ListView) v.findViewById(R.id.fw_list);
        View top = setListTopView();
        if (top != null) {
            mListView.addHeaderView(top);
        }
        View bottom = setListBottomView();
        if (bottom != null) {
            mListView.addFooterView(bottom);
        }
        mAdapter = new ListViewDataAdapter<T>();
        setListItemView(mAdapter);
        mListView.setAdapter(mAdapter);
        setInfo();
    }

    protected abstract void setActivity();

    protected abstract void setInfo();

    protected abstract View setListTopView();

    protected abstract View setListBottomView();

    protected abstract void setListItemView(ListViewDataAdapter<T> madapter);
}
