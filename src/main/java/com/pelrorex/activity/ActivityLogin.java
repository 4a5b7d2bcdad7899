/*
 * When the view is set up, the screen leaves at once for ActivityMain if a user row is stored;
 * otherwise it wires the register link, the forgot link and the login button. Login sends the
 * phone and password. A success message that carries a user with a phone replaces the stored user
 * row and opens ActivityMain. onResume fills the phone field from the static mUser when it is set.
 */
package com.pelrorex.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

/**
 * 登录. A user already stored goes straight to the main screen.
 */
@SuppressLint("ResourceAsColor")
public class ActivityLogin extends ActivitySports {
	/**
	 * The user just registered or whose password changed; its phone fills the form on resume.
	 */
	public static User mUser = null;

	@ViewInject(id = R.id.et_phone)
	EditText et_phone;
	@ViewInject(id = R.id.et_pwd)
	EditText et_pwd;
	@ViewInject(id = R.id.btn_login)
	Button btn_login;
	@ViewInject(id = R.id.tv_forget)
	TextView tv_forget;

	@Override
	protected boolean setFullscreen() {
		return false;
	}

	@Override
	protected int setViewId() {
		return R.layout.sport_activity_login;
	}

	@Override
	protected void setViewdate(View parentView) {
		// Binds the @ViewInject fields from the inflated view; the listeners below and onResume
		// use them.
		FinalActivity.initInjectedView(this, parentView);
		// Finishing and returning before the title and listeners are set means a stored user never
		// sees the form.
		if (getUserFromDb(false) != null) {
			openActivity(ActivityMain.class);
			finish();
			return;
		}
		setBarTitle(R.string.acc_login);
		setBarTitleColor(R.color.white);
		// "Register" tells ActivityRegister, and then ActivityUpdatePwd, to register or to reset.
		setTxtYes(getString(R.string.acc_register), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openRegister(true);
			}
		});
		tv_forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openRegister(false);
			}
		});
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Login();
			}
		});
	}

	private void openRegister(boolean register) {
		Bundle mBundle = new Bundle();
		// The value stored under "Register" is true from the register link and false from the
		// forgot link.
		mBundle.putBoolean("Register", register);
		openActivity(ActivityRegister.class, mBundle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A null mUser or a null phone leaves the field as it is.
		if (mUser != null && mUser.getUser_Phone() != null) {
			et_phone.setText(mUser.getUser_Phone());
		}
	}

	private void Login() {
		// The phone is trimmed but the password is not, so a password of only spaces is sent as
		// typed. A blank phone or an empty password sends nothing and shows no message.
		if (et_phone.getText().toString().trim().equals("") || et_pwd.getText().toString().equals(""))
			return;
		Map<String, String> mapValue = new HashMap<String, String>();
		mapValue.put("User_Phone", et_phone.getText().toString().trim());
		mapValue.put("User_Pass", et_pwd.getText().toString());
		mHttpUtil.getInfo(SportsGlobalInfo.httpUrl + SportsGlobalInfo.httpLogin, mapValue,
				getString(R.string.is_loading), this, new HttpUtil.OnGetInfo() {
					@Override
					public void OnSucceed(String s, Msg m) {
						// Message type 1 means success; any other type shows the server's title as
						// a toast.
						if (m.getMsgType() == 1) {
							User user = User.parseUser(s);
							// A success whose body gives no user, or a user without a phone, does
							// nothing, and the user stays on this screen.
							if (user != null && user.getUser_Phone() != null) {
								// One stored user row, which getUserFromDb reads.
								mFinalDb.deleteAll(User.class);
								mFinalDb.save(user);
								// The login screen finishes so that Back from the main screen does
								// not return here.
								openActivity(ActivityMain.class);
								ActivityLogin.this.finish();
							}
						} else {
							Toast.makeText(ActivityLogin.this, m.getMsgTitle(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void OnFailured(VolleyError volleyError) {
					}
				});
	}
}
