/*
 * Lists the notices fetched from the server and opens a tapped one in ActivityWeb. setViewdate
 * injects the views, sets up the title bar and its back action, binds a ListViewDataAdapter whose
 * rows ViewHolder builds, and then calls GetNotice once. GetNotice's success callback replaces the
 * adapter's whole data list with the parsed notices, so the list only ever shows the latest reply.
 * A reply whose MsgType is not 1 is shown as a toast of its title and leaves the list as it was.
 */
package com.pelrorex.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ldoublem.myframework.util.HttpUtil;
import com.pelrorex.activity.base.ActivitySports;
import com.pelrorex.entity.Notice;
import com.pelrorex.entity.SportsGlobalInfo;
import com.pelrorex.entity.base.Msg;
import com.pelrorex.ldoublem.myframework.R;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 消息: the notices from the server; a tap opens one in ActivityWeb.
 */
@SuppressLint("ResourceAsColor")
public class ActivityNotice extends ActivitySports {

	@ViewInject(id = R.id.lv_notice)
	ListView lv_notice;

	private ListViewDataAdapter<Notice> mAdapter;

	@Override
	protected boolean setFullscreen() {
		return false;
	}

	@Override
	protected int setViewId() {
		return R.layout.sport_activity_notice;
	}

	@Override
	protected void setViewdate(View parentView) {
		// lv_notice is filled by this injection from parentView, so it must run before the list is
		// used below; otherwise the field would still be null.
		FinalActivity.initInjectedView(this, parentView);
		setBarTitle(R.string.acc_notice);
		setBarTitleColor(R.color.white);
		setTxtNo(getString(R.string.tv_bake), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAdapter = new ListViewDataAdapter<Notice>();
		// ViewHolder is a non-static inner class, so the enclosing activity is passed along with
		// its class for the adapter to build row holders.
		mAdapter.setViewHolderClass(this, ViewHolder.class);
		lv_notice.setAdapter(mAdapter);
		lv_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's Notice comes back from the list's own adapter (mAdapter) by the tapped
				// position.
				Notice n = (Notice) ((Adapter) parent.getAdapter()).getItem(position);
				// ActivityWeb reads the notice back with getSerializable("notice").
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("notice", n);
				openActivity(ActivityWeb.class, mBundle);
			}
		});
		// The request is sent only after the adapter is attached, because the success callback
		// writes straight into mAdapter's data list.
		GetNotice();
	}

	private void GetNotice() {
		// The map is left empty, so the notice request carries no parameters.
		Map<String, String> mapValue = new HashMap<String, String>();
		mHttpUtil.getInfo(SportsGlobalInfo.httpUrl + SportsGlobalInfo.httpGetNotice, mapValue,
				getString(R.string.is_loading), this, new HttpUtil.OnGetInfo() {
					@Override
					public void OnSucceed(String s, Msg m) {
						if (m.getMsgType() == 1) {
							List<Notice> l = Notice.parse(s);
							// The list is cleared before the parsed notices are added, so a second
							// reply replaces rows rather than appending; a null parse result
							// leaves the list empty.
							mAdapter.getDataList().clear();
							if (l != null)
								mAdapter.getDataList().addAll(l);
							mAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(ActivityNotice.this, m.getMsgTitle(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void OnFailured(VolleyError volleyError) {
					}
				});
	}

	private class ViewHolder extends ViewHolderBase<Notice> {
		TextView tv_notice_title;
		TextView tv_notice_content;
		TextView tv_notice_time;

		@Override
		public View createView(LayoutInflater inflater) {
			View v = inflater.inflate(R.layout.sport_list_notice_item, null);
			tv_notice_title = (TextView) v.findViewById(R.id.tv_notice_title);
			tv_notice_content = (TextView) v.findViewById(R.id.tv_notice_content);
			tv_notice_time = (TextView) v.findViewById(R.id.tv_notice_time);
			return v;
		}

		@Override
		public void showData(int position, Notice n) {
			// showData fills the three TextViews that createView looked up, once per shown row,
			// with the Notice at that position.
			tv_notice_title.setText(n.getNotice_Title());
			tv_notice_content.setText(n.getNotice_Content());
			tv_notice_time.setText(n.getNotice_AddTime());
		}
	}
}
