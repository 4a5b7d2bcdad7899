/*
 * Builds a side menu as a list of five fixed text entries inside an ActivityMain host. The header
 * shows a rounded avatar. Tapping the avatar opens a themed single-choice dialog with the same
 * five labels. setActivity stores the host, which the header builder needs for its shared image
 * loader and options. setInfo fills the adapter once, and a refresh loads nothing new.
 */
package com.ldoublem.myframework.activity.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.ldoublem.myframework.activity.ActivityMain;
import com.ldoublem.myframework.base.BaseFragmentMain;
import com.ldoublem.myframework.util.Options;
import com.makeramen.RoundedImageView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.pelrorex.ldoublem.myframework.R;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

import java.util.ArrayList;

public class FragmentMenu extends BaseFragmentMain<String> {
    /**
     * Host activity, assigned by setActivity. setListTopView reads its mImageloader and mOptions,
     * so it depends on the cast having happened first.
     */
    private ActivityMain mActivityMain;

    public static FragmentMenu newInstance(Bundle b) {
        FragmentMenu f = new FragmentMenu();
        if (b != null) {
            f.setArguments(b);
        }
        return f;
    }

    @Override
    protected View setListTopView() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.list_menu_top_view, null);
        RoundedImageView iv_photo = (RoundedImageView) v.findViewById(R.id.iv_photo);

        mActivityMain.mOptions = Options.getListOptions(R.drawable.whiteDrawable, R.drawable.whiteDrawable);
        mActivityMain.mImageloader.displayImage("http://img.example/avatar.jpg", iv_photo, mActivityMain.mOptions);
        // The click builds a fresh list of labels each time, the fixed prefix followed by indexes
        // 0 to 4, which matches the menu entries added in setInfo.
        iv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> items = new ArrayList<String>();
                for (int i = 0; i < 5; i++) {
                    items.add("主页" + i);
                }

                AlertDialogWrapper.Builder b = new AlertDialogWrapper.Builder(getActivity()).setTitle("demo_user");

                // Positive, negative and neutral buttons and the selection widget all use the app
                // theme colour.
                b.positiveColorRes(R.color.themeColor);
                b.negativeColorRes(R.color.themeColor);
                b.neutralColorRes(R.color.themeColor);
                b.widgetColorRes(R.color.themeColor);

                // Index 0 is preselected. The choice and "yes" listeners are empty, so picking an
                // entry changes nothing in the fragment.
                b.setSingleChoiceItems(items.toArray(new String[]{}), 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                b.show();

            }
        });

        return v;
    }

    @Override
    protected View setListBottomView() {
        return null;
    }

    public class ViewHolder extends ViewHolderBase<String> {
        TextView tv;

        @Override
        public View createView(LayoutInflater inflater) {
            // The row view is a bare TextView made in code rather than inflated. Padding is in
            // pixels: 20 horizontal and 30 vertical.
            tv = new TextView(getActivity());
            tv.setPadding(20, 30, 20, 30);
            tv.setTextColor(getActivity().getResources().getColor(android.R.color.black));
            return tv;
        }

        @Override
        public void showData(int position, String item) {
            tv.setText(item);


        }
    }

    @Override
    protected void setListItemView(ListViewDataAdapter<String> madapter) {
        madapter.setViewHolderClass(this, ViewHolder.class);
    }

    @Override
    protected void setActivity() {
        mActivityMain = (ActivityMain) getActivity();
    }

    @Override
    protected void setInfo() {

        // Removing the divider makes the menu entries run together without separator lines.
        mListView.setDivider(null);

        // Fills the menu with five entries built from the label prefix plus an index (0 to 4),
        // then refreshes the list once.
        for (int i = 0; i < 5; i++) {
            mAdapter.getDataList().add("主页" + i);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only the base behaviour runs. Nothing is fetched or added, so the five entries stay as
        // they are.
        super.onRefresh(direction);
    }
}
