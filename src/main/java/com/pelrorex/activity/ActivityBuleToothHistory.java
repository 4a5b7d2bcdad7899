/*
 * Lists the Bluetooth devices saved in the local database for the signed-in user and lets the user
 * delete one of them through the server. setViewdate injects the views, sets up the title-bar
 * buttons, and builds the adapter in initView before the first load. The sync button,
 * pull-to-refresh and a successful delete all end by rereading the database through getDeviceList.
 * A device counts as connected when its key equals the stored "bluetoothaddress" preference and
 * the "bluetoothaddressopen" flag is true. A connected device is labelled online and cannot be
 * deleted.
 */
package com.pelrorex.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.android.volley.VolleyError;
import com.ldoublem.myframework.util.HttpUtil;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.pelrorex.activity.base.ActivitySports;
import com.pelrorex.entity.BlueTooth;
import com.pelrorex.entity.Device;
import com.pelrorex.entity.SportsGlobalInfo;
import com.pelrorex.entity.User;
import com.pelrorex.entity.base.Msg;
import com.pelrorex.ldoublem.myframework.R;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ActivityBuleToothHistory extends ActivitySports implements
		View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {
	
	@ViewInject(id = R.id.lv_list_bluebooth)
	ListView lv_list_bluebooth;

	@ViewInject(id = R.id.swipyrefreshlayout_bluetooth)
	SwipyRefreshLayout swipyrefreshlayout_bluetooth;

	

	private ListViewDataAdapter<Device> mAdapter;

	HashMap<String, BlueTooth> hasBlueTooth = new HashMap<String, BlueTooth>();
	List<Device> lhasDevice = new ArrayList<Device>();


	User mUser = null;

	@Override
	protected boolean setFullscreen() {
		return false;
	}

	@Override
	protected int setViewId() {
		return R.layout.sport_activity_bluebooth_history;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void setViewdate(View parentView) {
		FinalActivity.initInjectedView(this, parentView);

		mUser = getUserFromDb(true);
		setBarTitle(R.string.tv_buletoothhistorytitle);
		setBarTitleColor(R.color.white);

		setTxtNo(getString(R.string.tv_bake), new View.OnClickListener() { // 设置左边键的内容
					public void onClick(View v) {
						finish();
					}
				});
		setTxtYes(getString(R.string.tv_Synchronousing1),
				new View.OnClickListener() {// 设置右边键的内容
					public void onClick(View v) {
						// GetDiviceInfo comes from the base class and receives a callback that
						// reloads the list from the database.
						GetDiviceInfo(new Runnable() {
							public void run() {
								getDeviceList();
							}
						});
					}
				});

		// initView has to run before getDeviceList because getDeviceList writes into mAdapter,
		// which initView creates.
		initView();

		getDeviceList();

	}

	// 获取Device历史蓝牙数据
	private void getDeviceList() {
		// Replaces lhasDevice with every Device row whose Device_User column equals the current
		// user's id.
		lhasDevice = mFinalDb.findAllByWhere(Device.class, "Device_User = '"
				+ getUserFromDb(false).getUser_Id() + "'");

		// Both branches clear the adapter first, so a null or empty query result shows an empty
		// list rather than stale rows.
		if (lhasDevice != null && lhasDevice.size() > 0) {			
			mAdapter.getDataList().clear();
			mAdapter.getDataList().addAll(lhasDevice);
			mAdapter.notifyDataSetChanged();
		} else {			
			mAdapter.getDataList().clear();
			mAdapter.notifyDataSetChanged();
		}
	}

	private void initView() {
		swipyrefreshlayout_bluetooth.setOnRefreshListener(this);

		mAdapter = new ListViewDataAdapter<Device>();
		mAdapter.setViewHolderClass(this, ViewHolder.class);
		lv_list_bluebooth.setAdapter(mAdapter);
		lv_list_bluebooth.setDivider(null);

		lv_list_bluebooth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Device device = (Device) parent.getAdapter().getItem(
						position);

				// Uses the same connected-device test as showData; a connected device only
				// produces a toast and no delete dialog.
				if (mSharedPreferencesUtil.getInfo("bluetoothaddress", "")
						.equals(device.getDevice_Key())
						&& mSharedPreferencesUtil.getBooleanInfo(
								"bluetoothaddressopen", false)) {
					Toast.makeText(ActivityBuleToothHistory.this,
							getString(R.string.tv_buletoothonlinenotdelete), Toast.LENGTH_SHORT)
							.show();
				} else {
					AlertDialogWrapper.Builder a_builder = new AlertDialogWrapper.Builder(
							ActivityBuleToothHistory.this).setTitle(R.string.tv_hint);
					a_builder.positiveColorRes(R.color.google_red);
					a_builder.negativeColorRes(R.color.themeColor);
					a_builder.neutralColorRes(R.color.themeColor);
					a_builder.widgetColorRes(R.color.themeColor); // 设置button颜色

					// The dialog has only a confirm button, which sends the device id to
					// deleteDivice.
					a_builder.setMessage(R.string.tv_is_delete)
							.setPositiveButton(R.string.tv_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {									
											deleteDivice(device.getDevice_Id());
										}
									});
					a_builder.show();
				}

			}
		});
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// The reload is held back 3000 ms before the spinner is cleared, and the pull direction is
		// ignored.
		swipyrefreshlayout_bluetooth.postDelayed(new Runnable() {
			@Override
			public void run() {
				getDeviceList();
				swipyrefreshlayout_bluetooth.setRefreshing(false);

			}
		}, 3000);
	}

	/**
	 * The adapter creates one holder per row view. createView inflates the row and keeps the name
	 * label, and showData fills that label for each item.
	 */
	private class ViewHolder extends ViewHolderBase<Device> {

		TextView textSelect;
		TextView textName;
		View v;
		LinearLayout ly_item;

		@Override
		public View createView(LayoutInflater inflater) {
			v = inflater.inflate(R.layout.sport_list_bulebooth_item, null);
			
			textName = (TextView) v.findViewById(R.id.tv_name);
			return v;
		}

		@Override
		public void showData(int position, Device itemData) {
			textName.setText(itemData.getDevice_Name());
			// Adds the online label after the name for the connected device only; other rows show
			// just the name.
			if (mSharedPreferencesUtil.getInfo("bluetoothaddress", "").equals(
					itemData.getDevice_Key())
					&& mSharedPreferencesUtil.getBooleanInfo(
							"bluetoothaddressopen", false)) {
				textName.setText(itemData.getDevice_Name() + " "
						+ getString(R.string.tv_buletoothonline));
			}
		}
	}

	/**
	 * Returns the possessive suffix for the current language: the stored "language" preference if
	 * one is set, otherwise isZh(). "zh" gives the Chinese particle and any other value gives "'s
	 * ".
	 */
	private String setWhos() {
		String name;
		if (mSharedPreferencesUtil.getInfo("language", "").equals("")) {
			name = isZh() ? "的" : "'s ";
		} else {
			name = mSharedPreferencesUtil.getInfo("language").equals("zh") ? "的" : "'s ";
		}
		return name;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

	}

	// 删除蓝牙设备
	private void deleteDivice(final int id) {
		Map<String, String> mapValue = new HashMap<String, String>();
		// The numeric id is sent as its decimal text, e.g. 7 becomes "7".
		mapValue.put("Device_Id", id +"");
		
		mHttpUtil.getInfo(
				SportsGlobalInfo.httpUrl + SportsGlobalInfo.httpDelDevice,
				mapValue, getString(R.string.is_loading),
				ActivityBuleToothHistory.this, new HttpUtil.OnGetInfo() {

					@Override
					public void OnSucceed(String response, Msg msg) {

						// A message type of 1 means the server deleted the device; only then is
						// the local row removed and the list reread.
						if (msg.getMsgType() == 1) {
							Toast.makeText(ActivityBuleToothHistory.this,
									R.string.tv_buletoothonlinedelete, Toast.LENGTH_SHORT).show();
							mFinalDb.deleteByWhere(Device.class, "Device_Id = '" + id + "'");
							getDeviceList();
							swipyrefreshlayout_bluetooth.setRefreshing(false);
						} else {
							// On any other type the server's message title is shown and the local
							// row is kept.
							Toast.makeText(ActivityBuleToothHistory.this,
									msg.getMsgTitle(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void OnFailured(VolleyError error) {
						// 连接不上服务器得情况
					}
				}, true);
	}
}
