/*
 * Edits a password in one of two modes chosen from the launching intent's extras: setting a
 * password for a given phone number (registration or forgotten password), or changing the
 * logged-in user's password given the old one. setViewdate injects views, reads the extras through
 * getIntentInfo, and wires the Yes button to RegUser or ModfiyPass according to updatepwd. Both
 * senders require the two new-password fields to be non-blank and equal, post a form map through
 * mHttpUtil, and on a reply of message type 1 parse a User, close related screens and finish.
 */
package com.pelrorex.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ldoublem.myframework.util.HttpUtil;
import com.pelrorex.activity.base.ActivitySports;
import com.pelrorex.entity.SportsGlobalInfo;
import com.pelrorex.entity.User;
import com.pelrorex.entity.base.Msg;
import com.pelrorex.ldoublem.myframework.R;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

@SuppressLint("ResourceAsColor")
public class ActivityUpdatePwd extends ActivitySports {
	/**
	 * Filled from the "phone" extra; if that extra is absent it stays empty and is still sent as
	 * User_Phone by RegUser.
	 */
	private String phone = "";
	/**
	 * Read only when the "phone" extra exists; true selects the registration endpoint, false the
	 * forgotten-password endpoint.
	 */
	boolean isRegister = true;
	/**
	 * When true, Yes goes to ModfiyPass and the old-password row is shown.
	 */
	boolean updatepwd = false;

	@ViewInject(id = R.id.et_pwd)
	private EditText et_pwd;
	@ViewInject(id = R.id.et_pwd2)
	private EditText et_pwd2;
	@ViewInject(id = R.id.et_old_pwd)
	private EditText et_old_pwd;
	
	@ViewInject(id = R.id.ly_et_old)
	private LinearLayout ly_et_old;

	@Override
	protected int setViewId() {
		return R.layout.sport_activity_updatepwd;
	}

