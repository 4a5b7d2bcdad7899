package com.ldoublem.myframework.util.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Shows fragments.get(i) in the content frame when the i-th child of the bottom bar is tapped,
 * starting with the first. A shown fragment is only hidden when another is shown, so it keeps its
 * view. Both callers pass replace false, and nothing reads it.
 */
public class FragmentBottomTabAdapter implements View.OnClickListener {
    private FragmentActivity mFragmentActivity;
    private List<Fragment> mFragments;
    private int mFragmentContentId;
    private ViewGroup mBottomLayout;
    private int mCurrentTab = -1;
    private OnExtraCheckedChangedListener mOnExtraCheckedChangedListener;

    public FragmentBottomTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments,
                                    int fragmentContentId, ViewGroup bottomLayout, boolean replace) {
        mFragmentActivity = fragmentActivity;
        mFragments = fragments;
        mFragmentContentId = fragmentContentId;
        mBottomLayout = bottomLayout;
        for (int i = 0; i < bottomLayout.getChildCount(); i++) {
            bottomLayout.getChildAt(i).setOnClickListener(this);
        }
        showTab(0);
    }

    /**
     * Reports every tap; ischeck is false when the tab tapped was already shown.
     */
    @Override
    public void onClick(View view) {
        int index = mBottomLayout.indexOfChild(view);
        boolean ischeck = index != mCurrentTab;
        if (ischeck) {
            showTab(index);
        }
        if (mOnExtraCheckedChangedListener != null) {
            mOnExtraCheckedChangedListener.OnExtraCheckedChanged(view, index, ischeck);
        }
    }

    private void showTab(int index) {
        Fragment fragment = mFragments.get(index);
        FragmentTransaction ft = mFragmentActivity.getSupportFragmentManager().beginTransaction();
        if (mCurrentTab >= 0) {
            ft.hide(mFragments.get(mCurrentTab));
        }
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(mFragmentContentId, fragment);
        }
        ft.commitNow();
        mCurrentTab = index;
    }

    public void setOnExtraCheckedChangedListener(OnExtraCheckedChangedListener listener) {
        mOnExtraCheckedChangedListener = listener;
    }

    public interface OnExtraCheckedChangedListener {
        public void OnExtraCheckedChanged(View view, int index, boolean ischeck);
    }
}
