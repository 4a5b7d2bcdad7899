/*
 * Shows the signed-in user's profile screen inside ActivityMain and lets the user change the
 * profile photo. setViewdate binds views and click handlers once, and onResume redraws the profile
 * from the stored User every time the screen returns. Tapping the photo opens a PopImageView whose
 * change action offers camera or gallery; either picture goes to the system crop activity, and its
 * 300x300 bitmap is uploaded. On success the returned user replaces the stored one and the screen
 * is redrawn. The request codes FROMXJ, FROMXC and FROMSET link each startActivityForResult call
 * to its branch in onActivityResult.
 */
package com.pelrorex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.android.volley.VolleyError;
import com.ldoublem.myframework.base.BaseFragment;
import com.ldoublem.myframework.util.HttpUtil;
import com.ldoublem.myframework.util.ImageUtil;
import com.ldoublem.myframework.util.StringUtil;
import com.ldoublem.myframework.util.SystemBarUtils;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.pelrorex.activity.ActivityBuleTooth;
import com.pelrorex.activity.ActivityCompteitive;
import com.pelrorex.activity.ActivityHistory;
import com.pelrorex.activity.ActivityMain;
import com.pelrorex.activity.ActivityRemind;
import com.pelrorex.activity.ActivitySetting;
import com.pelrorex.activity.ActivityTarget;
import com.pelrorex.activity.ActivityUpdateUser;
import com.pelrorex.entity.SportsGlobalInfo;
import com.pelrorex.entity.User;
import com.pelrorex.entity.base.Msg;
import com.pelrorex.ldoublem.myframework.R;
import com.pelrorex.util.PopImageView;
import com.pelrorex.view.StrokeTextView;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

public class FragmentMy extends BaseFragment implements View.OnClickListener {

	LinearLayout ly_setting = null;

	LinearLayout ly_history = null;

	LinearLayout ly_goalsetting = null;

	LinearLayout ly_remind = null;

	LinearLayout ly_bluetooth = null;

	LinearLayout ly_achievement = null;

	ScrollView sv_my = null;

	RoundedImageView iv_photo = null;

	LinearLayout ly_competitive = null;

	LinearLayout ly_historycompetitive = null;
	
	LinearLayout ly_level = null;

	ActivityMain mActivityMain = null;

	User mUser = null;

	private TextView tv_name;

	private TextView tv_sex_address;

	private TextView tv_old;

	private TextView tv_wigth;

	private TextView tv_higth;

	private TextView tv_experience;

	StrokeTextView text_level = null;

	/**
	 * onActivityResult tells the camera, gallery and crop results apart only by these three codes.
	 */
	private static int FROMSET = SportsGlobalInfo.FROMSET;

	private static int FROMXJ = SportsGlobalInfo.FROMXJ;

	private static int FROMXC = SportsGlobalInfo.FROMXC;

	private TextView tv_loginout;

	AlarmManager aManager;

	/**
	 * Head image path last loaded into iv_photo; updateUserInfo compares against it to skip
	 * reloading the same picture, and it is passed to PopImageView for display.
	 */
	private String photoTag = "";

	TextView textTitle = null;

	int textTitleH = 0;

