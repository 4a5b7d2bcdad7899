/*
 * Shows a web page inside the title-bar frame built by ActivitySports. The base onCreate inflates
 * the layout from setViewId and then calls setViewdate. That method injects the views, wires the
 * bar's back and refresh texts, configures the WebView in initweb, and then loads the page named
 * by a serialized Notice extra. Two buttons step the shared text zoom up or down. Page progress
 * drives the bar title, and the back key walks the WebView history before leaving.
 */
package com.pelrorex.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.pelrorex.activity.base.ActivitySports;
import com.pelrorex.entity.Notice;
import com.pelrorex.entity.SportsGlobalInfo;
import com.pelrorex.ldoublem.myframework.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

@SuppressLint("ResourceAsColor") 
public class ActivityWeb extends ActivitySports {

	@ViewInject(id = R.id.webview)
	WebView mWebView;
	
	@ViewInject(id = R.id.btn_d)
	Button btn_d;
	@ViewInject(id = R.id.btn_x)
	Button btn_x;
	WebSettings setting;
	/**
	 * Text zoom percent shared by both zoom buttons, starting at normal size; for example, two
	 * taps on btn_d give 300 and one tap on btn_x then gives 200.
	 */
	int zoom=100;
	@Override
	protected boolean setFullscreen() {
		// Returning false makes the base class pad the content area below the measured title bar.
		return false;
	}

	@Override
	protected int setViewId() {
		return R.layout.sport_activity_webview;
	}

	@Override
	protected void setViewdate(View view) {// 加载UI布局
		// This must run before initweb, which reads mWebView, btn_d and btn_x; those fields stay
		// null until injection fills them.
		FinalActivity.initInjectedView(this, view);
		setBarTitleColor(R.color.white);
		setTxtNo(getString(R.string.tv_bake), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		setTxtYes(getString(R.string.tv_refresh), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mWebView.reload();
			}
		});
		initweb();
		// Runs after initweb, so the clients and settings already apply to the first page load.
		getIntentInfo();
	}

	private void getIntentInfo() {
		// Without a "notice" extra nothing is loaded, and the progress callback never sets a
		// title.
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("notice")) {
			Notice n = (Notice) getIntent().getExtras().getSerializable(
					"notice");
			if(n.getNotice_Url()!=null&&!n.getNotice_Url().equals("")){
				mWebView.loadUrl(n.getNotice_Url());
			}else{
				// A null or empty URL falls back to the base web address followed by the notice
				// id.
				mWebView.loadUrl(SportsGlobalInfo.httpWeb + n.getNotice_Id());

			}
			
		}

	}
	
	
	private void initweb(){
		setting=mWebView.getSettings();
		btn_d.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				zoom+=100;
				 setting.setTextZoom(zoom);
			}
		});
		btn_x.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				zoom-=100;
				// The decrease stops at 100: from 100, one tap gives 0, which is reset to 100.
				if(zoom<100){
					zoom=100;
				}
			    setting.setTextZoom(zoom);
			}
		});
		setting.setJavaScriptEnabled(true);
		setting.setDomStorageEnabled(true);
		setting.setDatabaseEnabled(true);
		String databasePath = ActivityWeb.this.getApplicationContext()
				.getCacheDir().getAbsolutePath();
		setting.setDatabasePath(databasePath);

		// 设置Web视图
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http://") || url.startsWith("https://")) {
					view.loadUrl(url);
				} else {
					// other schemes (tel:, mailto:, an app's own) go to the app that handles them
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
					}
				}
				// Returning true means the app handled the URL in both branches; a scheme no app
				// handles is dropped silently by the empty catch.
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {

				// 标题的初始化设置

				if (newProgress < 100) {
					// 页面加载完成之前的加载信息
					ActivityWeb.this
							.setBarTitle(getString(R.string.is_loading) + "...");
				} else if (newProgress == 100) {
					// 页面加载完成时的加载信息
					String t = mWebView.getTitle();// 得到下载网页的原始标题

					// At 100 percent the bar shows the page's own title in place of the loading
					// text.
					ActivityWeb.this.setBarTitle(t);

				
				}

				super.onProgressChanged(view, newProgress);
			}
		});
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
	}


	// 点击的是硬件的返回键的监听事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back goes to the previous page only when history exists; otherwise the key reaches the
		// default handling, which closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& mWebView.canGoBack()) {
			// 调用WebView的goBack（）方法以显示上一页面
			mWebView.goBack();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
