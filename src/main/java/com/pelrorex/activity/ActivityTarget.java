/*
 * Lets the user pick one of three target kinds (type 1 calories, 2 count, 3 time in hours and
 * minutes) and send the targets to the server. The fields are first filled from the local user
 * record, then overwritten from the device when getDevice returns one; text watchers cap each
 * field while typing. Saving checks the chosen field, requires "bluetoothaddressopen" to be true,
 * sends all three targets and on success saves or updates the returned Device in the local
 * database. The check icons and the type field change together through setType.
 */
package com.pelrorex.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ldoublem.myframework.util.HttpUtil;
import com.pelrorex.activity.base.ActivitySports;
import com.pelrorex.entity.Device;
import com.pelrorex.entity.SportsGlobalInfo;
import com.pelrorex.entity.User;
import com.pelrorex.entity.base.Msg;
import com.pelrorex.ldoublem.myframework.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 运动目标
 */
public class ActivityTarget extends ActivitySports implements View.OnClickListener {

	@ViewInject(id = R.id.iv_menu1)
	ImageView iv_menu1;
	@ViewInject(id = R.id.iv_menu2)
	ImageView iv_menu2;
	@ViewInject(id = R.id.iv_menu3)
	ImageView iv_menu3;
	@ViewInject(id = R.id.et_CalorieTarget)
	EditText et_CalorieTarget;
	@ViewInject(id = R.id.et_CountTarget)
	EditText et_CountTarget;
	@ViewInject(id = R.id.et_TimeTarget)
	EditText et_TimeTarget;
	@ViewInject(id = R.id.et_Time_m_Target)
	EditText et_Time_m_Target;
	@ViewInject(id = R.id.tv_check1)
	ImageView tv_check1;
	@ViewInject(id = R.id.tv_check2)
	ImageView tv_check2;
	@ViewInject(id = R.id.tv_check3)
	ImageView tv_check3;

	/**
	 * Check icons in target-type order: index i stands for type i + 1, so the add order in
	 * setViewdate must stay calorie, count, time.
	 */
	List<ImageView> lImageview = new ArrayList<ImageView>();

	/**
	 * Selected target type: 1 calories, 2 count, 3 time. It starts at 1 and is written only by
	 * setType.
	 */
	int type = 1;

	@Override
	protected int setViewId() {
		return R.layout.sport_activity_target;
	}

	private Device mDevice = null;
	@Override
	protected void setViewdate(View parentView) {
		findViewById(R.id.ly_bar).setBackgroundResource(R.color.transparency);
		FinalActivity.initInjectedView(this, parentView);
		mDevice = getDevice();
		// 返回
		setTxtNo(getString(R.string.tv_bake), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setTxtYes(getString(R.string.tv_save), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetTarget();
			}
		});

		// 大卡参数
		tv_check1.setOnClickListener(this);
		lImageview.add(tv_check1);
		// 次数参数
		tv_check2.setOnClickListener(this);
		lImageview.add(tv_check2);
		// 时间参数
		tv_check3.setOnClickListener(this);
		lImageview.add(tv_check3);
		
		// Runs after lImageview is filled, because setType inside it indexes that list.
		showData();

