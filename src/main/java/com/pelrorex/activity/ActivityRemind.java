/*
 * Shows the current user's exercise reminders, each kept in three places: a phone calendar event,
 * a local database row and a server record. Adding a reminder picks a time, creates the calendar
 * event, saves a row whose tag is the event id, then posts it to the server and writes the
 * server's record back over that row. Deleting removes the calendar event, marks the row with tag
 * -100 and asks the server to delete it. Syncing pulls the server list, deletes server copies of
 * locally deleted reminders and imports the rest through the same calendar path. The list is
 * always redrawn from rows whose tag is not -100.
 */
package com.pelrorex.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.android.volley.VolleyError;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.ldoublem.myframework.util.CalanderUtil;
import com.ldoublem.myframework.util.HttpUtil;
import com.ldoublem.myframework.util.StringUtil;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.pelrorex.activity.base.ActivitySports;
import com.pelrorex.entity.Remind;
import com.pelrorex.entity.SportsGlobalInfo;
import com.pelrorex.entity.base.Msg;
import com.pelrorex.ldoublem.myframework.R;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 提醒
 * 
 */
@SuppressLint("ResourceAsColor")
public class ActivityRemind extends ActivitySports implements
		SwipyRefreshLayout.OnRefreshListener {

	@ViewInject(id = R.id.lv_list)
	ListView lv_list;

	@ViewInject(id = R.id.swipyrefreshlayout)
	SwipyRefreshLayout swipyrefreshlayout;

	private ListViewDataAdapter<Remind> mAdapter;

	/**
	 * Used to turn the picked Date into the text time that is saved and sent to the server.
	 */
	final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	protected boolean setFullscreen() {
		return false;
	}

	@Override
	protected int setViewId() {
		return R.layout.sport_activity_remind;
	}

	@Override
	protected void setViewdate(View parentView) {
		FinalActivity.initInjectedView(this, parentView);
		setBarTitle(R.string.tv_moving_remind);
		setBarTitleColor(R.color.white);
		setTxtNo(getString(R.string.tv_bake), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTxtYes(getString(R.string.tv_add), new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new SlideDateTimePicker.Builder(getSupportFragmentManager())
						.setListener(new SlideDateTimeListener() {
							@Override
							public void onDateTimeSet(Date date) {

								UUID uuid = UUID.randomUUID();
								// -100 as the id tells addRemindToPhone that the reminder is new
								// on this phone and must be posted to the server. The random UUID
								// becomes the GUID that keys the local row and is matched against
								// server records.
								addRemindToPhone(df.format(date), -100,
										uuid.toString());
							}
						}).setInitialDate(null).setIs24HourTime(true).build()
						.show();

			}
		});
		initView();
		// The true flag is passed on to the HTTP helper for this first sync; the list is filled
		// from the database straight away, without waiting for the server.
		GetRemindToNet(true);
		GetRemindToDB();

	}

	private void initView() {

		swipyrefreshlayout.setOnRefreshListener(this);

		mAdapter = new ListViewDataAdapter<>();
		mAdapter.setViewHolderClass(this, ViewHolder.class);
		lv_list.setAdapter(mAdapter);
		lv_list.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The clicked row's tag holds the calendar event id saved in addRemindToPhone, so
				// it can be handed to DelRemindToPhone as the event to delete.
				final Remind r = ((Remind) ((Adapter) parent.getAdapter())
						.getItem(position));

				AlertDialogWrapper.Builder b = new AlertDialogWrapper.Builder(ActivityRemind.this)
						.setTitle(R.string.tv_hint);
				b.positiveColorRes(R.color.google_red);
				b.negativeColorRes(R.color.themeColor);
				b.neutralColorRes(R.color.themeColor);
				b.widgetColorRes(R.color.themeColor);
				b.setMessage(R.string.tv_is_delete).setPositiveButton(
						R.string.tv_ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface d, int arg0) {
								DelRemindToPhone(r.getTag(),
										r.getRemind_Id() + "",
										r.getRemind_Guid(), true);
							}
						});
				b.show();
			}
		});
	}

	/**
	 * Reloads the adapter from the database, leaving out soft-deleted rows (tag -100), and stops
	 * the refresh spinner.
	 */
	private void GetRemindToDB() {
		List<Remind> lremind = null;
		lremind = mFinalDb.findAllByWhere(Remind.class,
				"Remind_User = '" + getUserFromDb(false).getUser_Id()+ "' AND tag != -100");
		Collections.sort(lremind, new Comparator<Remind>() {

			@Override
			public int compare(Remind lhs, Remind rhs) {
				Date d2 = StringUtil.getDay2ByString(lhs.getRemind_Time());
				Date d1 = StringUtil.getDay2ByString(rhs.getRemind_Time());

				if (d1 == null && d2 == null) {
					return 0;
				} else if (d1 == null) {
					return -1;
				} else if (d2 == null) {
					return 1;
				}
				return d2.compareTo(d1);
			}
		});

		swipyrefreshlayout.setRefreshing(false);
		if (lremind != null && lremind.size() > 0) {
			
			// The list is replaced, not appended to, so repeated reloads never show a reminder
			// twice.
			mAdapter.getDataList().clear();
			mAdapter.getDataList().addAll(lremind);
			mAdapter.notifyDataSetChanged();
		} else {

			mAdapter.getDataList().clear();
			mAdapter.notifyDataSetChanged();
		}
	}

	private void GetRemindToNet(boolean isp) {

		mFinalDb.findAllByWhere(Remind.class,
				"Remind_User = '" + getUserFromDb(false).getUser_Id()+ "' AND tag != -100");
		
		// Soft-deleted rows are read before the request so the callback can match their GUIDs
		// against the server's list.
		List<Remind> ldeleteremind=mFinalDb.findAllByWhere(Remind.class,
				"Remind_User = '" + getUserFromDb(false).getUser_Id()+ "' AND tag = -100");
		
		Map<String, String> mapValue = new HashMap<String, String>();
		mapValue.put("Remind_User", getUserFromDb(false).getUser_Id() + "");
		mHttpUtil.getInfo(SportsGlobalInfo.httpUrl
				+ SportsGlobalInfo.httpGetRemind, mapValue,
				getString(R.string.tv_is_synchronous), this,
				new HttpUtil.OnGetInfo() {
					@Override
					public void OnSucceed(String result, Msg m) {

						swipyrefreshlayout.setRefreshing(false);
						if (m.getMsgType() == 1) {
							List<Remind> lRemind = Remind.parse(result);
							if (lRemind != null && lRemind.size() > 0) {
								
								// reminders deleted locally are removed from the server too
								for (Remind rNative:ldeleteremind) {
									for(Remind rNet:lRemind)
									{
										if (rNative.getRemind_Guid().equals(rNet.getRemind_Guid())) {
											// false is passed as the dialog flag, so these
											// deletions run in the background during sync.
											DelRemindToNet(rNet.getRemind_Id()+"",false);
											
										}
									}
								}

								// Every server reminder is offered to addRemindToPhone, which
								// skips any GUID already stored; a locally deleted reminder keeps
								// its row, so it is not brought back.
								for (Remind rNet : lRemind) {
									addRemindToPhone(rNet.getRemind_Time(),
											rNet.getRemind_Id(), rNet.getRemind_Guid());
								}
								
							}

						} else {
							Toast.makeText(ActivityRemind.this, m.getMsgTitle(),
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void OnFailured(VolleyError error) {
						swipyrefreshlayout.setRefreshing(false);

					}
				},isp);
	}
	
	/**
	 * Remind_Id is the server id, or -100 for a reminder made on this phone. Nothing happens if a
	 * row with this GUID exists, whatever its tag.
	 */
	private void addRemindToPhone(final String time,final int Remind_Id,final String uuid){
		
		List<Remind> dlr = null;
		// Single quotes in the GUID are doubled so it stays one SQL string literal.
		dlr = mFinalDb.findAllByWhere(Remind.class, "Remind_Guid = '"
				+ String.valueOf(uuid).replace("'", "''") + "'");

		if (dlr == null || dlr.size() == 0) {
		CalanderUtil cu=new CalanderUtil();
		// Start and end are both the parsed reminder time, so the event has no length.
		cu.insertCalanderEvent(ActivityRemind.this, getString(R.string.tv_lw_moving_remind), getString(R.string.app_name),
				"",StringUtil.getDay2ByString(time) ,StringUtil.getDay2ByString(time) , 0,
				new CalanderUtil.insertCalanderEventCallBack() {

					@Override
					public void onSuccess(String message,long id) {
						Remind r =new Remind();
						r.setRemind_Time(time);
						// The calendar event id is kept as the tag; deletion later reads it back
						// to remove the event.
						r.setTag(id);	
						r.setRemind_Guid(uuid);
						r.setRemind_User(getUserFromDb(false).getUser_Id()+"");
						// The server id is only set for reminders that came from the server; new
						// ones get theirs when AddRemindToNET returns.
						if(Remind_Id!=-100)
						{
							r.setRemind_Id(Remind_Id);
						}
						mFinalDb.save(r);

						
						// -100 marks a reminder created locally that is not on the server yet
						if(Remind_Id==-100)
						{
						AddRemindToNET(time,uuid.toString(),id);
						}
						else {
							// Reminders from the server are already there, so only the list is
							// refreshed.
							GetRemindToDB();
						}
					}

					@Override
					public void onFail(String message) {
						Toast.makeText(ActivityRemind.this, R.string.tv_add_to_the_calendar_failure,
								Toast.LENGTH_SHORT).show();
					}
				});
		}
	}
	
	/**
	 * EventId is the calendar event, rID the server id and guid the local key; delS decides
	 * whether the server is asked to delete too.
	 */
	private void DelRemindToPhone(long EventId, String rID, String guid,
			boolean delS) {
		CalanderUtil.delete(ActivityRemind.this, EventId);
		
			String guidWhere = "Remind_Guid = '"
					+ String.valueOf(guid).replace("'", "''") + "'";
			List<Remind> dlr = null;
			dlr = mFinalDb.findAllByWhere(Remind.class, guidWhere);
			if (dlr != null && dlr.size() > 0) {
				Remind r = dlr.get(0);
				// tag -100 marks the reminder as deleted
				r.setTag(-100L);
				// The row is marked, not removed, so the next sync can still find its GUID and
				// delete the server copy.
				mFinalDb.update(r, guidWhere);
			}
		if (delS)
			DelRemindToNet(rID, true);
		// Reloading drops the marked row from the list because tag -100 is filtered out.
		GetRemindToDB();
	}

	/**
	 * A failure is ignored and an error reply is only shown as a toast, so the local row stays
	 * marked deleted either way.
	 */
	private void DelRemindToNet(String id, boolean isShowDia) {
		Map<String, String> mapValue = new HashMap<String, String>();
		mapValue.put("Remind_Id", id);
		mHttpUtil.getInfo(SportsGlobalInfo.httpUrl
				+ SportsGlobalInfo.httpDelRemind, mapValue,
				getString(R.string.tv_is_deleting), this,
				new HttpUtil.OnGetInfo() {
					@Override
					public void OnSucceed(String result, Msg m) {
						if (m.getMsgType() == 1) {

						} else {
							Toast.makeText(ActivityRemind.this, m.getMsgTitle(),
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void OnFailured(VolleyError error) {

					}
				}, isShowDia);
	}

	/**
	 * time and guid are sent to the server; tag is the calendar event id to keep on the local row
	 * once the server answers.
	 */
	private void AddRemindToNET(final String time,final String guid,final long tag) {
		Map<String, String> mapValue = new HashMap<String, String>();
		mapValue.put("Remind_User", getUserFromDb(false).getUser_Id()+"");
		mapValue.put("Remind_Date", "1");
		mapValue.put("Remind_State", "1");
		mapValue.put("Remind_Type", "0");
		mapValue.put("Remind_Time", time);
		mapValue.put("Remind_Guid", guid);
		mHttpUtil.getInfo(SportsGlobalInfo.httpUrl
				+ SportsGlobalInfo.httpAddRemind, mapValue,
				getString(R.string.is_loading), this,
				new HttpUtil.OnGetInfo() {
					@Override
					public void OnSucceed(String result, Msg m) {

						if (m.getMsgType() == 1) {
							Remind r=Remind.parseRemind(result);
							// The server's parsed record is given the calendar event id back
							// before it overwrites the row with the same GUID, so later deletes
							// can still find the event.
							r.setTag(tag);
							mFinalDb.update(r, "Remind_Guid = '"
									+ String.valueOf(guid).replace("'", "''") + "'");
							GetRemindToDB();
						} else {
							Toast.makeText(ActivityRemind.this, m.getMsgTitle(),
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void OnFailured(VolleyError error) {

					}
				});
	}

	private class ViewHolder extends ViewHolderBase<Remind> {
		TextView textName;

		@Override
		public View createView(LayoutInflater layoutInflater) {
			View v = layoutInflater.inflate(R.layout.sport_pop_list_item, null);
			textName = (TextView) v.findViewById(R.id.tv_item);

			textName.setTextColor(getResources().getColor(R.color.blake_tran4));
			textName.setGravity(Gravity.LEFT);
			// The left padding reuses the top padding and the right padding is zero.
			textName.setPadding(textName.getPaddingTop(),
					textName.getPaddingTop(), 0, textName.getPaddingBottom());
			return v;
		}

		@Override
		public void showData(int position, Remind itemData) {
			// Each row shows a label followed by the reminder time formatted by StringUtil.
			textName.setText(getString(R.string.tv_lw_moving_remind_time) + ":"
					+ StringUtil.getDateString(itemData.getRemind_Time(), true));
		}

	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection arg0) {
		// A swipe only reloads from the database; it does not contact the server.
		GetRemindToDB();
	}

}