	@Override
	protected int setViewId() {
		return R.layout.sport_fragment_my;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void setViewdate(final View parentView) {

		parentView.findViewById(R.id.ly_bar).setBackgroundResource(R.color.transparency);
		// The bar gets top padding equal to the status bar height, so its content sits below the
		// status bar on API 19 and later.
		if (Build.VERSION.SDK_INT >= 19) {
			parentView.findViewById(R.id.ly_bar).setPadding(0, SystemBarUtils.getStatusBarHeight(getActivity()), 0, 0);
		}
		final TextView text_yes = (TextView) parentView.findViewById(R.id.text_yes);
		textTitle = (TextView) parentView.findViewById(R.id.textTitle);
		textTitle.setTextColor(getActivity().getResources().getColor(R.color.white));
		text_yes.setVisibility(View.VISIBLE);
		text_yes.setText(R.string.tv_editor);
		mActivityMain = ((ActivityMain) getActivity());
		mActivityMain.getUserFromDb(true);
		iv_photo = (RoundedImageView) parentView.findViewById(R.id.iv_photo);

		iv_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mPopImageView = new PopImageView(getActivity());
				// mActivityMain.mOptions is assigned at the end of setViewdate, which runs before
				// any click can reach this listener.
				mPopImageView.showPopWindow(parentView.findViewById(R.id.ly_bar), photoTag, mActivityMain.mImageloader,
						mActivityMain.mOptions, new PopImageView.OnChangePhoto() {

							@Override
							public void OnChangePhotoClick() {
								showPhoto();
							}
						});
			}
		});

		sv_my = (ScrollView) parentView.findViewById(R.id.sv_my);

		tv_old = (TextView) parentView.findViewById(R.id.tv_old);

		tv_wigth = (TextView) parentView.findViewById(R.id.tv_wigth);

		tv_higth = (TextView) parentView.findViewById(R.id.tv_higth);

		tv_sex_address = (TextView) parentView.findViewById(R.id.tv_sex_address);

		tv_name = (TextView) parentView.findViewById(R.id.tv_name);

		ly_setting = (LinearLayout) parentView.findViewById(R.id.ly_setting);
		ly_setting.setOnClickListener(this);

		ly_history = (LinearLayout) parentView.findViewById(R.id.ly_history);
		ly_history.setOnClickListener(this);

		ly_goalsetting = (LinearLayout) parentView.findViewById(R.id.ly_goalsetting);
		ly_goalsetting.setOnClickListener(this);

		ly_remind = (LinearLayout) parentView.findViewById(R.id.ly_remind);
		ly_remind.setOnClickListener(this);

		ly_bluetooth = (LinearLayout) parentView.findViewById(R.id.ly_bluetooth);
		ly_bluetooth.setOnClickListener(this);

		ly_achievement = (LinearLayout) parentView.findViewById(R.id.ly_achievement);
		ly_achievement.setOnClickListener(this);

		tv_loginout = (TextView) parentView.findViewById(R.id.tv_loginout);
		tv_loginout.setOnClickListener(this);

		ly_historycompetitive = (LinearLayout) parentView.findViewById(R.id.ly_historycompetitive);
		ly_historycompetitive.setOnClickListener(this);

		text_level = (StrokeTextView) parentView.findViewById(R.id.text_level);
		ly_level = (LinearLayout) parentView.findViewById(R.id.ly_level);
		tv_experience = (TextView) parentView.findViewById(R.id.tv_experience);

		ly_competitive = (LinearLayout) parentView.findViewById(R.id.ly_competitive);
		ly_competitive.setOnClickListener(this);

		text_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mActivityMain.openActivity(ActivityUpdateUser.class);
			}
		});

		// A white drawable stands in while loading, for an empty URI and on failure; images are
		// cached in memory and on disc, decoded as RGB_565 (2 bytes per pixel instead of 4), and
		// faded in over 100 ms.
		mActivityMain.mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.whiteDrawable)
				.showImageForEmptyUri(R.drawable.whiteDrawable).showImageOnFail(R.drawable.whiteDrawable).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).displayer(new FadeInBitmapDisplayer(100))
				.build();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateUserInfo();
	}

	/**
	 * Returns the default display's width in pixels.
	 */
	private int getWidth() {
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		return width;
	}

	private void updateUserInfo() {
		// The right padding is half the screen width, which keeps the level content in the left
		// half; on a 1080 px wide screen the padding is 540 px.
		ly_level.setPadding(0, 0,getWidth()/2, 0);
		// Experience and level are fixed texts here ("0/1000" and "1") and are not read from the
		// user.
		tv_experience.setText(getString(R.string.tv_experience)+" 0/1000");
		mUser = mActivityMain.getUserFromDb(true);
		tv_name.setText(mUser.getUser_NickName());
		text_level.setText("1");
		String sex = "";
		if (mUser.getUser_Sex() != null) {
			// Only the value "0" gives male; any other non-null value gives female, and null adds
			// nothing.
			if (mUser.getUser_Sex().equals("0")) {
				sex = ", " + getString(R.string.tv_male);
			} else {
				sex = ", " + getString(R.string.tv_female);
			}
		}
		// With an address of "X" and sex "0" this shows "X, " followed by the male text; with no
		// address it starts with the comma.
		tv_sex_address.setText(mUser.getUser_Address() == null ? ""+sex : (mUser.getUser_Address())+sex);

		tv_wigth.setText(mUser.getUser_Weight() == null ? "" : (mUser.getUser_Weight()) + "kg");

		tv_higth.setText(mUser.getUser_Height() == null ? "" : (mUser.getUser_Height()) + "cm");

		// If the birth value cannot be parsed, the exception is printed and tv_old keeps whatever
		// text it had.
		try {
			String old = StringUtil.getAge(StringUtil.getDayByString(mUser.getUser_Birth()));
			tv_old.setText(old + getString(R.string.tv_old));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mUser.getUser_Head() != null) {
			// photoTag is updated before the load, so a later resume with the same head path does
			// not reload the image.
			if(!photoTag.equals(mUser.getUser_Head())){
			photoTag = mUser.getUser_Head();
			mActivityMain.mImageloader
					.displayImage(SportsGlobalInfo.httpUrlFile + mUser.getUser_Head(), iv_photo, mActivityMain.mOptions);

			}
		} else {
			// With no head path on the user, the image is loaded again from whatever path photoTag
			// last held.
			mActivityMain.mImageloader.displayImage(SportsGlobalInfo.httpUrlFile +photoTag, iv_photo, mActivityMain.mOptions);
		}

	}

	private void showPhoto() {
		ArrayList<String> items = new ArrayList<String>();
		items.add(getString(R.string.tv_taking_pictures));
		items.add(getString(R.string.tv_photo_album));

		AlertDialogWrapper.Builder b = new AlertDialogWrapper.Builder(getActivity()).setTitle(R.string.tv_set_photo);
		b.positiveColorRes(R.color.themeColor);
		b.negativeColorRes(R.color.themeColor);
		b.neutralColorRes(R.color.themeColor);
		b.widgetColorRes(R.color.themeColor);
		// Passing -1 preselects no item; index 0 (camera) calls getCream and any other index calls
		// getPhotos.
		b.setSingleChoiceItems(items.toArray(new String[0]), -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int index) {

				if (index == 0) {
					getCream();
				} else {
					
					getPhotos();
				}

			}
		});
		b.show();
	}

	// 拍照获取图片
	private void getCream() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 存储照片文件
		File PHOTO_DIR = new File(ImageUtil.getSDPath() + SportsGlobalInfo.app_pic);
		// The folder must exist before the camera app can write into it.
		PHOTO_DIR.mkdirs();// 创建文件夹
		// The file name is fixed, so each new photo overwrites the one before.
		File mCurrentPhotoFile = new File(PHOTO_DIR, "myphoto.png");
		Uri fromFile = Uri.fromFile(mCurrentPhotoFile);
		String string = fromFile.toString();
		Log.i("gp", string);
		// With EXTRA_OUTPUT set, the camera writes the full image to this file, and its result
		// intent may carry no data; for that reason onActivityResult checks resultCode and not
		// data for FROMXJ.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
		startActivityForResult(intent, FROMXJ);

	}

	// 从相册获取图片
	private void getPhotos() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		// The picked image comes back as a content Uri in the result's data, which
		// onActivityResult passes to startPhotoZoom.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, FROMXC);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled camera leaves no new photo, so only a taken one goes on to the crop.
		if (requestCode == FROMXC && data != null)
			startPhotoZoom(data.getData());
		else if (requestCode == FROMXJ && resultCode == Activity.RESULT_OK) {
			// Points at myphoto.png under app_pic, the same file name that getCream gave the
			// camera.
			File temp = new File(Environment.getExternalStorageDirectory() + SportsGlobalInfo.app_pic + "/myphoto.png");
			startPhotoZoom(Uri.fromFile(temp));

		} else if (requestCode == FROMSET && data != null) {
			if (data == null)
				return;
			setPicToView(data);
		}
	}

	/**
	 * Asks the system crop activity for a square (1:1) crop scaled to 300x300, with "return-data"
	 * set so the bitmap comes back in the result extras under "data" and not as a file;
	 * setPicToView reads it through FROMSET.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, FROMSET);
	}

	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		// If the result has no extras or no bitmap, nothing is uploaded and no message is shown.
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo != null) {
				ModifyUserHead(photo);
			}
		}
	}

	// 上传头像
	private void ModifyUserHead(Bitmap photo) {
		AjaxParams mAjaxParamsNet = new AjaxParams();
		// The phone number identifies the user; the file name adds the current time in
		// milliseconds, so each upload gets a new name.
		mAjaxParamsNet.put("User_Phone", mUser.getUser_Phone());
		mAjaxParamsNet.put("User_HeaderName", mUser.getUser_Phone() + System.currentTimeMillis() + ".png");
		mAjaxParamsNet.put("User_Header", ImageUtil.Bitmap2InputStream(photo));

		mActivityMain.mHttpUtil.getInfo(SportsGlobalInfo.httpUrl + SportsGlobalInfo.httpModifyUserHead, mAjaxParamsNet,
				getString(R.string.is_loading), getActivity(), new HttpUtil.OnGetInfo() {

					@Override
					public void OnSucceed(String s, Msg mMsg) {

						// Only MsgType 1 counts as success; any other type leaves the stored user
						// and the screen unchanged.
						if (mMsg.getMsgType() == 1) {
							User u = User.parseUser(s);
							if (u != null) {
								// Deleting every stored User before saving leaves the returned
								// user as the only row, and getUserFromDb reads that row; its new
								// head path differs from photoTag, so updateUserInfo loads the new
								// photo.
								mActivityMain.mFinalDb.deleteAll(User.class);
								mActivityMain.mFinalDb.save(u);
								updateUserInfo();
							}
						}
					}

					@Override
					public void OnFailured(VolleyError error) {
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_history:
			mActivityMain.openActivity(ActivityHistory.class);
			break;
		case R.id.ly_goalsetting:
			// Goal setting opens only when ActivityMain reports a connected device; otherwise a
			// toast asks the user to find one.
			if (mActivityMain.getDevice() != null) {
				mActivityMain.openActivity(ActivityTarget.class);
			} else {
				Toast.makeText(getActivity(), getString(R.string.tv_buletoothsynplasediscover), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ly_remind:
			mActivityMain.openActivity(ActivityRemind.class);
			break;
		case R.id.ly_bluetooth:
			mActivityMain.openActivity(ActivityBuleTooth.class);
			break;
		case R.id.ly_competitive:
			if (mActivityMain.getDevice() != null) {
				// The competition screen needs a device and also needs device type 2; other types
				// get their own toast.
				if (mActivityMain.getDevice().getDevice_Type() == 2) {
					Bundle mb1 = new Bundle();
					// The "history" flag makes ActivityCompteitive start a new competition here
					// (false) or show past ones from the history row (true).
					mb1.putBoolean("history", false);
					mActivityMain.openActivity(ActivityCompteitive.class, mb1);
				} else {
					Toast.makeText(getActivity(), R.string.tv_tiaoshengbisai, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), R.string.tv_buletoothsynplasediscover, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ly_historycompetitive:
			Bundle mb = new Bundle();
			mb.putBoolean("history", true);
			mActivityMain.openActivity(ActivityCompteitive.class, mb);
			break;
		case R.id.ly_setting:
			mActivityMain.openActivity(ActivitySetting.class);
			break;
		case R.id.tv_loginout:
			AlertDialogWrapper.Builder b = new AlertDialogWrapper.Builder(getActivity()).setTitle(R.string.tv_hint);
			b.positiveColorRes(R.color.google_red);
			b.negativeColorRes(R.color.themeColor);
			b.neutralColorRes(R.color.themeColor);
			b.widgetColorRes(R.color.themeColor);
			b.setMessage(R.string.tv_is_exit).setPositiveButton(R.string.tv_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Confirming logout removes every stored User row, then hands control to
					// ActivityMain.addHis(1).
					mActivityMain.mFinalDb.deleteAll(User.class);
					mActivityMain.addHis(1);
				}
			}).setNeutralButton(R.string.tv_cancel, null);
			b.show();
			break;
		default:
			break;
		}
	}

	PopImageView mPopImageView = null;

	/**
	 * Back first closes a visible photo popup; with no popup, or one already closed, it calls
	 * ActivityMain.geout. It returns true for every key code, including keys other than back.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mPopImageView == null) {
				mActivityMain.geout();
			} else {
				if (mPopImageView.isShow()) {
					mPopImageView.closePop(false);
				} else {
					mActivityMain.geout();
				}
			}
		}
		return true;
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		super.onRefresh(direction);

	}

}
