/*
 * Presenter calls a screen makes: support check, device scan, and go2Detail.
 */
package com.pelrorex.service;

import android.content.Context;

public interface PresenterBuleTooth {
	
	void scanDevice();
	
	void go2Detail(Context context,String str);
	
	void check();
}
