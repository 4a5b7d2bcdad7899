/*
 * Lists nearby Bluetooth devices and connects to the one the user taps, by binding
 * BluetoothLeService with that address. Scanning goes through PresenterBuleToothImp, which reports
 * back via the BlueScanInf methods setListView, checkResult and stopProgress. The screen talks to
 * ActivityMain with broadcasts on ActivityMain.BlueBoothflag, each carrying a string "type" code,
 * and hears back on BlueBoothReturnflag through ReceiveBroadCast. The saved preferences
 * "bluetoothaddress", "bluetoothname" and the "bluetoothaddressopen" flag are shared between the
 * button handlers, the list rows and the receiver. The flag is set true only when the receiver
 * gets type "1".
 */
package com.pelrorex.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout.OnRefreshListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.pelrorex.activity.base.ActivitySports;
import com.pelrorex.entity.BlueTooth;
import com.pelrorex.ldoublem.myframework.R;
import com.pelrorex.service.BlueScanInf;
import com.pelrorex.service.BluetoothLeService;
import com.pelrorex.service.PresenterBuleTooth;
import com.pelrorex.service.PresenterBuleToothImp;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ActivityBuleTooth extends ActivitySports implements
		OnClickListener,  OnRefreshListener,
		BlueScanInf {
	@ViewInject(id = R.id.btn_name)
	TextView btn_name;
	@ViewInject(id = R.id.btn_synchronous)
	TextView btn_synchronous;
	@ViewInject(id = R.id.btn_reset)
	TextView btn_reset;
	@ViewInject(id = R.id.btn_disconnect)
	TextView btn_disconnect;
	@ViewInject(id = R.id.lv_list_bluebooth)
	ListView lv_list_bluebooth;
	@ViewInject(id = R.id.swipyrefreshlayout_bluetooth)
	SwipyRefreshLayout swipyrefreshlayout_bluetooth;
	@ViewInject(id = R.id.lr_scaning)
	RelativeLayout lr_scaning;

	/**
	 * Rows are drawn by the inner ViewHolder; the data list is cleared before every rescan.
	 */
	private ListViewDataAdapter<BlueTooth> mAdapter;
	private PresenterBuleTooth presenter;
	/**
	 * Action name that ReceiveBroadCast is registered for; the replies it handles are type "1",
	 * "2" and "3".
	 */
	public static String BlueBoothReturnflag = "com.ldoublem.sportapp.blueboothReturn";
	/**
	 * Replaced by a new dialog on each device tap, so stopProgress and the receiver always act on
	 * the latest one.
	 */
	private ProgressDialog mProgressDialog;
	public ReceiveBroadCast receiveBroadCast;
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Clearing both the address map and the adapter list lets devices already seen show up
		// again in the new scan.
		case R.id.lr_scaning:
			if (presenter != null) {
				hasBlueTooth.clear();
				mAdapter.getDataList().clear();
				mAdapter.notifyDataSetChanged();
				mProgressDialog.show();
				presenter.scanDevice();
			}
			break;
		case R.id.btn_synchronous:

			// The sync, reset and disconnect buttons only broadcast type "2", "4" or "3" to
			// ActivityMain and do no Bluetooth work here.
			Intent intent2 = new Intent(ActivityMain.BlueBoothflag);
			intent2.putExtra("type", "2");
			sendBroadcast(intent2);

			break;
		case R.id.btn_reset:

			Intent intent4 = new Intent(ActivityMain.BlueBoothflag);
			intent4.putExtra("type", "4");
			sendBroadcast(intent4);
			Toast.makeText(this,
					getString(R.string.tv_buletoothResetsuccessed),
					Toast.LENGTH_SHORT).show();

			break;
		case R.id.btn_disconnect:
			// The connected flag is cleared before the disconnect broadcast, so taps on list items
			// are accepted again straight away.
			mSharedPreferencesUtil.putBooleanInfo("bluetoothaddressopen", false);
			Intent intent3 = new Intent(ActivityMain.BlueBoothflag);
			intent3.putExtra("type", "3");
			sendBroadcast(intent3);
			break;
		}

	}

	@Override
	protected boolean setFullscreen() {
		return false;
	}

	@Override
	protected int setViewId() {
		return R.layout.sport_activity_bluebooth;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void setViewdate(View parentView) {
		FinalActivity.initInjectedView(this, parentView);
		setBarTitle(R.string.tv_bulebooth);
		setBarTitleColor(R.color.white);
		setTxtNo(getString(R.string.tv_bake), new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		setTxtYes(getString(R.string.tv_buletoothhistory), new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openActivity(ActivityBuleToothHistory.class);
			}
		});
		initView();
		initBroadCast();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.is_buleboothloading));
		// The presenter is created after the list and receiver exist, because its callbacks use
		// them.
		presenter = new PresenterBuleToothImp(this);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The outcome comes back through checkResult, which closes the screen when the
				// check fails.
				presenter.check();
			}
		});
	}

	private void initView() {
		// The saved device name is shown only while the connected flag is true.
		if (mSharedPreferencesUtil.getBooleanInfo("bluetoothaddressopen", false)) {

			btn_name.setText(getString(R.string.tv_buletoothsynsuccessdnow)
					+ mSharedPreferencesUtil.getInfo("bluetoothname"));
		}

		btn_synchronous.setOnClickListener(this);
		btn_reset.setOnClickListener(this);
		btn_disconnect.setOnClickListener(this);
		lr_scaning.setOnClickListener(this);
		swipyrefreshlayout_bluetooth.setOnRefreshListener(this);
		mAdapter = new ListViewDataAdapter<BlueTooth>();
		mAdapter.setViewHolderClass(this, ViewHolder.class);
		lv_list_bluebooth.setAdapter(mAdapter);
		lv_list_bluebooth.setDivider(null);
		lv_list_bluebooth.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// While a device counts as connected, choosing another is refused with a toast.
				if (mSharedPreferencesUtil.getBooleanInfo(
						"bluetoothaddressopen", false)) {
					Toast.makeText(ActivityBuleTooth.this,
							R.string.tv_cannot_changelangue, Toast.LENGTH_SHORT)
							.show();
				} else {
					mProgressDialog = new ProgressDialog(
							ActivityBuleTooth.this);
					mProgressDialog
							.setMessage(getString(R.string.is_buleboothdiscovering));
					mProgressDialog.show();
					BlueTooth b = (BlueTooth) arg0.getAdapter().getItem(arg2);
					connBlueTooth(b.getAddress());
					mSharedPreferencesUtil.putInfo("bluetoothaddress",
							b.getAddress());
					mSharedPreferencesUtil.putInfo("bluetoothname", b.getName());
					// The flag stays false here; it turns true only when the receiver gets type
					// "1".
					mSharedPreferencesUtil.putBooleanInfo(
							"bluetoothaddressopen", false);
				}

			}
		});
	}

	public void connBlueTooth(String address) {
		Log.d("xx", "address:" + address);
		Intent intent1 = new Intent(this, BluetoothLeService.class);
		intent1.putExtra("address", address);
		// BIND_AUTO_CREATE starts the service if needed, and it receives the target through the
		// "address" extra. The connection object belongs to ActivityMain and is unbound in
		// onDestroy.
		bindService(intent1, ActivityMain.connection, BIND_AUTO_CREATE);
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {

		if (presenter != null) {
			hasBlueTooth.clear();
			mAdapter.getDataList().clear();
			mAdapter.notifyDataSetChanged();
			presenter.scanDevice();
		}
	}
	/**
	 * Keyed by device address, so repeated scan results for the same device add only one row.
	 */
	HashMap<String, BlueTooth> hasBlueTooth = new HashMap<String, BlueTooth>();
	@Override
	public void setListView(final BluetoothDevice device) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!hasBlueTooth.containsKey(device.getAddress())) {
				lr_scaning.setVisibility(View.GONE);

				final BlueTooth b = new BlueTooth();
				b.setName(device.getName());

				b.setAddress(device.getAddress());
				hasBlueTooth.put(device.getAddress(), b);
				mAdapter.getDataList().add(b);
				mAdapter.notifyDataSetChanged();
				}
			}
		});

	}

	@Override
	public void checkResult(boolean checked) {

		if (!checked) {
			Toast.makeText(this, getString(R.string.tv_bulebooth_error),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void stopProgress() {

		// Ends both kinds of progress display: the dialog used for button scans and device taps,
		// and the pull-to-refresh spinner.
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		swipyrefreshlayout_bluetooth.setRefreshing(false);
	}

	private class ViewHolder extends ViewHolderBase<BlueTooth> {

		TextView textName;
		View v;
		LinearLayout ly_item;
		TextView textSelect;

		@Override
		public View createView(LayoutInflater inflater) {
			v = inflater.inflate(R.layout.sport_list_bulebooth_item, null);

			textName = (TextView) v.findViewById(R.id.tv_name);

			return v;
		}

		@Override
		public void showData(int position, BlueTooth n) {

			if (n == null) {
				v.setVisibility(View.GONE);

			}

			// A null or empty name is replaced in the item itself with a fixed fallback label.
			if (n.getName() == null) {
				n.setName("未知设备");
			}
			if (n.getName().equals(""))
				n.setName("未知设备");

			textName.setText(n.getName());

			// Only the row whose address matches the saved one gets a suffix: connected when the
			// flag is true, closed when it is false.
			if (mSharedPreferencesUtil.getInfo("bluetoothaddress", "").equals(
					n.getAddress())) {
				if (mSharedPreferencesUtil.getBooleanInfo(
						"bluetoothaddressopen", false)) {
					textName.setText(n.getName()
							+ " "
							+ getString(R.string.tv_buletoothsynsuccessd));
				} else {
					textName.setText(n.getName() + " "
							+ getString(R.string.tv_buletoothsynclosd));
				}
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// unbindService throws if this activity never bound the connection, so the failure is
			// caught and only logged.
			unbindService(ActivityMain.connection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (receiveBroadCast != null) {
			unregisterReceiver(receiveBroadCast);
		}

	}

	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles the type "1", "2" and "3" codes from BlueBoothReturnflag broadcasts; any
			// other value is ignored.
			String message = intent.getStringExtra("type");
			if (message.equals("1")) {
				// Type "1" marks the connection as open and records when it began. It switches the
				// dialog to a non-cancelable syncing message, and reflist(true) then requests type
				// "5" after a delay.
				btn_name.setText(getString(R.string.tv_buletoothsynsuccessdnow)
						+ mSharedPreferencesUtil.getInfo("bluetoothname"));
				mSharedPreferencesUtil.putBooleanInfo("bluetoothaddressopen",
						true);
				mSharedPreferencesUtil.putLongInfo("bluetoothaddressstart",
						System.currentTimeMillis());
				mProgressDialog
						.setMessage(getString(R.string.tv_Synchronousing));
				mProgressDialog.setCancelable(false);
				reflist(true);

			} else if (message.equals("2")) {
				// Type "2" clears the shown name and the flag, redraws the rows, and answers
				// ActivityMain with type "6".
				btn_name.setText("");
				Toast.makeText(ActivityBuleTooth.this,
						getString(R.string.tv_buletoothsynclose),
						Toast.LENGTH_SHORT).show();
				mSharedPreferencesUtil.putBooleanInfo("bluetoothaddressopen",
						false);
                reflist(false);
                Intent intent1 = new Intent(ActivityMain.BlueBoothflag);
				intent1.putExtra("type", "6");
				sendBroadcast(intent1);
			} else if (message.equals("3")) {

				// Type "3" closes any progress dialog and sends type "4", the same code as the
				// reset button.
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Intent intent4 = new Intent(ActivityMain.BlueBoothflag);
				intent4.putExtra("type", "4");
				sendBroadcast(intent4);
				Toast.makeText(ActivityBuleTooth.this,
						getString(R.string.tv_buletoothsyndiscoversuccess),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Redrawing refreshes each row's connected or closed suffix. When getinfo is true, type "5" is
	 * broadcast 3000 ms later, posted through the lr_scaning view.
	 */
	private void reflist(boolean getinfo) {
		mAdapter.notifyDataSetChanged();
		if(getinfo)
		{
			lr_scaning.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					 Intent intent5 = new Intent(ActivityMain.BlueBoothflag);
					intent5.putExtra("type", "5");
					sendBroadcast(intent5);
				}
			}, 3000);
		   
		}
	}

	public void initBroadCast() {

		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BlueBoothReturnflag);
		// Registered here through the base class and unregistered in onDestroy.
		registerAppReceiver(this, receiveBroadCast, filter);
	}
}
