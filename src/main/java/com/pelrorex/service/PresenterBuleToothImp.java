/*
 * Presenter that checks BLE support, runs timed LE scans and reports to a BlueScanInf view. check
 * must run first, because it sets the adapter that scanDevice needs and turns Bluetooth on when it
 * is supported. A scan passes each result to the view, then stops after six seconds and tells the
 * view to stop its progress.
 */
package com.pelrorex.service;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

public class PresenterBuleToothImp implements PresenterBuleTooth {
	
	private BlueScanInf mainview;
	private BluetoothAdapter bluetoothadapter;
	Handler mhandler = new Handler();

	/**
	 * The view must also be an Activity, because check casts it to reach system services and the
	 * package manager.
	 */
	public PresenterBuleToothImp(BlueScanInf main){
		this.mainview=main;
	}
	
	@Override
	public void scanDevice() {
		if(bluetoothadapter==null){
			Log.d("xx", "scanDevice null");
		}else{
			scanLeDevice(true);
		}
	}

	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// The stop is posted before the scan starts, 6000 ms ahead, on the handler of the
			// thread that created this presenter.
			mhandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					bluetoothadapter.stopLeScan(callback);
					Log.d("xx", "stopscan");
					mainview.stopProgress();
					Log.d("xx", "stopprogress");
				}
			}, 6000);

			bluetoothadapter.startLeScan(callback);
			Log.d("xx", "startscan");
		} else {
			bluetoothadapter.stopLeScan(callback);
		}
	}
	
	@Override
	public void check() {
		BluetoothManager manager = (BluetoothManager) ((Activity) mainview).getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothadapter = manager.getAdapter();
		if (bluetoothadapter == null) {
			mainview.checkResult(false);
		} else if (!((Activity) mainview).getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			mainview.checkResult(false);
		} else {
			mainview.checkResult(true);
			// enable is requested only when BLE is supported and the adapter is off; it returns
			// before the radio is actually on.
			if (!bluetoothadapter.isEnabled()) {
				bluetoothadapter.enable();
			}
		}
	}

	@Override
	public void go2Detail(Context context, String str) {
	}
	
	
	private BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Called for each advertisement received, so the same device can be reported more than
			// once.
			mainview.setListView(device);
		}
	};


}