	@Override
	protected void setViewdate(View contentView) {
		// Injection must come before getIntentInfo, which touches ly_et_old.
		FinalActivity.initInjectedView(this, contentView);
		// This default title is set first so getIntentInfo can replace it in update mode.
		setBarTitle(R.string.tv_set_pwd);

		getIntentInfo();

		setTxtNo(getString(R.string.tv_bake), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setTxtYes(getString(R.string.tv_go), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!updatepwd)
					RegUser(isRegister);
				else
					ModfiyPass();
			}
		});

	}

	public void getIntentInfo() {
		// The "phone" extra is checked first, so if both "phone" and "updatepwd" are present the
		// screen stays in registration/reset mode and updatepwd stays false.
		if (this.getIntent() != null && this.getIntent().getExtras() != null
				&& this.getIntent().getExtras().containsKey("phone")) {
			phone = this.getIntent().getExtras().getString("phone", "");
			isRegister = this.getIntent().getExtras().getBoolean("Register", true);
		} else if (this.getIntent() != null && this.getIntent().getExtras() != null
				&& this.getIntent().getExtras().containsKey("updatepwd")) {

			updatepwd = this.getIntent().getExtras().getBoolean("updatepwd", false);
			if (updatepwd) {
				ly_et_old.setVisibility(View.VISIBLE);
				setBarTitle(R.string.tv_update_pwd);
				setBarTitleColor(R.color.white);
			} else {
				// With neither extra present, the old-password row keeps whatever visibility the
				// layout gives it.
				ly_et_old.setVisibility(View.GONE);
			}
		}

	}

	private void RegUser(boolean isregist) {
		// A blank or whitespace-only field returns silently, with no message.
		if (et_pwd.getText().toString().trim().equals("") || et_pwd2.getText().toString().trim().equals(""))
			return;
		// The match is checked on trimmed text, but the untrimmed text of et_pwd is what gets
		// sent, so "abc " and "abc" pass and "abc " is posted.
		if (!et_pwd.getText().toString().trim().equals(et_pwd2.getText().toString().trim())) {
			Toast.makeText(this, "第二次密码输入不一致，请重输", Toast.LENGTH_SHORT).show();
			// Only the confirmation field is cleared so the user retypes just that one.
			et_pwd2.setText("");
			return;
		}
		Map<String, String> mapValue = new HashMap<String, String>();
		mapValue.put("User_Phone", phone);
		String url = SportsGlobalInfo.httpUrl;
		String infoName = this.getString(R.string.is_loading);
		// The flag picks both the endpoint and the key: User_Pass for registration, User_NewPass
		// for reset.
		if (isregist) {
			url += SportsGlobalInfo.httpRegUser;
			mapValue.put("User_Pass", et_pwd.getText().toString());
		} else {
			infoName = this.getString(R.string.is_loading);
			url += SportsGlobalInfo.httpForgetPass;
			mapValue.put("User_NewPass", et_pwd.getText().toString());
		}
		mHttpUtil.getInfo(url, mapValue, infoName, this, new HttpUtil.OnGetInfo() {
			@Override
			public void OnSucceed(String s, Msg m) {
				// Type 1 is treated as success; any other type shows the server's title as a
				// toast.
				if (m.getMsgType() == 1) {
					User user = User.parseUser(s);
					// Only a parsed user with a phone closes the registration screen (if still
					// open), hands the user to ActivityLogin.mUser and finishes this screen.
					if (user.getUser_Phone() != null) {
						if (ActivityRegister.mContext != null)
							ActivityRegister.mContext.finish();
						ActivityLogin.mUser = user;
						ActivityUpdatePwd.this.finish();

					}
				} else {
					Toast.makeText(ActivityUpdatePwd.this, m.getMsgTitle(), Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void OnFailured(VolleyError volleyError) {
			}
		});
	}

	private void ModfiyPass() {
		// Change mode also requires the old password.
		if (et_pwd.getText().toString().trim().equals("") || et_pwd2.getText().toString().trim().equals("")
				|| et_old_pwd.getText().toString().trim().equals(""))
			return;
		if (!et_pwd.getText().toString().trim().equals(et_pwd2.getText().toString().trim())) {
			Toast.makeText(this, "第二次密码输入不一致，请重输", Toast.LENGTH_SHORT).show();
			et_pwd2.setText("");
			return;
		}
		Map<String, String> mapValue = new HashMap<String, String>();
		// The phone comes from the locally stored user, not from the intent.
		mapValue.put("User_Phone", getUserFromDb(false).getUser_Phone());
		String url = SportsGlobalInfo.httpUrl;
		String infoName = this.getString(R.string.is_loading);
		url += SportsGlobalInfo.httpModfiyPass;
		mapValue.put("User_NewPass", et_pwd.getText().toString());
		mapValue.put("User_OldPass", et_old_pwd.getText().toString());

		mHttpUtil.getInfo(url, mapValue, infoName, this, new HttpUtil.OnGetInfo() {
			@Override
			public void OnSucceed(String s, Msg m) {
				if (m.getMsgType() == 1) {
					User user = User.parseUser(s);
					if (user.getUser_Phone() != null) {

						// Settings and main screens are closed first so that, after login opens,
						// going back does not return to them.
						if (ActivitySetting.mContext != null)
							ActivitySetting.mContext.finish();
						if (ActivityMain.mcontext != null)
							ActivityMain.mcontext.finish();
						// Deleting every stored User row forces a fresh login; mUser is set so the
						// login screen has the returned user.
						mFinalDb.deleteAll(User.class);
						openActivity(ActivityLogin.class);
						ActivityLogin.mUser = user;
						ActivityUpdatePwd.this.finish();

					}
				} else {
					Toast.makeText(ActivityUpdatePwd.this, m.getMsgTitle(), Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void OnFailured(VolleyError volleyError) {
			}
		});
	}

	@Override
	protected boolean setFullscreen() {
		return false;
	}

}
