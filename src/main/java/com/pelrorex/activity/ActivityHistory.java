/*
 * Loads and shows a sport device's history statistics for one of three period tabs and one of four
 * sport types. setViewdate wires the title as a sport picker, a sync button and the three tabs.
 * Selecting a tab stores its index in position and calls getGetHisList, which reads the sport from
 * the title text and either reuses a cached HisTongJiInfo or requests one through GetHisList. A
 * successful response is cached in hasHisTongJiInfo and passed to showHisTongJiInfo, which fills
 * the totals, the axis labels and two charts.
 */
package com.pelrorex.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ldoublem.myframework.util.HttpUtil;
import com.ldoublem.myframework.util.StringUtil;
import com.pelrorex.activity.base.ActivitySports;
import com.pelrorex.entity.HisTongJiInfo;
import com.pelrorex.entity.PaihangButton;
import com.pelrorex.entity.SportsGlobalInfo;
import com.pelrorex.entity.base.Msg;
import com.pelrorex.ldoublem.myframework.R;
import com.pelrorex.util.PopListView;
import com.pelrorex.view.TongJiView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 历史统计
 */
public class ActivityHistory extends ActivitySports implements View.OnClickListener {

	/**
	 * Tabs in the order setViewdate adds them; a tab's index plus one is sent as the request's
	 * "type".
	 */
	List<PaihangButton> lHistoryButton = new ArrayList<PaihangButton>();
	@ViewInject(id = R.id.v_zhou)
	View v_zhou;
	@ViewInject(id = R.id.v_yue)
	View v_yue;
	@ViewInject(id = R.id.v_nian)
	View v_nian;
	@ViewInject(id = R.id.ly_zhou)
	LinearLayout ly_zhou;
	@ViewInject(id = R.id.ly_yue)
	LinearLayout ly_yue;
	@ViewInject(id = R.id.ly_nian)
	LinearLayout ly_nian;
	@ViewInject(id = R.id.tv_zhou)
	TextView tv_zhou;
	@ViewInject(id = R.id.tv_yue)
	TextView tv_yue;
	@ViewInject(id = R.id.tv_nian)
	TextView tv_nian;
	@ViewInject(id = R.id.tv_TodayHitTime)
	TextView tv_TodayHitTime;
	@ViewInject(id = R.id.tv_AvgHitTime)
	TextView tv_AvgHitTime;
	@ViewInject(id = R.id.tv_TodayCalorie)
	TextView tv_TodayCalorie;
	@ViewInject(id = R.id.tv_AvgCalorie)
	TextView tv_AvgCalorie;
	@ViewInject(id = R.id.tv_num_t1)
	TextView tv_num_t1;
	@ViewInject(id = R.id.tv_num_t2)
	TextView tv_num_t2;
	@ViewInject(id = R.id.tv_num_t3)
	TextView tv_num_t3;
	@ViewInject(id = R.id.tv_num_t4)
	TextView tv_num_t4;
	@ViewInject(id = R.id.tv_num_t5)
	TextView tv_num_t5;
	@ViewInject(id = R.id.tv_cal_t1)
	TextView tv_cal_t1;
	@ViewInject(id = R.id.tv_cal_t2)
	TextView tv_cal_t2;
	@ViewInject(id = R.id.tv_cal_t3)
	TextView tv_cal_t3;
	@ViewInject(id = R.id.tv_cal_t4)
	TextView tv_cal_t4;
	@ViewInject(id = R.id.tv_cal_t5)
	TextView tv_cal_t5;
	@ViewInject(id = R.id.tj_num)
	TongJiView tj_num;
	@ViewInject(id = R.id.tj_cal)
	TongJiView tj_cal;
	PopListView mPopView;

	/**
	 * Cache keyed by period type followed by Equ_Type. For example, tab index 1 with Equ_Type "2"
	 * gives 1 + 1 = 2, then "2" + "2" = "22", the same key GetHisList builds from type "2" and
	 * Equ_Type "2".
	 */
	HashMap<String, HisTongJiInfo> hasHisTongJiInfo = new HashMap<String, HisTongJiInfo>();
	/**
	 * Index of the selected tab, 0 to 2; getGetHisList reads it to choose the period.
	 */
	int position = 0;

