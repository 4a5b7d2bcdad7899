/*
 * Handles the first half of registration or password reset: the user asks for an SMS code for a
 * phone number, then sends the phone and the code to be checked. setViewdate reads the "Register"
 * extra, which picks the title and is passed on, together with the phone, to ActivityUpdatePwd
 * once CheckMessage succeeds. Both requests send nothing when a needed field is blank after
 * trimming. Any reply whose MsgType is not 1 is shown as a toast of its title.
 */
package com.pelrorex.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ldoublem.myframework.util.HttpUtil;
import com.pelrorex.activity.base.ActivitySports;
import com.pelrorex.entity.SportsGlobalInfo;
import com.pelrorex.entity.base.Msg;
import com.pelrorex.ldoublem.myframework.R;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 注册 / 忘记密码: the phone gets a code by message, and a checked code leads to ActivityUpdatePwd,
 * which sets the password and closes this screen through mContext.
 */
@SuppressLint("ResourceAsColor")
public class ActivityRegister extends ActivitySports {
	/**
	 * Static, so ActivityUpdatePwd can reach the instance that opened it; it holds whichever
	 * instance ran setViewdate last.
	 */
	public static ActivityRegister mContext;
	/**
	 * The "Register" extra: true to register, false to reset a forgotten password.
	 */
	boolean isRegister = true;

	@ViewInject(id = R.id.et_phone)
	EditText et_phone;
	@ViewInject(id = R.id.et_code)
	EditText et_code;
	@ViewInject(id = R.id.btn_getcode)
	Button btn_getcode;

	@Override
	protected boolean setFullscreen() {
		return false;
	}

	@Override
	protected int setViewId() {
		return R.layout.sport_activity_register;
	}

	@Override
	protected void setViewdate(View parentView) {
		FinalActivity.initInjectedView(this, parentView);
		// Stored before the extras are read, so the field is set however the screen was opened.
		mContext = this;
		// Without an intent or extras, isRegister keeps its default of true and the screen acts as
		// registration.
		if (getIntent() != null && getIntent().getExtras() != null) {
			isRegister = getIntent().getExtras().getBoolean("Register", true);
		}
		setBarTitle(isRegister ? R.string.acc_register : R.string.acc_forget_pwd);
		setBarTitleColor(R.color.white);
		setTxtNo(getString(R.string.tv_bake), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The title bar's confirm text sends the phone and code for checking; the get-code button
		// below only asks for the SMS.
		setTxtYes(getString(R.string.tv_go), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckMessage();
			}
		});
		btn_getcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegMessage();
			}
		});
	}

	private void RegMessage() {
		// A phone that is empty or only spaces sends no request and shows no toast.
		if (et_phone.getText().toString().trim().equals(""))
			return;
		Map<String, String> mapValue = new HashMap<String, String>();
		mapValue.put("User_Phone", et_phone.getText().toString().trim());
		mHttpUtil.getInfo(SportsGlobalInfo.httpUrl + SportsGlobalInfo.httpRegMessage, mapValue,
				getString(R.string.is_loading), this, new HttpUtil.OnGetInfo() {
					@Override
					public void OnSucceed(String s, Msg m) {
						if (m.getMsgType() == 1) {
							Toast.makeText(ActivityRegister.this, R.string.acc_code_sent, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ActivityRegister.this, m.getMsgTitle(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void OnFailured(VolleyError volleyError) {
					}
				});
	}

	private void CheckMessage() {
		// Both the phone and the code must be non-blank after trimming; otherwise nothing is sent.
		if (et_phone.getText().toString().trim().equals("") || et_code.getText().toString().trim().equals(""))
			return;
		// Taken once and kept final, so the callback forwards the phone that was checked, even if
		// the field changes while the request is in flight.
		final String phone = et_phone.getText().toString().trim();
		Map<String, String> mapValue = new HashMap<String, String>();
		mapValue.put("User_Phone", phone);
		mapValue.put("User_Code", et_code.getText().toString().trim());
		mHttpUtil.getInfo(SportsGlobalInfo.httpUrl + SportsGlobalInfo.httpCheckMessage, mapValue,
				getString(R.string.is_loading), this, new HttpUtil.OnGetInfo() {
					@Override
					public void OnSucceed(String s, Msg m) {
						if (m.getMsgType() == 1) {
							Bundle mBundle = new Bundle();
							mBundle.putString("phone", phone);
							// Forwarded so ActivityUpdatePwd knows whether it completes a
							// registration or a password reset.
							mBundle.putBoolean("Register", isRegister);
							openActivity(ActivityUpdatePwd.class, mBundle);
						} else {
							Toast.makeText(ActivityRegister.this, m.getMsgTitle(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void OnFailured(VolleyError volleyError) {
					}
				});
	}
}
