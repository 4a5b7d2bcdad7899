/*
 * Builds the four tab fragments and binds them to the bottom bar's children through
 * FragmentBottomTabAdapter, whose constructor shows the first tab at once. The activity then hears
 * every tap through OnExtraCheckedChanged and recolours the titles. mBottomBtns keeps the buttons
 * in child order, so a list index equals the tab index the adapter reports.
 */
package com.ldoublem.myframework.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ldoublem.myframework.activity.fragment.Fragment2;
import com.ldoublem.myframework.activity.fragment.Fragment3;
import com.ldoublem.myframework.activity.fragment.Fragment4;
import com.ldoublem.myframework.activity.fragment.FragmentMenu;
import com.ldoublem.myframework.base.BaseActivity;
import com.ldoublem.myframework.util.SystemBarUtils;
import com.ldoublem.myframework.util.adapter.FragmentBottomTabAdapter;
import com.ldoublem.myframework.view.BottomBtn;
import com.pelrorex.ldoublem.myframework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The framework's own main screen: Fragment2, Fragment3, Fragment4 and FragmentMenu in bottom
 * tabs, and a progress bar over them that the fragments show while loading.
 */
public class ActivityMain extends BaseActivity implements FragmentBottomTabAdapter.OnExtraCheckedChangedListener {
    public ProgressBar bar_pro;
    private List<BottomBtn> mBottomBtns = new ArrayList<BottomBtn>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.framework_activity_main);
        findViewById(R.id.fw_root).setPadding(0, SystemBarUtils.getStatusBarHeight(this), 0,
                checkDeviceHasNavigationBar());
        bar_pro = (ProgressBar) findViewById(R.id.fw_bar_pro);

        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(Fragment2.newInstance(null));
        fragments.add(Fragment3.newInstance(null));
        fragments.add(Fragment4.newInstance(null));
        fragments.add(FragmentMenu.newInstance(null));

        LinearLayout bottom = (LinearLayout) findViewById(R.id.fw_bottom);
        // titles[i] is matched to the i-th child, so the array needs at least as many entries as
        // the bar has children, and every child must be a BottomBtn for the cast to succeed.
        String[] titles = getResources().getStringArray(R.array.fw_tab_titles);
        for (int i = 0; i < bottom.getChildCount(); i++) {
            BottomBtn b = (BottomBtn) bottom.getChildAt(i);
            b.setTitle(titles[i]);
            // Only the first button starts highlighted, which matches showTab(0) in the adapter's
            // constructor.
            b.setSelectTitleColor(i == 0);
            mBottomBtns.add(b);
        }
        // The adapter sets itself as the click listener of each child, so the fragment list order
        // must match the child order.
        new FragmentBottomTabAdapter(this, fragments, R.id.fw_content, bottom, false)
                .setOnExtraCheckedChangedListener(this);
    }

    @Override
    public void OnExtraCheckedChanged(View view, int index, boolean ischeck) {
        // This also runs when the current tab is tapped again (ischeck false), and it only
        // re-highlights index; tapping the third button turns the colour on for i = 2 alone.
        for (int i = 0; i < mBottomBtns.size(); i++) {
            mBottomBtns.get(i).setSelectTitleColor(i == index);
        }
    }
}
