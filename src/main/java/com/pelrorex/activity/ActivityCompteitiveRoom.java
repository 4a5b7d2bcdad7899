/*
 * Runs a timed match room: it takes the Match passed in the launching intent, shows the ranking
 * fetched from the server, and lets the user start a countdown of the match's play time. While the
 * countdown runs, a broadcast receiver collects counter and calorie readings into laddHis. When
 * the countdown reaches zero or the end button is pressed, the runnable turns those readings into
 * one result and uploads it through addchengji. A successful upload reloads the ranking. isStart,
 * iTime and laddHis are shared by the click handler, the receiver and the runnable, and the
 * current user's ranking entry caps how many attempts start allows.
 */
package com.pelrorex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ldoublem.myframework.util.HttpUtil;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.pelrorex.activity.base.ActivitySports;
import com.pelrorex.entity.Match;
import com.pelrorex.entity.PaiMing;
import com.pelrorex.entity.SportsGlobalInfo;
import com.pelrorex.entity.User;
import com.pelrorex.entity.addHis;
import com.pelrorex.entity.base.Msg;
import com.pelrorex.ldoublem.myframework.R;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

//竞速赛房间
public class ActivityCompteitiveRoom extends ActivitySports
		implements
			SwipyRefreshLayout.OnRefreshListener,
			View.OnClickListener {

	@ViewInject(id = R.id.tv_start)
	TextView tv_start;

	@ViewInject(id = R.id.tv_end)
	TextView tv_end;

	@ViewInject(id = R.id.tv_one_time)
	TextView tv_one_time;

	@ViewInject(id = R.id.swipyrefreshlayout)
	SwipyRefreshLayout mSwipyRefreshLayout;

	@ViewInject(id = R.id.list_user)
	ListView list_user;
	
	@ViewInject(id = R.id.ly_watchbg)
	LinearLayout ly_watchbg;

	private ListViewDataAdapter<PaiMing.UserPaiMing> mAdapter;

	/**
	 * Set from the intent extras by getIntentInfo; setViewdate dereferences it right afterwards,
	 * so the launching intent is expected to carry a Match under the key "match".
	 */
	Match match;
	/**
	 * Stays empty when getDeviceId throws, and is sent as His_PhoneId with each uploaded result.
	 */
	String telephoneDeviceId = "";
	User mUser = null;
	/**
	 * Formats the start and end times that are uploaded as His_StartDate and His_EndDate.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * True only between a successful start and the end of the countdown; the back button, the
	 * receiver and the start button all check it.
	 */
	boolean isStart = false;
	String sTime = "";
	String eTime = "";

	/**
	 * Readings received during one run, in arrival order; the runnable reads the first and last
	 * entries and then clears the list.
	 */
	public List<addHis> laddHis = new ArrayList<addHis>();

	/**
	 * Delay in milliseconds between countdown ticks.
	 */
	private int TIME = 1000;// 1秒
	/**
	 * Seconds left in the countdown; play time plus one marks a finished or stopped run, because
	 * the runnable then takes its closing branch.
	 */
	private int iTime = 0;

	@Override
	protected boolean isSwipeBack() {

		return false;
	}

	@Override
	protected boolean setFullscreen() {

		return false;
	}

	@Override
	protected int setViewId() {

		return R.layout.sport_activity_compteitiveroom;
	}

	@Override
	protected void setViewdate(View parentView) {

		// Injection must come first so that the @ViewInject fields are bound before any view is
		// touched below.
		FinalActivity.initInjectedView(this, parentView);

		// The receiver is registered at setup, but onReceive ignores readings until a run starts.
		initBroadCast();

		TelephonyManager telephonemanage = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {

			telephoneDeviceId = telephonemanage.getDeviceId();
		} catch (Exception e) {
		}

		mUser = getUserFromDb(true);

		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.whiteDrawable)
				.showImageForEmptyUri(R.drawable.whiteDrawable)
				.showImageOnFail(R.drawable.whiteDrawable).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();

		// Must run before anything below, since the title bar, initView and GetMatchRank all read
		// match.
		getIntentInfo();

		setBarTitle(match.getMatch_Name(), R.color.white);
		textTitle2.setVisibility(View.VISIBLE);
		textTitle2.setText(getString(R.string.tv_homeowners) + ":"
				+ match.getMatch_CreaterName());
		textTitle2.setTextColor(getResources().getColor(R.color.txt_color));
		// Leaving the room is refused while a run is in progress, so an unfinished countdown is
		// not abandoned.
		setTxtNo(getString(R.string.tv_bake), new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (isStart) {

					Toast.makeText(ActivityCompteitiveRoom.this,
							R.string.tv_starting, Toast.LENGTH_SHORT).show();

				} else {

					finish();
				}
			}
		});
		// Opens ActivityAddMatch with the same Match in a bundle to show its rules.
		setTxtYes(getString(R.string.tv_rules), new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Bundle mb = new Bundle();
				mb.putSerializable("match", match);
				openActivity(ActivityAddMatch.class, mb);
			}
		});
		initView();
		// The first load shows the loading text, while pull-to-refresh reloads pass false.
		GetMatchRank(true);

		// The layout is hidden for history matches and shown otherwise.
		if (match.isHistory()) {

			ly_watchbg.setVisibility(View.GONE);

		} else {

			ly_watchbg.setVisibility(View.VISIBLE);
		}
	}

	public void getIntentInfo() {

		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("match")) {

			match = (Match) getIntent().getExtras().getSerializable("match");
		}
	}

	private void initView() {

		// Shows the full play time in seconds until a run starts counting down.
		tv_one_time.setText(match.getMatch_PlayTime() + "''");
		tv_start.setOnClickListener(this);
		tv_end.setOnClickListener(this);

		mSwipyRefreshLayout.setColorSchemeColors(
				getResources().getColor(R.color.google_blue),
				getResources().getColor(R.color.google_green),
				getResources().getColor(R.color.google_red),
				getResources().getColor(R.color.google_yellow));
		mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
		mSwipyRefreshLayout.setOnRefreshListener(this);

		mAdapter = new ListViewDataAdapter<PaiMing.UserPaiMing>();
		mAdapter.setViewHolderClass(this, ViewHolder.class);

		list_user.setAdapter(mAdapter);
	}

	/**
	 * Posts Match_Id and User_Id to the rank endpoint and fills the list from the reply. It also
	 * remembers the current user's own entry, which the start button uses to enforce the maximum
	 * play count.
	 */
	private void GetMatchRank(boolean show) {

		Map<String, String> mapValue = new HashMap<String, String>();
		mapValue.put("Match_Id", match.getMatch_Id() + "");
		mapValue.put("User_Id", getUserFromDb(false).getUser_Id() + "");
		mHttpUtil.getInfo(SportsGlobalInfo.httpUrl
				+ SportsGlobalInfo.httpGetMatchRank, mapValue,
				getString(R.string.is_loading), this, new HttpUtil.OnGetInfo() {

					@Override
					public void OnSucceed(final String s, final Msg m) {

						mSwipyRefreshLayout.setRefreshing(false);

						if (m.getMsgType() == 1) {

							PaiMing pm = PaiMing.parsePaiMing(s);

							// An empty or unparsable ranking leaves both the list and mUserPaiMing
							// as they were.
							if (pm == null || pm.getList() == null
									|| pm.getList().size() == 0) {

							} else {

								// Picks the entry whose user id matches the logged-in user; if
								// none matches, mUserPaiMing keeps its earlier value.
								for (PaiMing.UserPaiMing n : pm.getList()) {

									if (n.getUserid() == mUser.getUser_Id()) {

										mUserPaiMing = n;
									}
								}
								// Replaces rather than appends, so repeated refreshes never
								// duplicate rows.
								mAdapter.getDataList().clear();
								mAdapter.getDataList().addAll(pm.getList());
								mAdapter.notifyDataSetChanged();
							}

						} else {

							Toast.makeText(ActivityCompteitiveRoom.this, m.getMsgTitle(),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void OnFailured(final VolleyError error) {

						// Failures only stop the refresh spinner; the old list stays on screen.
						mSwipyRefreshLayout.setRefreshing(false);
					}

				}, show);
	}

	/**
	 * Only the top direction reloads, without the loading text.
	 */
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {

		if (direction == SwipyRefreshLayoutDirection.TOP) {

			GetMatchRank(false);
		}
	}

	/**
	 * Binds one ranking row: name, head image, address with sex and play count, total value,
	 * per-minute rate and the match's play time.
	 */
	private class ViewHolder extends ViewHolderBase<PaiMing.UserPaiMing> {

		View v;

		RoundedImageView iv_photo;
		TextView tv_pmname;
		ImageView iv_bg;
		TextView tv_pm_sex_address;
		TextView tv_every_min;
		TextView tv_time;
		TextView tv_all;

		@Override
		public View createView(LayoutInflater inflater) {

			v = inflater.inflate(R.layout.sport_list_paimingroom_item, null);

			iv_photo = (RoundedImageView) v.findViewById(R.id.iv_photo);
			tv_pmname = (TextView) v.findViewById(R.id.tv_pmname);
			iv_bg = (ImageView) v.findViewById(R.id.iv_bg);
			tv_pm_sex_address = (TextView) v
					.findViewById(R.id.tv_pm_sex_address);
			tv_every_min = (TextView) v.findViewById(R.id.tv_every_min);
			tv_time = (TextView) v.findViewById(R.id.tv_time);
			tv_all = (TextView) v.findViewById(R.id.tv_all);
			return v;
		}

		@Override
		public void showData(int p, PaiMing.UserPaiMing n) {

			
			if (n.getUsername() != null && !n.getUsername().equals("")) {
				
				tv_pmname.setText(n.getUsername());
			} else {
				tv_pmname.setText("");
			}
			
			if (n.getUserHead() != null && !n.getUserHead().equals("")) {

				mImageloader.displayImage(
						SportsGlobalInfo.httpUrlFile + n.getUserHead(),
						iv_photo, mOptions);

			} else {

				// Without a head path, the bundled default portrait is loaded through the same
				// loader and options.
				String url = "drawable://" + R.drawable.head_portrait_emal;
				mImageloader.displayImage(url, iv_photo, mOptions);
			}
			
			// A non-null address is followed by a full-width comma so the sex text reads after it.
			String address = "";

			if (n.getUseraddress() == null) {

				address = "";

			} else {

				address = n.getUseraddress() + "，";
			}

			String sex = "";
			// Sex code 0 counts as male and any other value as female, both for the text and for
			// the background.
			if (n.getUserSex() == 0) {

				sex = getString(R.string.tv_male);

			} else {

				sex = getString(R.string.tv_female);
			}
			
			if (n.getUserSex() == 0) {

				iv_bg.setBackgroundResource(R.drawable.male);

			} else {

				iv_bg.setBackgroundResource(R.drawable.female);
			}

			String sEquivalentFormat = getResources().getString(
					R.string.tv_tiaoshengbisaihave_entry_number);
			String sFinalEquival = String.format(sEquivalentFormat,
					n.getPlayCount());

			
			tv_pm_sex_address.setText(address + sex + "   " + sFinalEquival);

			String s = "";

			// A missing rank value is treated as 0, so the row shows 0 and a rate of 0.0.
			if (n.getRankValue() == null) {

				s = "0";

			} else {

				s = n.getRankValue();
			}

			// The total is truncated, not rounded, so "45.8" shows as 45.
			float value1 = Float.valueOf(s);

			tv_all.setText((int) value1 + "");

			// Rate per minute equals value divided by play time in seconds, times 60. For example,
			// 50 in a 45-second match gives 66.666…, which is rounded half-up to 66.67.
			float mvalue = Float.valueOf(s) / match.getMatch_PlayTime() * 60;

			float f1 = new BigDecimal(mvalue).setScale(2,
					BigDecimal.ROUND_HALF_UP).floatValue();

			tv_every_min.setText(f1 + "");

			tv_time.setText(getString(R.string.tv_game_time) + "："
					+ match.getMatch_PlayTime() + getString(R.string.tv_seconds));
		}

	}

	public ReceiveBlueBoothBSBroadCast receiveBroadCast;
	/**
	 * Action string the receiver listens for; the same string must be used by whatever sends the
	 * readings.
	 */
	public static String BlueBoothBSflag = "com.ldoublem.sportapp.blueboothBS";

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Drops any pending tick so the countdown does not touch views after the activity is gone.
		handler.removeCallbacks(runnable);
		if (receiveBroadCast != null) {
			unregisterReceiver(receiveBroadCast);
		}
	}

	public void initBroadCast() {

		receiveBroadCast = new ReceiveBlueBoothBSBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BlueBoothBSflag);
		registerAppReceiver(this, receiveBroadCast, filter);
	}

	/**
	 * Records a reading only while a run is active and only for type "1"; counter and calories are
	 * parsed with Integer.valueOf, so they must be decimal integers.
	 */
	public class ReceiveBlueBoothBSBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (isStart) {

				if (intent.getStringExtra("type").equals("1")) {

					String counter = intent.getStringExtra("counter");
					String calories = intent.getStringExtra("calories");

					System.out.println("----counter：" + counter + "----calories:"
							+ calories);

					addHis ah = new addHis();
					ah.setC(Integer.valueOf(counter));
					ah.setK(Integer.valueOf(calories));
					laddHis.add(ah);
				}

			} else {

				System.out.println("----比赛未开始");
			}
		}
	};

	/**
	 * Uploads one match result: hit count and calories come from the readings, and the remaining
	 * statistics are sent as fixed values. A new random His_DataId is generated on every call.
	 */
	private void addchengji(int count, int k, String StartDate, String EndDate) {

		System.out.println("----上传比赛成绩数据");

		Map<String, String> mapValue = new HashMap<String, String>();
		mapValue.put("His_StartDate", StartDate);// 开始时间
		mapValue.put("His_EndDate", EndDate);// 结束时间
		mapValue.put("His_EquType", "2");// 设备类型
		mapValue.put("His_EquLevel", "1");// 级别
		mapValue.put("His_HitTime", count + "");// 拍数
		mapValue.put("His_ForehandTime", "0");// 正手拍数
		mapValue.put("His_BackhandTime", "0");// 反手拍数
		mapValue.put("His_HitAnglel", "0");// 平均角度
		mapValue.put("His_HitPower", "0");// 平均力量
		mapValue.put("His_HitSpeed", "0");// 平均速度
		mapValue.put("His_HitMaxSpeed", "0");// 最大速度
		mapValue.put("His_HitMaxPower", "0");// 最大力量
		mapValue.put("His_UserId", mUser.getUser_Id() + "");// 用户id
		mapValue.put("His_EquId", getDevice().getDevice_Id() + "");// 硬件id
		mapValue.put("His_Mode", "2");// 训练类型
		mapValue.put("His_Calorie", k + "");// 卡路里
		mapValue.put("His_Experience", "0");// 经验
		mapValue.put("His_PlayMode", "1");// 游戏模式
		mapValue.put("His_SpikeTime", "0");// 扣球
		mapValue.put("His_PickTime", "0");// 挑球
		mapValue.put("His_JumpTime", "0");// 跳球
		mapValue.put("His_PhoneId", telephoneDeviceId);// 手机Id
		mapValue.put("His_MatchId", String.valueOf(match.getMatch_Id()));// 比赛Id
		mapValue.put("His_DataId", UUID.randomUUID().toString());// id

		mHttpUtil.getInfo(SportsGlobalInfo.httpUrl
				+ SportsGlobalInfo.httpAddHis, mapValue,
				getString(R.string.is_loading), this, new HttpUtil.OnGetInfo() {

					@Override
					public void OnSucceed(final String s, final Msg mMsg) {

						// On success the ranking is reloaded with the loading text, so the new
						// result and play count appear at once.
						if (mMsg.getMsgType() == 1) {

							GetMatchRank(true);

						} else {

							Toast.makeText(ActivityCompteitiveRoom.this, mMsg.getMsgTitle(),
									Toast.LENGTH_SHORT).show();
						}
					}

					// Upload failures are ignored, and the result of that run is not kept.
					@Override
					public void OnFailured(final VolleyError error) {

					}

				}, true);
	}

	/**
	 * The logged-in user's row from the last ranking load; it stays null until a matching row
	 * arrives.
	 */
	PaiMing.UserPaiMing mUserPaiMing;

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

			case R.id.tv_start :

				// a match already running keeps its own countdown
				if (isStart) {
					break;
				}
				// A run needs a connected device, because addchengji later sends its id.
				if (getDevice() != null) {

					// no ranking entry yet means the user has not played
					if (mUserPaiMing == null
							|| mUserPaiMing.getPlayCount() < match
									.getMatch_MaxPlayCount()) {

						isStart = true;
						// The countdown starts at the full play time, and posting with zero delay
						// makes the first tick show it at once.
						iTime = match.getMatch_PlayTime();
						Date date_start = new Date(System.currentTimeMillis());
						sTime = sdf.format(date_start).toString();
						handler.postDelayed(runnable, 0);

					} else {

						Toast.makeText(ActivityCompteitiveRoom.this,
								R.string.tv_number_has_limit,
								Toast.LENGTH_SHORT).show();
					}

				} else {

					Toast.makeText(this,
							R.string.tv_buletoothsynplasediscover,
							Toast.LENGTH_SHORT).show();
				}

				break;

			case R.id.tv_end :

				if (isStart) {

					isStart = false;
					// Setting the sentinel instead of removing the callback lets the already
					// scheduled tick take the closing branch, so a stopped run is still uploaded.
					iTime = match.getMatch_PlayTime() + 1;

				} else {

					Toast.makeText(ActivityCompteitiveRoom.this,
							R.string.tv_no_start, Toast.LENGTH_SHORT).show();
				}

				break;

			default :
				break;
		}
	}

	Handler handler = new Handler();
	/**
	 * Counts down once per second and, when the count leaves the range 1..play time, closes the
	 * run. For a 60-second match it shows 60 down to 1, and on the tick where iTime is 0 it takes
	 * the closing branch.
	 */
	Runnable runnable = new Runnable() {

		public void run() {

			try {

				if (iTime > 0 && iTime <= match.getMatch_PlayTime()) {

					// The next tick is scheduled before the decrement, and the closing branch does
					// not schedule again, which ends the loop.
					handler.postDelayed(this, TIME);
					tv_one_time.setText((iTime--) + "''");

				} else {

					isStart = false;
					// Resets to the sentinel so a late tick cannot restart the count.
					iTime = match.getMatch_PlayTime() + 1;
					tv_one_time.setText(match.getMatch_PlayTime() + "''");
					Date date_end = new Date(System.currentTimeMillis());
					eTime = sdf.format(date_end).toString();

					int Counter;
					int Calorie;

					// Nothing is uploaded when no reading arrived during the run.
					if (laddHis != null && laddHis.size() != 0) {

						if (laddHis.size() == 1) {

							addHis ahhis = laddHis.get(0);
							Counter = ahhis.getC();
							Calorie = ahhis.getK();

						} else {

							addHis ahstartCounter = laddHis.get(0);
							addHis ahendCounter = laddHis
									.get(laddHis.size() - 1);

							// Readings are running totals, so the result is last minus first plus
							// one. For example, counters 10 and 45 give 36.
							Counter = ahendCounter.getC()
									- ahstartCounter.getC() + 1;
							Calorie = ahendCounter.getK()
									- ahstartCounter.getK() + 1;
						}

						addchengji(Counter, Calorie, sTime, eTime);

						// Cleared after the upload is started so the next run begins with no
						// readings.
						laddHis.clear();
					}
				}

			} catch (Exception e) {

				e.printStackTrace();
				// readings of a match that could not be finished are not carried into the next one
				if (!isStart) {
					laddHis.clear();
				}
			}
		}
	};

}
