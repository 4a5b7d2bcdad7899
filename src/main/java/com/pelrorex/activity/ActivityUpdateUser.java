/*
 * Edits the stored user's profile and avatar. setViewdate fills the fields from the local user
 * record and loads the avatar through mImageloader with mOptions. onClick switches on the clicked
 * view's id to open pickers for sex, handedness, birth date and address, which only change the
 * displayed labels; Yes sends everything through ModifyUserInfo. The avatar runs as a chain of
 * activity results: showPhoto opens the camera or gallery, onActivityResult sends the image to a
 * crop with the FROMSET code, the cropped bitmap goes to ModifyUserHead for upload, and the reply
 * replaces the stored User row. Both save paths keep exactly one User row in mFinalDb, which
 * getUserFromDb reads back.
 */
package com.pelrorex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.android.volley.VolleyError;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.ldoublem.myframework.util.HttpUtil;
import com.ldoublem.myframework.util.ImageUtil;
import com.ldoublem.myframework.util.StringUtil;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pelrorex.activity.base.ActivitySports;
import com.pelrorex.entity.ProvincesCities;
import com.pelrorex.entity.SportsGlobalInfo;
import com.pelrorex.entity.User;
import com.pelrorex.entity.base.Msg;
import com.pelrorex.ldoublem.myframework.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

@SuppressLint("ResourceAsColor")
public class ActivityUpdateUser extends ActivitySports implements View.OnClickListener {
	/**
	 * Request codes for gallery, camera and crop results, told apart in onActivityResult.
	 */
	private static int FROMXC = SportsGlobalInfo.FROMXC;
	private static int FROMXJ = SportsGlobalInfo.FROMXJ;
	private static int FROMSET = SportsGlobalInfo.FROMSET;

	EditText et_nickname, et_high, et_wight;
	TextView tv_sex, tv_birth, tv_address;
	/**
	 * Only this view is injected; the others are looked up by id below, and both need contentView.
	 */
	@ViewInject(id = R.id.tv_user_hand)
	TextView tv_user_hand;
	RoundedImageView iv_photo;

	@Override
	protected int setViewId() {
		return R.layout.sport_activity_updateuser;
	}

