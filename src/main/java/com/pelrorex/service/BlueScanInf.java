/*
 * Callbacks a BLE scan presenter uses to report results to its view.
 */
package com.pelrorex.service;

import android.bluetooth.BluetoothDevice;

public interface BlueScanInf {
	
	void stopProgress();
	
	void setListView(BluetoothDevice device);
	
	void checkResult(boolean type);
}
