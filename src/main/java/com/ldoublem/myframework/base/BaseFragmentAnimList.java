package com.ldoublem.myframework.base;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.ldoublem.myframework.activity.ActivityLists;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

/**
 * The list of BaseFragmentMain hosted by an ActivityLists, pulled from the top or the bottom. The
 * view from setTopView (null for none) sits above the list; with showActionAnim the rows slide in
 * whenever the data changes. setData loads the first rows.
 */
public abstract class BaseFragmentAnimList<T> extends BaseFragmentMain<T> {
    protected ActivityLists mActivityFragment;

    @Override
    protected void setViewdate(View v) {
        super.setViewdate(v);
        View top = setTopView(v);
        if (top != null) {
            ((ViewGroup) v).addView(top, 0);
        }
    }

    @Override
    protected void setActivity() {
        mActivityFragment = (ActivityLists) getActivity();
    }

    @Override
    protected void setInfo() {
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        if (showActionAnim()) {
            mListView.setLayoutAnimation(new LayoutAnimationController(
                    AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left)));
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    mListView.scheduleLayoutAnimation();
                }
            });
        }
        setData();
    }

    protected abstract View setTopView(View view);

    protected abstract boolean showActionAnim();

    protected abstract void setData();
}