		// Above 99999999 the watcher shows an error and drops the last character, e.g. "123456789"
		// becomes "12345678". The resulting setText re-enters this watcher, which then accepts the
		// shorter value.
		et_CalorieTarget.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int lengthAfter) {
				
				if(!s.toString().equals("")){
				Long count= Long.valueOf(s.toString());
				if (count >  99999999) {
					et_CalorieTarget.setError(getString(R.string.tv_max_Calorie) + 99999999);
					
					et_CalorieTarget.setText(s.toString().substring(0,s.toString().length()-1));
					et_CalorieTarget.setSelection(s.toString().length()-1);
				}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Same cap of 99999999 for the count target.
		et_CountTarget.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int lengthAfter) {
				if(!s.toString().equals("")){
				
				Long count=  Long.valueOf(s.toString());
				if (count >  99999999) {
					et_CountTarget.setError(getString(R.string.tv_max_c) + 99999999);
					et_CountTarget.setText(s.toString().substring(0,s.toString().length()-1));
					et_CountTarget.setSelection(s.toString().length()-1);
				}
		}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_TimeTarget.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int lengthAfter) {
				if(!s.toString().equals("")){
				Long count=  Long.valueOf(s.toString());
				// Hours are capped at 23, e.g. typing "24" leaves "2".
				if (count >  23) {
					et_TimeTarget.setError(getString(R.string.tv_max_h) +  23);
					et_TimeTarget.setText(s.toString().substring(0,s.toString().length()-1));
					et_TimeTarget.setSelection(s.toString().length()-1);
				}
				}
			
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_Time_m_Target.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int lengthAfter) {
				if(!s.toString().equals("")){
				Long count= Long.valueOf(s.toString());
				// Minutes are capped at 59, e.g. "60" becomes "6".
				if (count >  59) {
					et_Time_m_Target.setError(getString(R.string.tv_max_m) +  59);
					et_Time_m_Target.setText(s.toString().substring(0,s.toString().length()-1));
					et_Time_m_Target.setSelection(s.toString().length()-1);
				}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Device values replace those from the user record. The device stores time in minutes,
		// e.g. 135 splits into 2 hours and 15 minutes.
		if (mDevice != null) {
			et_CalorieTarget.setText(mDevice.getDevice_CalorieTarget() + "");
			et_CountTarget.setText(mDevice.getDevice_CountTarget() + "");
			int fenzhong = mDevice.getDevice_TimeTarget();
			int h = fenzhong / 60;
			int m = fenzhong % 60;
			et_TimeTarget.setText(h + "");
			et_Time_m_Target.setText(m + "");
			setType(mDevice.getDevice_TargetType());
		}
	}

	/**
	 * Loads the user's targets from the local database; a null value gives an empty field, and the
	 * time target goes into the hours field only. An empty or missing type falls back to type 1.
	 */
	private void showData() {
		User u = getUserFromDb(false);
		et_CalorieTarget.setText(u.getUser_CalorieTarget() == null ? "" : u.getUser_CalorieTarget());
		et_CountTarget.setText(u.getUser_CountTarget()==null ? "" : u.getUser_CountTarget());
		et_TimeTarget.setText(u.getUser_TimeTarget()==null ? "" :u.getUser_TimeTarget());
		if(u.getUser_TargetType()==null || u.getUser_TargetType().equals(""))
		{
			setType(1);	
		}
		else
		{
			setType(Integer.valueOf(u.getUser_TargetType()));
		}
		
		
		
	}
	
	
	@Override
	protected boolean setFullscreen() {
		return true;
	}

	/**
	 * Only the field of the selected type must be filled; for time, either hours or minutes is
	 * enough. Any other empty target is sent as "0".
	 */
	private void SetTarget() {

		// 保存数据
		if (type == 1) {
			if (et_CalorieTarget.getText().toString().trim().equals("")) {
				return;
			}
		} else if (type == 2) {
			if (et_CountTarget.getText().toString().trim().equals("")) {
				return;
			}
		} else if (type == 3) {
			if (et_TimeTarget.getText().toString().trim().equals("")
					&& et_Time_m_Target.getText().toString().trim().equals("")) {
				return;
			}
		}
		
		// Without "bluetoothaddressopen" set to true a toast is shown and nothing is sent.
		if(! mSharedPreferencesUtil.getBooleanInfo(
				"bluetoothaddressopen", false)){
			Toast.makeText(this, getString(R.string.tv_buletoothsynplasediscover),Toast.LENGTH_SHORT).show();
			return;
		}

		// Device_Key is the stored "bluetoothaddress" and Device_User is the local user's id.
		Map<String, String> mapValue = new HashMap<String, String>();
		// 参数
		mapValue.put("Device_Key", mSharedPreferencesUtil.getInfo(
				"bluetoothaddress", ""));
		mapValue.put("Device_User", getUserFromDb(false).getUser_Id() + "");
		mapValue.put("Device_TargetType", type + "");
		mapValue.put(
				"Device_CalorieTarget",
				et_CalorieTarget.getText().toString().trim().equals("") ? "0"
						: et_CalorieTarget.getText().toString().trim());
		mapValue.put(
				"Device_CountTarget",
				et_CountTarget.getText().toString().trim().equals("") ? "0"
						: et_CountTarget.getText().toString().trim());

		String h = et_TimeTarget.getText().toString();
		String m = et_Time_m_Target.getText().toString();

		// Total minutes from both fields, e.g. hours "1" and minutes "30" give 90; an empty field
		// adds nothing.
		int time = 0;
		if (!h.equals("")) {
			time = time + (Integer.valueOf(h) * 60);
		}
		if (!m.equals("")) {
			time = time + Integer.valueOf(m);
		}

		mapValue.put("Device_TimeTarget", time + "");

		String ac = SportsGlobalInfo.httpUrl + SportsGlobalInfo.httpSetTarget;

		mHttpUtil.getInfo(ac, mapValue, getString(R.string.is_loading), ActivityTarget.this,
				new HttpUtil.OnGetInfo() {

					@Override
					public void OnSucceed( String s,Msg mMsg) {
						// On MsgType 1 the returned device is parsed and saved when no row has its
						// Device_Id; otherwise that row is updated. Any other type shows the
						// server's message title.
						if (mMsg.getMsgType() == 1) {
							mDevice = Device.parseDevice(s);
							// 保存到本地
							List<Device> lhasDevice = mFinalDb.findAllByWhere(
									Device.class,
									"Device_Id = '" + mDevice.getDevice_Id()
											+ "'");
							if (lhasDevice == null
									|| lhasDevice.size() == 0) {
								mFinalDb.save(mDevice);
							} else {
								mFinalDb.update(mDevice,
										"Device_Id = '"
												+ mDevice.getDevice_Id() + "'");
							}
							Toast.makeText(ActivityTarget.this, getString(R.string.tv_setting_target_successfully),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ActivityTarget.this, mMsg.getMsgTitle(),
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void OnFailured(VolleyError error) {

					}
				});

	}

	/**
	 * Marks the icon at index targetType - 1 as checked and the others unchecked, then highlights
	 * the matching menu icon. A value outside 1 to 3 leaves every check off and the menu icons as
	 * they were.
	 */
	private void setType(int targetType) {
		type = targetType;
		for (int i = 0; i < lImageview.size(); i++) {
			if (i + 1 == targetType) {
				lImageview.get(i).setImageResource(R.drawable.checkin);
			} else {
				lImageview.get(i).setImageResource(R.drawable.checkoff);
			}
		}

		if (targetType == 1) {
			iv_menu1.setImageResource(R.drawable.kaluli2);
			iv_menu2.setImageResource(R.drawable.cishu);
			iv_menu3.setImageResource(R.drawable.time);
		}
		else if (targetType == 2) {
			iv_menu1.setImageResource(R.drawable.kaluli);
			iv_menu2.setImageResource(R.drawable.num2);
			iv_menu3.setImageResource(R.drawable.time);
		}
		else if (targetType == 3) {
			iv_menu1.setImageResource(R.drawable.kaluli);
			iv_menu2.setImageResource(R.drawable.cishu);
			iv_menu3.setImageResource(R.drawable.time2);
		}
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_check1:
			setType(1);
			break;
		case R.id.tv_check2:
			setType(2);
			break;
		case R.id.tv_check3:
			setType(3);
			break;
		}
	}

}
