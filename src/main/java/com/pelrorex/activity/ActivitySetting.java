/*
 * Settings screen that shows the installed version name and handles taps for password change,
 * sharing, notices, language, about and app update. Each onResume asks the server for system
 * parameters and keeps the parsed result in mSys. Until that reply arrives, sharing leaves out the
 * download link and the update row does nothing. An update is offered whenever the server version
 * string differs from the installed one. Once confirmed, the package is installed from disk if
 * already downloaded, otherwise it is fetched with a progress dialog first.
 */
package com.pelrorex.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.android.volley.VolleyError;
import com.ldoublem.myframework.applicaciotn.FrameworkApplication;
import com.ldoublem.myframework.util.HttpUtil;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pelrorex.activity.base.ActivitySports;
import com.pelrorex.entity.SportsGlobalInfo;
import com.pelrorex.entity.Sys;
import com.pelrorex.entity.base.Msg;
import com.pelrorex.ldoublem.myframework.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 设置
 */
@SuppressLint("ResourceAsColor")
public class ActivitySetting extends ActivitySports implements View.OnClickListener {

	
	/**
	 * Index preselected in the language dialog: 0 for Chinese, 1 for English. It is recomputed
	 * each time the dialog opens.
	 */
	int languageIndex=-1;  
	@ViewInject(id = R.id.rl_about)
	RelativeLayout rl_about;
	@ViewInject(id = R.id.tv_vision)
	TextView tv_vision;
	  /**
	   * Static handle to the current instance, set in setViewdate and cleared in onDestroy.
	   */
	  public static ActivitySetting mContext;
	  /**
	   * Server system parameters from the latest successful GetSys reply; null until one arrives,
	   * and a failed request leaves the previous value in place.
	   */
	  private Sys mSys = null;
	    @Override
	protected int setViewId() {
		return R.layout.sport_activity_setting;
	}
	@Override
	protected void setViewdate(View parentView) {
		// Fills the @ViewInject fields from the inflated layout, so tv_vision must not be used
		// before this call.
		FinalActivity.initInjectedView(this, parentView);
		mContext=this;
		setBarTitle(R.string.tv_set);
		setBarTitleColor(R.color.white);
		//返回
		setTxtNo(getString(R.string.tv_bake), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_vision.setText("V"+getVersion());
	}
	/**
	 * Reads versionName from the package manager; on any exception it prints the trace and returns
	 * null.
	 */
	public String getVersion() {		  
		  String  version = null;
	        try {
	        	 PackageManager manager = this.getPackageManager();
	
	            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
	
	            version = info.versionName;
	
	            
	
	        } catch (Exception e) {
	
	            e.printStackTrace();
	
	           
	
	        }
	        
	
	        return version;
	
	    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		
		case R.id.rl_updatepwd:
			Bundle mBundle=new Bundle();
			mBundle.putBoolean("updatepwd", true);
			openActivity(ActivityUpdatePwd.class ,mBundle);
			break;
		case R.id.rl_share:
			shareApp();
			break;
		case R.id.rl_notice:
			openActivity(ActivityNotice.class);
			break;
		case R.id.rl_language:
		{

			final ArrayList<String> items = new ArrayList<String>();
			items.add(getString(R.string.tv_language_china));
			items.add(getString(R.string.tv_language_engilsh));
			
			AlertDialogWrapper.Builder b =
					new AlertDialogWrapper.Builder(this)
                    .setTitle(R.string.tv_language);
			// 构建单选列表
			b.positiveColorRes(R.color.themeColor);
			b.negativeColorRes(R.color.themeColor);
			b.neutralColorRes(R.color.themeColor);
			b.widgetColorRes(R.color.themeColor);

			// With no saved "language" the current locale decides through isZh(); a saved "zh"
			// selects Chinese and any other saved value selects English.
			if(mSharedPreferencesUtil.getInfo("language", "").equals("")){
				if(isZh())
					languageIndex=0;
				else
					languageIndex=1;	
			}
			else{
				if(mSharedPreferencesUtil.getInfo("language").equals("zh")){
					languageIndex=0;
				}
				else{
					languageIndex=1;
				}
			}
			
			b.setSingleChoiceItems(items.toArray(new String[items.size()]),languageIndex , new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int index) {
						// Picking the entry that is already selected does nothing. Switching is
						// refused with a toast while "bluetoothaddressopen" is true. Otherwise
						// switchLanguage is called with "zh" or "en", the main activity and this
						// screen are finished, and a fresh ActivityMain is opened.
						if (languageIndex != index) {
							if(! mSharedPreferencesUtil.getBooleanInfo(
									"bluetoothaddressopen", false)){
								if (index == 0) {
									// 简体中文
									switchLanguage("zh");
								} else {
									// 通用英语
									switchLanguage("en");
								}
								if(ActivityMain.mcontext!=null)
								ActivityMain.mcontext.finish();
								finish();
							    openActivity(ActivityMain.class);
							}
							else{
								Toast.makeText(ActivitySetting.this, getString(R.string.tv_cannot_changelangue), Toast.LENGTH_SHORT).show();
							}
						}
					}
             });
			b.show();
			
		break;
		}
		case R.id.rl_about:
			Toast.makeText(ActivitySetting.this, R.string.app_name, Toast.LENGTH_SHORT).show();
			break;
		case R.id.rl_update:
			// Without server parameters the tap is ignored. Versions are compared as plain
			// strings, so any difference opens the dialog, e.g. installed "1.0.4" against server
			// "1.0.3"; an equal string shows the up-to-date toast instead.
			if(mSys!=null){
			if (!getVersion().equals(mSys.getSys_AndroidVersion() )) {
				AlertDialogWrapper.Builder b =
						new AlertDialogWrapper.Builder(this)
	                    .setTitle(R.string.tv_hint);

				b.positiveColorRes(R.color.google_red);
				b.negativeColorRes(R.color.themeColor);
				b.neutralColorRes(R.color.themeColor);
				b.widgetColorRes(R.color.themeColor);
				
				b.setMessage(mSys.getSys_AndroidReleaseNote()).setPositiveButton(R.string.tv_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						File tf = new File(getApkDir(ActivitySetting.this));
						if (!tf.exists()) {
							tf.mkdirs();
						}
						//apk download url
						String apkurl = mSys.getSys_AndroidUrl();
						// The file name carries the server version, e.g. version "2.1" gives <apk
						// dir>/lanwei2.1.apk. A file already at that path is installed without
						// being fetched again.
						String apkpath = tf.getAbsolutePath() + "/lanwei" + mSys.getSys_AndroidVersion() + ".apk";
						final File apk = new File(apkpath);

						//如果apk已存在，则安装apk
						if (apk.exists()) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(getApkUri(apk), "application/vnd.android.package-archive");
							// From API 24 the URI is a FileProvider content URI, and the installer
							// can read it only through this grant.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							startActivity(intent);
						} else {
							//每次下载时，实例化一个ProgressDialog对象
							final ProgressDialog progressDialog = new ProgressDialog(ActivitySetting.this);
							
							// The user cannot dismiss the dialog; only the success or failure
							// callback below closes it.
							progressDialog.setCancelable(false);
							progressDialog.setMessage(getString(R.string.tv_downloading));
							
							progressDialog.show();
							HttpUtil.InfGetFile InfGetFile = new HttpUtil.InfGetFile() {

								
								@Override
								public void onGetFileonLoading(long TotalSize,
										long size) {
									// Percent done as an int, e.g. 512 of 2048 bytes gives 0.25 *
									// 100 = 25.
									int count = (int) ((size * 1.0 / TotalSize * 100));
									System.out.println("---" + count +"%");
									// The size shown is bytes / 1024 / 1000 in integer division,
									// e.g. 5242880 bytes shows 5.
									progressDialog.setMessage(getString(R.string.tv_appsize) + TotalSize / 1024 / 1000 + getString(R.string.tv_downloaded) + count +"%");
								}
								

								@Override
								public void onGetFileSuccess( Object response ) {
									// 弹出下载成功消息
									//隐藏progressDialog对话框
									progressDialog.dismiss();
									Toast.makeText(FrameworkApplication.getContextObject(), getString(R.string.tv_downloadingsucceed),Toast.LENGTH_SHORT).show();
									// 执行自动安装apk
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setDataAndType(getApkUri(apk), "application/vnd.android.package-archive");
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									startActivity(intent);

								}

								@Override
								public void onGetFileFailure(Throwable arg0,
										int arg1, String arg2) {
									// 隐藏progressDialog对话框
									progressDialog.dismiss();
									Toast.makeText(ActivitySetting.this, arg2, Toast.LENGTH_SHORT).show();

								}

								

							};

							// The download writes straight to apkpath, the same path checked
							// above, so a finished download is found on the next tap.
							mHttpUtil.getFile(apkurl, apkpath, InfGetFile);
						}
					}
				}).setNeutralButton(R.string.tv_cancel, null);
				b.show();
			}
			else{
				Toast.makeText(ActivitySetting.this, getString(R.string.tv_updateapp), Toast.LENGTH_SHORT).show();
			}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected boolean setFullscreen() {
		return false;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		//获取后台的版本参数

		GetSys();

	}
	
	/**
	 * Sends an empty parameter map with no loading message; only the success path updates mSys,
	 * and failures are ignored.
	 */
	private void GetSys() {
		// 参数
		Map<String, String> mapValue = new HashMap<String, String>();

		String ac = SportsGlobalInfo.httpUrl + SportsGlobalInfo.httpGetSys;
		mHttpUtil.getInfo(ac, mapValue, "", ActivitySetting.this,
				new HttpUtil.OnGetInfo() {

					@Override
					public void OnSucceed( String s,
							Msg mMsg) {
						mSys = Sys.parseSys(s);
					}

					@Override
					public void OnFailured(VolleyError error) {

					}
				}, false);

	}
	/**
	 * Shares the app name as plain text, followed by the server download URL once mSys is loaded.
	 */
	private void shareApp() {
		// 分享应用名称，后台返回后附上下载地址
		String text = getString(R.string.app_name);
		if (mSys != null) {
			text += " " + mSys.getSys_AndroidUrl();
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, getString(R.string.lb_share)));
	}
	    @Override
	    public void onDestroy(){
	        // Clearing the static reference keeps it from pointing at a destroyed activity.
	        mContext = null;
	        super.onDestroy();
	    }
	/**
	 * The update package's folder: from API 24 in the app's own files, handed to the installer
	 * through the FileProvider; older installers read only file URIs, so there it stays on the SD card.
	 */
	public static String getApkDir(Context c) {
		return (Build.VERSION.SDK_INT >= 24 ? c.getFilesDir().toString() : getSDPath()) + "/lanwei/apk";
	}

	/**
	 * API 24 and later get a content URI under the "<package>.fileprovider" authority; older
	 * versions get a plain file URI, matching the SD-card folder chosen by getApkDir.
	 */
	private Uri getApkUri(File apk) {
		return Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk) : Uri.fromFile(apk);
	}
	    /** 
   * 获取SD path 
*/  
public static String getSDPath(){ 
      File sdDir = null; 
     // Computed on every call, but used only as the fallback when external storage is not mounted.
     File ootDir = StorageUtils.getOwnCacheDirectory(
				FrameworkApplication.getContextObject(), ("mounted").toString());
      boolean sdCardExist = Environment.getExternalStorageState()   
                          .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
      // When mounted, the external storage root is returned; otherwise the cache directory from
      // StorageUtils.
      if   (sdCardExist)   //如果存在
        {                                
      sdDir = Environment.getExternalStorageDirectory();     
             //获取根目录 
     }else{
    	 sdDir=ootDir ; 
     }
     return sdDir.toString();
         
}
}