	@Override
	protected void setViewdate(View contentView) {
		FinalActivity.initInjectedView(this, contentView);

		et_nickname = (EditText) contentView.findViewById(R.id.et_nickname);
		et_high = (EditText) contentView.findViewById(R.id.et_high);
		et_wight = (EditText) contentView.findViewById(R.id.et_wight);
		tv_address = (TextView) contentView.findViewById(R.id.tv_address);
		tv_birth = (TextView) contentView.findViewById(R.id.tv_birth);
		tv_sex = (TextView) contentView.findViewById(R.id.tv_sex);

		iv_photo = (RoundedImageView) contentView.findViewById(R.id.iv_photo);
		iv_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showPhoto();

			}
		});

		setBarTitle(R.string.tv_info);
		setBarTitleColor(R.color.white);

		setTxtNo(getString(R.string.tv_bake), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

		setTxtYes(getString(R.string.tv_save), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored user's phone is the key the server updates by.
				ModifyUserInfo(getUserFromDb(false).getUser_Phone());
			}
		});
		et_nickname.setText(getUserFromDb(false).getUser_NickName());
		et_high.setText(getUserFromDb(false).getUser_Height());
		et_wight.setText(getUserFromDb(false).getUser_Weight());
		tv_address.setText(getUserFromDb(false).getUser_Address());

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		// A stored birth is parsed and reformatted as yyyy-MM-dd, the same format the picker
		// writes and ModifyUserInfo sends.
		if (getUserFromDb(false).getUser_Birth() != null) {
			Date dateBirth = StringUtil.getDayByString(getUserFromDb(false).getUser_Birth());
			String strbrith = df.format(dateBirth);
			tv_birth.setText(strbrith);
		}

		// "0" shows the male label and any other non-null value the female label, matching the
		// mapping used when saving.
		if (getUserFromDb(false).getUser_Sex() == null)
			tv_sex.setText("");
		else
			tv_sex.setText(getUserFromDb(false).getUser_Sex().equals("0") ? getString(R.string.tv_male)
					: getString(R.string.tv_female));

		// 0 shows right hand, any other value left hand, matching the "0"/"1" sent on save.
		if (getUserFromDb(false).getUser_Hand() == 0)
			tv_user_hand.setText(R.string.tv_user_hand_r);
		else
			tv_user_hand.setText(R.string.tv_user_hand_l);

		// Kept in a field so ModifyUserHead reuses it; a white drawable covers loading, empty URI
		// and failure.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.whiteDrawable)
				.showImageForEmptyUri(R.drawable.whiteDrawable).showImageOnFail(R.drawable.whiteDrawable)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true).displayer(new FadeInBitmapDisplayer(100)).build();

		// The stored head path is appended to the file base URL.
		mImageloader.displayImage(SportsGlobalInfo.httpUrlFile + getUserFromDb(false).getUser_Head(), iv_photo,mOptions);

	}

	private void ModifyUserInfo(String phone) {
		// Any of the six checked fields blank shows a toast and sends nothing; handedness is not
		// checked because it always has a label.
		if (!isInfoAll()) {
			Toast.makeText(this, R.string.tv_info_all, Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> mapValue = new HashMap<String, String>();
		mapValue.put("User_Phone", phone);
		mapValue.put("User_NickName", et_nickname.getText().toString().trim());
		// Sex is derived from the displayed label: the male label sends "0", anything else "1".
		mapValue.put("User_Sex", tv_sex.getText().toString().trim().equals(getString(R.string.tv_male)) ? "0" : "1");
		mapValue.put("User_Birth", tv_birth.getText().toString().trim());
		mapValue.put("User_Height", et_high.getText().toString().trim());
		mapValue.put("User_Weight", et_wight.getText().toString().trim());
		mapValue.put("User_Address", tv_address.getText().toString().trim());
		// Likewise, the right-hand label sends "0" and anything else "1".
		mapValue.put("User_Hand",
				tv_user_hand.getText().toString().trim().equals(getString(R.string.tv_user_hand_r)) ? "0" : "1");

		mHttpUtil.getInfo(SportsGlobalInfo.httpUrl + SportsGlobalInfo.httpModifyUserInfo, mapValue,
				getString(R.string.is_loading), this, new HttpUtil.OnGetInfo() {

					@Override
					public void OnSucceed(String s, Msg mMsg) {
						// On type 1 the returned user replaces every stored User row, so later
						// getUserFromDb calls see the new values; a null parse leaves the stored
						// data and the screen as they are.
						if (mMsg.getMsgType() == 1) {
							User u = User.parseUser(s);
							if (u != null) {
								mFinalDb.deleteAll(User.class);
								mFinalDb.save(u);
								finish();
							}
						} else {
							Toast.makeText(ActivityUpdateUser.this, mMsg.getMsgTitle(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void OnFailured(VolleyError volleyError) {
					}
				});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ly_sex:
			final ArrayList<String> items = new ArrayList<String>();
			items.add(getString(R.string.tv_male));
			items.add(getString(R.string.tv_female));

			AlertDialogWrapper.Builder b_sex = new AlertDialogWrapper.Builder(this).setTitle(R.string.tv_gender);
			b_sex.positiveColorRes(R.color.themeColor);
			b_sex.negativeColorRes(R.color.themeColor);
			b_sex.neutralColorRes(R.color.themeColor);
			b_sex.widgetColorRes(R.color.themeColor);
			// The current label preselects the dialog: 1 for the female label, otherwise 0,
			// including when the label is empty.
			int p = 0;
			if (tv_sex.getText().toString().equals(getString(R.string.tv_female))) {
				p = 1;
			}
			// Picking only rewrites the label; nothing is saved until Yes.
			b_sex.setSingleChoiceItems(items.toArray(new String[] {}), p, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int index) {
					tv_sex.setText(items.get(index));

				}
			});
			b_sex.show();
			break;
		case R.id.ly_user_hand:

			final ArrayList<String> items_user_hand = new ArrayList<String>();
			items_user_hand.add(getString(R.string.tv_user_hand_r));
			items_user_hand.add(getString(R.string.tv_user_hand_l));

			AlertDialogWrapper.Builder b_user_hand = new AlertDialogWrapper.Builder(this)
					.setTitle(R.string.tv_user_hand);
			b_user_hand.positiveColorRes(R.color.themeColor);
			b_user_hand.negativeColorRes(R.color.themeColor);
			b_user_hand.neutralColorRes(R.color.themeColor);
			b_user_hand.widgetColorRes(R.color.themeColor);
			// Preselects left (1) only when the label shows left, else right (0).
			int p_user_hand = 0;
			if (tv_user_hand.getText().toString().equals(getString(R.string.tv_user_hand_l))) {
				p_user_hand = 1;
			}
			b_user_hand.setSingleChoiceItems(items_user_hand.toArray(new String[] {}), p_user_hand,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int index) {
							tv_user_hand.setText(items_user_hand.get(index));

						}
					});
			b_user_hand.show();
			break;
		case R.id.ly_birth:

			final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date dateTM = null;
			// An empty birth label leaves dateTM null when it is passed to setInitialDate.
			if (!tv_birth.getText().toString().equals("")) {
				dateTM = StringUtil.getDayByString(tv_birth.getText().toString());
			}

			SlideDateTimePicker dateTimePicker_s = new SlideDateTimePicker.Builder(getSupportFragmentManager())
					.setListener(new SlideDateTimeListener() {
						@Override
						public void onDateTimeSet(Date date) {
							// Written as yyyy-MM-dd, which ModifyUserInfo sends unchanged.
							tv_birth.setText(df.format(date));
						}
					}).setInitialDate(dateTM).setIs24HourTime(true).build();
			dateTimePicker_s.show();
			break;
		case R.id.ly_address:
			// The selected city's name goes into tv_address and is saved with the rest on Yes.
			ActivitySelectProvinces.setActivityStart(ActivityUpdateUser.this, new ActivitySelectProvinces.OnSelect() {

				@Override
				public void OnSelectItem(ProvincesCities mCity) {
					tv_address.setText(mCity.getName());
				}
			});

			break;

		default:
			break;
		}
	}

	private void showPhoto() {
		ArrayList<String> items = new ArrayList<String>();
		items.add(getString(R.string.tv_taking_pictures));
		items.add(getString(R.string.tv_photo_album));

		AlertDialogWrapper.Builder b = new AlertDialogWrapper.Builder(ActivityUpdateUser.this).setTitle(R.string.tv_set_photo);
		b.positiveColorRes(R.color.themeColor);
		b.negativeColorRes(R.color.themeColor);
		b.neutralColorRes(R.color.themeColor);
		b.widgetColorRes(R.color.themeColor);
		// -1 leaves nothing preselected; index 0 is the camera, any other index the gallery.
		b.setSingleChoiceItems(items.toArray(new String[] {}), -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int index) {
				if (index == 0) {
					getCream();
				} else {
					getPhotos();
				}
			}
		});
		b.show();

	}

	private void getCream() {
		File mCurrentPhotoFile;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo directory is created if needed, and the fixed name myphoto.png means each
		// capture overwrites the last.
		File PHOTO_DIR = new File(ImageUtil.getSDPath() + SportsGlobalInfo.app_pic);
		PHOTO_DIR.mkdirs();
		mCurrentPhotoFile = new File(PHOTO_DIR, "myphoto.png");
		Uri uri = Uri.fromFile(mCurrentPhotoFile);
		String name = uri.toString();
		Log.i("gp", name);
		// With EXTRA_OUTPUT the camera writes to the file, so onActivityResult rebuilds the path
		// instead of reading the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));

		startActivityForResult(intent, FROMXJ);
	}

	private void getPhotos() {// 相册
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, FROMXC);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A gallery result needs only non-null data, a camera result needs RESULT_OK, and a crop
		// result needs non-null data.
		if (requestCode == FROMXC && data != null) {
			Uri uri = data.getData();
			startPhotoZoom(uri);

		} else if (requestCode == FROMXJ && resultCode == Activity.RESULT_OK) {
			// The captured file is located again from external storage plus app_pic and sent to
			// the crop.
			File temp = new File(Environment.getExternalStorageDirectory() + SportsGlobalInfo.app_pic + "/myphoto.png");
			startPhotoZoom(Uri.fromFile(temp));
		} else if (requestCode == FROMSET && data != null) {

			if (data != null) {
				setPicToView(data);
			}
		}
	}

	public void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to 300×300; return-data true makes the bitmap come back under
		// "data" in the result extras, which setPicToView reads.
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
		Bitmap photo = null;
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// A missing extras bundle or a null bitmap ends the chain without uploading.
			photo = extras.getParcelable("data");
			if (photo != null) {
				ModifyUserHead(photo);
			}
		}
	}

	private void ModifyUserHead(Bitmap photo) {
		AjaxParams mAjaxParamsNet = new AjaxParams();
		mAjaxParamsNet.put("User_Phone", getUserFromDb(false).getUser_Phone());
		mAjaxParamsNet
				.put("User_HeaderName", getUserFromDb(false).getUser_Phone() + System.currentTimeMillis() + ".png");
		// The bitmap is sent as a stream inside AjaxParams, not as a plain string map like the
		// other requests.
		mAjaxParamsNet.put("User_Header", ImageUtil.Bitmap2InputStream(photo));
		mHttpUtil.getInfo(SportsGlobalInfo.httpUrl + SportsGlobalInfo.httpModifyUserHead, mAjaxParamsNet,
				getString(R.string.is_loading), this, new HttpUtil.OnGetInfo() {

					@Override
					public void OnSucceed(String s, Msg mMsg) {
						// On type 1 the returned user replaces the stored row, then its head path
						// is read back and loaded into iv_photo with the same options; other
						// replies do nothing.
						if (mMsg.getMsgType() == 1) {
							User u = User.parseUser(s);
							if (u != null) {
								mFinalDb.deleteAll(User.class);
								mFinalDb.save(u);
									
								mImageloader.displayImage(SportsGlobalInfo.httpUrlFile
										+ getUserFromDb(true).getUser_Head(), iv_photo,mOptions);
										
							}
						}
					}

					@Override
					public void OnFailured(VolleyError volleyError) {}

				});

	}

	@Override
	protected boolean setFullscreen() {
		return false;
	}

	/**
	 * Returns false if any of nickname, sex, birth, height, weight or address is blank after
	 * trimming, otherwise true.
	 */
	private boolean isInfoAll() {
		if (et_nickname.getText().toString().trim().equals("") || tv_sex.getText().toString().trim().equals("")
				|| tv_birth.getText().toString().trim().equals("") || et_high.getText().toString().trim().equals("")
				|| et_wight.getText().toString().trim().equals("") || tv_address.getText().toString().trim().equals(""))
			return false;
		else
			return true;
	}

}
