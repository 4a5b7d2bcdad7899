/*
 * Runs a form for creating a match room, or shows an existing match read-only when one arrives in
 * the launching intent under "match". In create mode, the two date fields open pickers that limit
 * each other, and the yes button checks that every field is filled before posting them to the
 * add-match endpoint. The static OnAdd callback is set by setActivityStart before the screen
 * starts. It is fired once the server confirms the new match and cleared when the screen finishes.
 * setViewdate must run getIntentInfo first, because the null check on match picks the mode.
 */
package com.pelrorex.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.ldoublem.myframework.util.HttpUtil;
import com.ldoublem.myframework.util.StringUtil;
import com.pelrorex.activity.base.ActivitySports;
import com.pelrorex.entity.Match;
import com.pelrorex.entity.SportsGlobalInfo;
import com.pelrorex.entity.base.Msg;
import com.pelrorex.ldoublem.myframework.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ActivityAddMatch extends ActivitySports implements
		OnClickListener {

	@ViewInject(id = R.id.et_name)
	EditText et_name;
	@ViewInject(id = R.id.et_sishu)
	EditText et_sishu;
	@ViewInject(id = R.id.et_time)
	EditText et_time;
	@ViewInject(id = R.id.tv_start)
	TextView tv_start;
	@ViewInject(id = R.id.tv_end)
	TextView tv_end;
	@ViewInject(id = R.id.et_psd)
	EditText et_psd;
	@ViewInject(id = R.id.iv_delete)
	ImageView iv_delete;
	public interface OnAdd {
		public void OnOnAddItem();
	}

	/**
	 * Stays null unless the intent carries a "match" extra; null means create mode.
	 */
	Match match = null;
	/**
	 * Static, so the callback survives from setActivityStart into the new instance.
	 */
	private static OnAdd mOnAdd;

	@Override
	protected boolean setFullscreen() {
		return false;
	}

	@Override
	protected int setViewId() {
		return R.layout.sport_activity_addmatch;
	}

	@Override
	protected void setViewdate(View parentView) {

		// View injection has to happen before any of the annotated fields below are read.
		FinalActivity.initInjectedView(this, parentView);
		getIntentInfo();
		setTxtNo(getString(R.string.tv_bake), new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		if (match == null) {
			setBarTitle(getString(R.string.tv_create_room), R.color.white);
			setTxtYes(getString(R.string.tv_create), new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// All six fields must be non-blank after trimming; otherwise the tap is
					// ignored with no message.
					if (et_name.getText().toString().trim().equals("")
							|| et_time.getText().toString().trim().equals("")
							|| et_sishu.getText().toString().trim().equals("")
							|| et_psd.getText().toString().trim().equals("")
							|| tv_end.getText().toString().trim().equals("")
							|| tv_start.getText().toString().trim().equals("")) {
						return;
					}

					AddMatch();

				}
			});

			// These click listeners are attached only in create mode, so in view mode the date
			// fields do not open pickers.
			iv_delete.setOnClickListener(this);
			tv_start.setOnClickListener(this);
			tv_end.setOnClickListener(this);
		} else {

			setBarTitle(getString(R.string.tv_rules_of_the_room), R.color.white);
			// View mode hides the submit button and shows each value behind its label, disabled so
			// it cannot be edited.
			text_yes.setVisibility(View.GONE);
			iv_delete.setVisibility(View.GONE);
			et_name.setText(getString(R.string.tv_room_number)+":"+match.getMatch_Name());
			et_name.setEnabled(false);
			tv_start.setText(StringUtil.getDateString(
					match.getMatch_StartTime(), true));
			tv_start.setEnabled(false);
			tv_end.setText(StringUtil.getDateString(match.getMatch_EndTime(),
					true));
			tv_end.setEnabled(false);
			et_sishu.setText(getString(R.string.tv_each_user_can_skip_rope)+":"+match.getMatch_MaxPlayCount());
			et_sishu.setEnabled(false);
			et_time.setText(getString(R.string.tv_single_rope_skipping)+":"+match.getMatch_PlayTime());
			et_time.setEnabled(false);
			et_psd.setText(getString(R.string.tv_room_pwd)+":"+match.getMatch_Pass());
			et_psd.setEnabled(false);

		}

	}

	/**
	 * Reads the serialized Match from the intent extras; setActivityStart adds no extras, so a
	 * launch through it opens in create mode.
	 */
	public void getIntentInfo() {

		if (getIntent() != null && getIntent().getExtras() != null) {

			if (getIntent().getExtras().containsKey("match")) {
				match = (Match) getIntent().getExtras().getSerializable("match");
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_delete:
			et_name.setText("");
			break;
		case R.id.tv_start:
			// The start picker's upper bound is the chosen end time, parsed with
			// StringUtil.getDay5ByString; a null bound applies when no end time is set.
			Date mindate = null;
			if (!tv_end.getText().toString().equals("")) {
				mindate = StringUtil.getDay5ByString(tv_end.getText()
						.toString());
			}
			new SlideDateTimePicker.Builder(getSupportFragmentManager())
					.setListener(new SlideDateTimeListener() {

						@Override
						public void onDateTimeSet(Date date) {
							// Times are written back in the df pattern, as minute-precision
							// 24-hour text, and the server receives that text unchanged.
							tv_start.setText(df.format(date));
						}

					}).setInitialDate(null).setMaxDate(mindate)
					.setIs24HourTime(true).build().show();
			break;
		case R.id.tv_end:
			// The end picker's lower bound is the chosen start time, so the end cannot come before
			// the start.
			Date maxdate = null;
			if (!tv_start.getText().toString().equals("")) {
				maxdate = StringUtil.getDay5ByString(tv_start.getText()
						.toString());
			}
			new SlideDateTimePicker.Builder(getSupportFragmentManager())
					.setListener(new SlideDateTimeListener() {

						@Override
						public void onDateTimeSet(Date date) {

							tv_end.setText(df.format(date));
						}

					}).setInitialDate(null).setMinDate(maxdate)
					.setIs24HourTime(true).build().show();
			break;

		}

	}

	/**
	 * Although declared after onClick, this field is set when the object is built, so the picker
	 * callbacks can use it.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Posts the form as string pairs. The current user is sent both as creator and as player, and
	 * the name, password and time strings are sent as typed.
	 */
	private void AddMatch() {
		Map<String, String> mapValue = new HashMap<String, String>();
		mapValue.put("Match_Name", et_name.getText().toString());
		mapValue.put("Match_Pass", et_psd.getText().toString());
		mapValue.put("Match_CreaterId",
				getUserFromDb(false).getUser_Id() + "");
		mapValue.put("Match_CreaterName", getUserFromDb(false)
				.getUser_NickName());
		mapValue.put("Match_PlayerId",
				getUserFromDb(false).getUser_Id() + "");
		mapValue.put("Match_PlayerName", getUserFromDb(false)
				.getUser_NickName() + "");
		mapValue.put("Match_MaxPlayCount", et_sishu.getText().toString()
				.trim());
		mapValue.put("Match_PlayTime", et_time.getText().toString().trim());
		mapValue.put("Match_StartTime", tv_start.getText().toString().trim());
		mapValue.put("Match_EndTime", tv_end.getText().toString().trim());
		mHttpUtil.getInfo(SportsGlobalInfo.httpUrl
				+ SportsGlobalInfo.httpAddMatch, mapValue,
				getString(R.string.is_loading), ActivityAddMatch.this,
				new HttpUtil.OnGetInfo() {

					@Override
					public void OnSucceed(String json, Msg mMsg) {
						// Only message type 1 with a parseable Match counts as success; that case
						// notifies the caller and closes the screen. Type 1 with an unparseable
						// body does nothing, and any other type shows the server's message title.
						if (mMsg.getMsgType() == 1) {
							Match u = Match.parseMatch(json);

							if (u != null) {
								if (mOnAdd != null)
									mOnAdd.OnOnAddItem();
								finish();
							}
						} else {
							Toast.makeText(ActivityAddMatch.this,
									mMsg.getMsgTitle(), Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void OnFailured(VolleyError error) {
						
					}
				});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// the caller's callback is not kept past this screen
		if (isFinishing()) {
			mOnAdd = null;
		}
	}

	/**
	 * Stores the callback in the static field before starting the activity; passing null just
	 * means no notification on success.
	 */
	public static void setActivityStart(Context c, OnAdd madd) {
		Intent i = new Intent();
		mOnAdd = madd;
		i.setClass(c, ActivityAddMatch.class);
		c.startActivity(i);
	}
}