	@Override
	protected boolean setFullscreen() {

		return false;
	}

	@Override
	protected int setViewId() {

		return R.layout.sport_activity_history;
	}

	@Override
	protected void setViewdate(View parrentView) {
		// Injection must run before any injected view field is used below.
		FinalActivity.initInjectedView(this, parrentView);
		// A null device or device type 1 gives the badminton title, and types 2 to 4 pick the
		// other sports. Any other type sets no title here.
		if (getDevice() == null) {
			setBarTitle(getString(R.string.tv_ph_badminton), R.color.white);
		} else {
			if (getDevice().getDevice_Type() == 1) {
				setBarTitle(getString(R.string.tv_ph_badminton), R.color.white);
			} else if (getDevice().getDevice_Type() == 2) {
				setBarTitle(getString(R.string.tv_ph_rope_skipping),
						R.color.white);
			} else if (getDevice().getDevice_Type() == 3) {
				setBarTitle(getString(R.string.tv_ph_table_tennis),
						R.color.white);
			} else if (getDevice().getDevice_Type() == 4) {
				setBarTitle(getString(R.string.tv_ph_tennis), R.color.white);
			}
		}
		mPopView = new PopListView(this);
		this.textTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup's vertical offset is twice the title's on-screen y plus 10, e.g. y =
				// 50 gives 110.
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				int y = location[1];
				List<String> ls = new ArrayList<String>();
				ls.add(getString(R.string.tv_ph_badminton));
				ls.add(getString(R.string.tv_ph_rope_skipping));
				ls.add(getString(R.string.tv_ph_table_tennis));
				ls.add(getString(R.string.tv_ph_tennis));
				mPopView.showPopWindow(v, ls, y * 2 + 10, 0,
						new PopListView.OnPopSelect() {
							@Override
							public void onSelect(String s) {
								// Picking the sport already in the title does nothing. Otherwise
								// the title text, the only record of the chosen sport, changes and
								// data is reloaded bypassing the cache.
								if (textTitle.getText().toString().contains(s)) {

								} else {
									textTitle.setText(s);
									getGetHisList(true);
								}
							}
						});

			}
		});
		setTxtNo(getString(R.string.tv_bake), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setTxtYes(getString(R.string.tv_Synchronousing1),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The sync button always requests fresh data for the current tab and
						// sport, replacing any cached entry.
						getGetHisList(true);
					}
				});
		findViewById(R.id.iv_downsj).setVisibility(View.VISIBLE);
		// The order of these adds fixes each tab's index, which onClick and isUpdate rely on.
		lHistoryButton.add(new PaihangButton(ly_zhou, tv_zhou, v_zhou));
		ly_zhou.setOnClickListener(this);
		lHistoryButton.add(new PaihangButton(ly_yue, tv_yue, v_yue));
		ly_yue.setOnClickListener(this);
		lHistoryButton.add(new PaihangButton(ly_nian, tv_nian, v_nian));
		ly_nian.setOnClickListener(this);
		// Selecting tab 0 here also triggers the first load, a network request because the cache
		// starts empty.
		setSelectPaihangButton(0);
	}

	/**
	 * 设置选中的排行
	 */
	private void setSelectPaihangButton(int selected) {
		// An index past the end is ignored without changing the selection. A negative index would
		// fail in lHistoryButton.get.
		if (selected > lHistoryButton.size() - 1) {
			return;
		}
		for (int i = 0; i < lHistoryButton.size(); i++) {
			if (i == selected) {
				lHistoryButton.get(i).setSelect(true);
				lHistoryButton.get(i).getTv()
						.setTextColor(getResources().getColor(R.color.themeColor2));
				lHistoryButton
						.get(i)
						.getV()
						.setBackgroundColor(
								getResources().getColor(R.color.themeColor2));
			} else {
				lHistoryButton.get(i).setSelect(false);
				lHistoryButton
						.get(i)
						.getTv()
						.setTextColor(
								getResources().getColor(R.color.txt_color));
				lHistoryButton
						.get(i)
						.getV()
						.setBackgroundColor(
								getResources().getColor(R.color.transparency));
			}
		}
		// position must be set before getGetHisList, which builds the period type and cache key
		// from it.
		position = selected;
		getGetHisList(false);
	}

	@Override
	public void onClick(View v) {
		// isUpdate is true when the tapped tab is already selected, so a repeat tap neither
		// restyles nor reloads.
		boolean isGet = false;
		switch (v.getId()) {
		case R.id.ly_zhou:
			isGet = isUpdate(0);
			if (!isGet) {
				setSelectPaihangButton(0);
			}
			break;
		case R.id.ly_yue:
			isGet = isUpdate(1);
			if (!isGet) {
				setSelectPaihangButton(1);
			}
			break;
		case R.id.ly_nian:
			isGet = isUpdate(2);
			if (!isGet) {
				setSelectPaihangButton(2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 请求历史数据
	 */
	private void GetHisList(final String type, final String Equ_Type) {
		Map<String, String> mapValue = new HashMap<String, String>();
		// The user id comes from the stored user and is turned into a string by concatenation.
		mapValue.put("User_Id",
				getUserFromDb(false).getUser_Id() + "");
		mapValue.put("Equ_Type", Equ_Type);
		mapValue.put("type", type);
		mHttpUtil.getInfo(SportsGlobalInfo.httpUrl
				+ SportsGlobalInfo.httpGetHisList, mapValue,
				getString(R.string.is_loading), this,
				new HttpUtil.OnGetInfo() {
					@Override
					public void OnSucceed(String response, Msg msg) {
						// Only msgType 1 counts as success. Any other value shows the message
						// title and leaves the cache and display unchanged.
						if (msg.getMsgType() == 1) {
							HisTongJiInfo mHisTongJiInfo = HisTongJiInfo
									.parsePaiMing(response);
							// The entry is stored under type + Equ_Type, matching the key
							// getGetHisList looks up. A later success for the same key overwrites
							// it.
							hasHisTongJiInfo.put(type + Equ_Type,
									mHisTongJiInfo);
							showHisTongJiInfo(mHisTongJiInfo);
						} else {
							Toast.makeText(ActivityHistory.this,
									msg.getMsgTitle(), Toast.LENGTH_SHORT)
									.show();
						}
					}

					// A failed request is ignored, so the screen keeps showing whatever data it
					// had before.
					@Override
					public void OnFailured(VolleyError error) {

					}

				}, true);
	}

	/**
	 * 当前需要更新那个
	 */
	private boolean isUpdate(int pos) {
		// An out-of-range position counts as not selected, which lets setSelectPaihangButton apply
		// its own bounds check.
		return pos > lHistoryButton.size() - 1 ? false : lHistoryButton.get(pos).isSelect();
	}

	/**
	 * 根据数据类型查询数据
	 */
	private void getGetHisList(boolean isRefresh) {

		// "0" stays when the title contains none of the four sport names. The checks run in order,
		// so the first name found in the title wins.
		String Equ_Type = "0";

		if (textTitle.getText().toString()
				.contains(getString(R.string.tv_ph_badminton))) {
			Equ_Type = "1";
		} else if (textTitle.getText().toString()
				.contains(getString(R.string.tv_ph_rope_skipping))) {
			Equ_Type = "2";
		} else if (textTitle.getText().toString()
				.contains(getString(R.string.tv_ph_table_tennis))) {
			Equ_Type = "3";
		} else if (textTitle.getText().toString()
				.contains(getString(R.string.tv_ph_tennis))) {
			Equ_Type = "4";
		}

		if (!isRefresh) {

			// Without a refresh, a cached result for this tab and sport is shown without a network
			// call.
			if (hasHisTongJiInfo.containsKey(position + 1 + Equ_Type)) {
				HisTongJiInfo mHisTongJiInfo = hasHisTongJiInfo.get(position
						+ 1 + Equ_Type);
				showHisTongJiInfo(mHisTongJiInfo);

			} else {
				GetHisList(position + 1 + "", Equ_Type);
			}
		} else {
			GetHisList(position + 1 + "", Equ_Type);
		}
	}

	/**
	 * 使用数据
	 */
	private void showHisTongJiInfo(HisTongJiInfo mHisTongJiInfo) {
		// The today and average values are written for every response, whatever the list size.
		tv_TodayHitTime.setText(mHisTongJiInfo.getTodayHitTime() + "");
		tv_AvgHitTime.setText(getString(R.string.tv_today_average_times) + "："
				+ mHisTongJiInfo.getAvgHitTime());
		tv_TodayCalorie.setText(mHisTongJiInfo.getTodayCalorie() + "kCal");
		tv_AvgCalorie.setText(getString(R.string.tv_today_average_consumption)
				+ "：" + mHisTongJiInfo.getAvgCalorie() + "kCal");

		// The list size selects the label layout. With 7 entries, labels come from indexes 0, 2, 4
		// and 6 and the fifth label is hidden. Other sizes are handled below, and a size not
		// matched by any branch leaves the labels as they were but still updates both charts.
		if (mHisTongJiInfo.getList().size() == 7) {
			// 本周数据的日期初始化
			tv_num_t1.setText(getDay(null, mHisTongJiInfo.getList().get(0)
					.getDataTime()));
			tv_cal_t1.setText(getDay(null, mHisTongJiInfo.getList().get(0)
					.getDataTime()));
			tv_num_t2.setText(getDay(mHisTongJiInfo.getList().get(0)
					.getDataTime(), mHisTongJiInfo.getList().get(2)
					.getDataTime()));
			tv_cal_t2.setText(getDay(mHisTongJiInfo.getList().get(0)
					.getDataTime(), mHisTongJiInfo.getList().get(2)
					.getDataTime()));

			tv_num_t3.setText(getDay(mHisTongJiInfo.getList().get(2)
					.getDataTime(), mHisTongJiInfo.getList().get(4)
					.getDataTime()));
			tv_cal_t3.setText(getDay(mHisTongJiInfo.getList().get(2)
					.getDataTime(), mHisTongJiInfo.getList().get(4)
					.getDataTime()));

			tv_num_t4.setText(getDay(mHisTongJiInfo.getList().get(4)
					.getDataTime(), mHisTongJiInfo.getList().get(6)
					.getDataTime()));
			tv_cal_t4.setText(getDay(mHisTongJiInfo.getList().get(4)
					.getDataTime(), mHisTongJiInfo.getList().get(6)
					.getDataTime()));

			// The fifth labels are hidden here and made visible again by the 30 and 12 branches,
			// since the same views are reused when switching tabs.
			tv_num_t5.setVisibility(View.GONE);
			tv_cal_t5.setVisibility(View.GONE);

		} else if (mHisTongJiInfo.getList().size() == 30) {
			// 本月数据的日期初始化
			tv_num_t1.setText(getDay(null, mHisTongJiInfo.getList().get(0)
					.getDataTime()));
			tv_cal_t1.setText(getDay(null, mHisTongJiInfo.getList().get(0)
					.getDataTime()));
			// Each label after the first passes the previous label's date, so getDay can drop the
			// month when both fall in the same month.
			tv_num_t2.setText(getDay(mHisTongJiInfo.getList().get(0)
					.getDataTime(), mHisTongJiInfo.getList().get(7)
					.getDataTime()));
			tv_cal_t2.setText(getDay(mHisTongJiInfo.getList().get(0)
					.getDataTime(), mHisTongJiInfo.getList().get(7)
					.getDataTime()));

			tv_num_t3.setText(getDay(mHisTongJiInfo.getList().get(7)
					.getDataTime(), mHisTongJiInfo.getList().get(15)
					.getDataTime()));
			tv_cal_t3.setText(getDay(mHisTongJiInfo.getList().get(7)
					.getDataTime(), mHisTongJiInfo.getList().get(15)
					.getDataTime()));

			tv_num_t4.setText(getDay(mHisTongJiInfo.getList().get(15)
					.getDataTime(), mHisTongJiInfo.getList().get(22)
					.getDataTime()));
			tv_cal_t4.setText(getDay(mHisTongJiInfo.getList().get(15)
					.getDataTime(), mHisTongJiInfo.getList().get(22)
					.getDataTime()));

			// With 30 entries, five labels come from indexes 0, 7, 15, 22 and 29.
			tv_num_t5.setVisibility(View.VISIBLE);
			tv_cal_t5.setVisibility(View.VISIBLE);

			tv_num_t5.setText(getDay(mHisTongJiInfo.getList().get(22)
					.getDataTime(), mHisTongJiInfo.getList().get(29)
					.getDataTime()));

			tv_cal_t5.setText(getDay(mHisTongJiInfo.getList().get(22)
					.getDataTime(), mHisTongJiInfo.getList().get(29)
					.getDataTime()));

		} else if (mHisTongJiInfo.getList().size() == 12) {
			// 本年数据的日期初始化
			tv_num_t1
					.setText(getYear(mHisTongJiInfo.getList().get(0)
							.getDataTime()));
			// With 12 entries, getYear gives month-only labels at indexes 0, 3, 6, 9 and 11.
			tv_cal_t1
					.setText(getYear(mHisTongJiInfo.getList().get(0)
							.getDataTime()));
			tv_num_t2
					.setText(getYear(mHisTongJiInfo.getList().get(3)
							.getDataTime()));
			tv_cal_t2
					.setText(getYear(mHisTongJiInfo.getList().get(3)
							.getDataTime()));
			tv_num_t3
					.setText(getYear(mHisTongJiInfo.getList().get(6)
							.getDataTime()));
			tv_cal_t3
					.setText(getYear(mHisTongJiInfo.getList().get(6)
							.getDataTime()));
			tv_num_t4
					.setText(getYear(mHisTongJiInfo.getList().get(9)
							.getDataTime()));
			tv_cal_t4
					.setText(getYear(mHisTongJiInfo.getList().get(9)
							.getDataTime()));
			tv_num_t5.setVisibility(View.VISIBLE);
			tv_cal_t5.setVisibility(View.VISIBLE);
			tv_num_t5.setText(getYear(mHisTongJiInfo.getList().get(11)
					.getDataTime()));
			tv_cal_t5
					.setText(getYear(mHisTongJiInfo.getList().get(11)
							.getDataTime()));
		}

		// 图表
		List<Integer> listValueNum = new ArrayList<Integer>();
		List<Integer> listValueCal = new ArrayList<Integer>();
		// Chart values follow list order. The two charts differ only in the first flag passed to
		// setValue.
		for (HisTongJiInfo.HisList h : mHisTongJiInfo.getList()) {
			listValueNum.add(h.getHitTime());
			listValueCal.add(h.getCalorie());
		}
		tj_num.setValue(listValueNum, false, true);
		tj_cal.setValue(listValueCal, true, true);

	}

	/**
	 * Formats endTime as a label. An empty "language" preference defers to isZh(), while a stored
	 * "zh" selects Chinese and any other stored value selects English. The date part is the text
	 * before the first space with "/" turned into "-", so field 1 is the month and field 2 is the
	 * day. For a date part with month "03" and day "05", the Chinese form is "03月05日" and the
	 * English form passes month 3 - 1 = 2 to getEnglishMonth, followed by " 05".
	 */
	private String getDay(String startTime, String endTime) {
		if( mSharedPreferencesUtil.getInfo("language", "").equals("") ){
			if (isZh()) {
				if (startTime == null) {
					String date = endTime.replace("/", "-").split(" ")[0];
					return date.split("-")[1] + "月" + date.split("-")[2] + "日";
				} else {
					String start = startTime.replace("/", "-");
					String date = endTime.replace("/", "-").split(" ")[0];
					String res = date.split("-")[1] + "月"
							+ date.split("-")[2] + "日";
					String startDate = start.split(" ")[0];
					// Months are compared as text, so "3" and "03" count as different months. When
					// they match, only the day is shown, e.g. "05日".
					if (date.split("-")[1].equals(startDate.split("-")[1])) {
						res = date.split("-")[2] + "日";
					}
					return res;
				}
			} else {
				if (startTime == null) {
					String date = endTime.replace("/", "-").split(" ")[0];

					return StringUtil.getEnglishMonth(Integer.valueOf(date
							.split("-")[1]) - 1) + " " + date.split("-")[2];
				} else {
					String start = startTime.replace("/", "-");
					String date = endTime.replace("/", "-").split(" ")[0];

					String res = "";
					String startDate = start.split(" ")[0];
					// As in the Chinese branch, a month matching the previous label's leaves just
					// the day, e.g. "05".
					if (date.split("-")[1].equals(startDate.split("-")[1])) {
						res = date.split("-")[2];
					} else {
						res = StringUtil.getEnglishMonth(Integer.valueOf(date
								.split("-")[1]) - 1) + " " + date.split("-")[2];
					}
					return res;
				}
			}
		}else{
			// This branch duplicates the logic above and is chosen by the stored preference rather
			// than by isZh().
			if (mSharedPreferencesUtil.getInfo("language").equals("zh")) {
				if (startTime == null) {
					String date = endTime.replace("/", "-").split(" ")[0];
					return date.split("-")[1] + "月" + date.split("-")[2] + "日";
				} else {
					String start = startTime.replace("/", "-");
					String date = endTime.replace("/", "-").split(" ")[0];
					String res = date.split("-")[1] + "月"
							+ date.split("-")[2] + "日";
					String startDate = start.split(" ")[0];
					if (date.split("-")[1].equals(startDate.split("-")[1])) {
						res = date.split("-")[2] + "日";
					}
					return res;
				}
			} else {
				if (startTime == null) {
					String date = endTime.replace("/", "-").split(" ")[0];

					return StringUtil.getEnglishMonth(Integer.valueOf(date
							.split("-")[1]) - 1) + " " + date.split("-")[2];
				} else {
					String start = startTime.replace("/", "-");
					String date = endTime.replace("/", "-").split(" ")[0];

					String res = "";
					String startDate = start.split(" ")[0];
					if (date.split("-")[1].equals(startDate.split("-")[1])) {
						res = date.split("-")[2];
					} else {
						res = StringUtil.getEnglishMonth(Integer.valueOf(date
								.split("-")[1]) - 1) + " " + date.split("-")[2];
					}
					return res;
				}
			}
		}
	
	}

	/**
	 * Returns only the month of dataTime, as "MM月" or an English month name from getEnglishMonth
	 * with the month minus one. A null dataTime gives an empty string.
	 */
	private String getYear(String dataTime) {
		String res = "";
		if( mSharedPreferencesUtil.getInfo("language", "").equals("") ){
			if (isZh()) {
				if (dataTime != null) {
					String date = dataTime.replace("/", "-").split(" ")[0];
					res = date.split("-")[1] + "月";
				}

			} else {
				if (dataTime != null) {
					res = StringUtil.getEnglishMonth(Integer.valueOf(dataTime
							.replace("/", "-").split(" ")[0].split("-")[1]) - 1);
				}

			}
		}else{
			// With a stored preference, only "zh" selects the Chinese form, and any other value
			// falls to the English month name.
			if (mSharedPreferencesUtil.getInfo("language").equals("zh")) {
				if (dataTime != null) {
					String date = dataTime.replace("/", "-").split(" ")[0];
					res = date.split("-")[1] + "月";
				}

			} else {
				if (dataTime != null) {
					res = StringUtil.getEnglishMonth(Integer.valueOf(dataTime
							.replace("/", "-").split(" ")[0].split("-")[1]) - 1);
				}

			}
		}
		return res;
	}

}
