/*
 * Builds the list screen under the translucent bars that BaseActivity sets, and puts Fragment5 and
 * FragmentAnimList into their two frames on a fresh start only.
 */
package com.ldoublem.myframework.activity;

import android.os.Bundle;
import android.widget.ProgressBar;

import com.ldoublem.myframework.activity.fragment.Fragment5;
import com.ldoublem.myframework.activity.fragment.FragmentAnimList;
import com.ldoublem.myframework.base.BaseActivity;
import com.ldoublem.myframework.util.SystemBarUtils;
import com.pelrorex.ldoublem.myframework.R;

/**
 * The framework's list screen: Fragment5 above FragmentAnimList, and a progress bar both show
 * while loading.
 */
public class ActivityLists extends BaseActivity {
    public ProgressBar bar_pro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.framework_activity_lists);
        // The top padding is the status bar height and the bottom padding is the navigation bar
        // height, so content clears both bars; a 72 px status bar and no navigation bar give
        // padding (0, 72, 0, 0).
        findViewById(R.id.fw_root).setPadding(0, SystemBarUtils.getStatusBarHeight(this), 0,
                checkDeviceHasNavigationBar());
        bar_pro = (ProgressBar) findViewById(R.id.fw_bar_pro);
        // After recreation the fragment manager restores both fragments itself, so adding them
        // again would stack a second copy in each frame.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fw_list_1, Fragment5.newInstance(null))
                    .add(R.id.fw_list_2, FragmentAnimList.newInstance(null))
                    .commit();
        }
    }
}
