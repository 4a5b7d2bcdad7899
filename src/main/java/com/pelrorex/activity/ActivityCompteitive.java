/*
 * Shows the user's competitive matches fetched from the server, either current or past ones
 * depending on the "history" intent extra. listComp holds the full server list, while the
 * adapter's data list shows either that full list or a subset filtered by the search box. Tapping
 * a match the user already belongs to opens the match room. Otherwise the user is asked for a
 * password and AddMatchMember joins them, updates the match in listComp and then opens the room.
 * The add button, which is hidden in history mode, leads to the add-match screen and refetches the
 * list afterwards.
 */
package com.pelrorex.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.android.volley.VolleyError;
import com.ldoublem.myframework.util.HttpUtil;
import com.ldoublem.myframework.util.StringUtil;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.pelrorex.activity.base.ActivitySports;
import com.pelrorex.entity.Match;
import com.pelrorex.entity.SportsGlobalInfo;
import com.pelrorex.entity.base.Msg;
import com.pelrorex.ldoublem.myframework.R;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ActivityCompteitive extends ActivitySports implements SwipyRefreshLayout.OnRefreshListener
{
	
	@ViewInject(id = R.id.et_search)
	EditText et_search;

	@ViewInject(id = R.id.list_search)
	ListView list_search;

	// 下拉刷新
	@ViewInject(id = R.id.swipyrefreshlayout)
	SwipyRefreshLayout mSwipyRefreshLayout;

	private ListViewDataAdapter<Match> mAdapter;

	List<Match> listComp = new ArrayList<Match>();// 竞技模式列表

	boolean isHistory = false;// 是否是历史赛事

	@Override
	protected boolean setFullscreen()
	{

		return false;
	}

	@Override
	protected int setViewId()
	{

		return R.layout.sport_activity_compteitive;
	}

	@Override
	protected void setViewdate(View parentView)
	{
		
		FinalActivity.initInjectedView(this, parentView);
		// isHistory must be read before the title is set and before the add button's visibility is
		// decided, because both depend on it.
		getIntentInfo();
		if (isHistory)
		{
			setBarTitle(getString(R.string.tv_history_match), R.color.white);
		} else
		{
			setBarTitle(getString(R.string.tv_game_mode), R.color.white);
		}
		setTxtNo(getString(R.string.tv_bake), new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		setTxtYes(getString(R.string.tv_add), new View.OnClickListener()
		{
			public void onClick(View v)
			{

				// After a match is added, the callback refetches the list with the loading dialog
				// shown.
				ActivityAddMatch.setActivityStart(
						ActivityCompteitive.this, new ActivityAddMatch.OnAdd()
						{
							@Override
							public void OnOnAddItem()
							{
								GetMatchList(true);
							}
						});
			}
		}, R.color.btn_title);

		if (isHistory)
		{
			text_yes.setVisibility(View.GONE);
		}
		et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);// 键盘改为搜索键
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event)
			{
				// Keeps the matches from listComp whose name contains the trimmed input as a
				// case-sensitive substring, and shows only those; listComp itself is left intact.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)/* 搜索键 */
				{
					List<Match> listComp_c = new ArrayList<Match>();
					listComp_c.clear();
					for (Match item : listComp)
					{
						String key = v.getText().toString().trim();
						if (item.getMatch_Name().contains(key))
						{
							listComp_c.add(item);
						}
					}

					mAdapter.getDataList().clear();
					mAdapter.getDataList().addAll(listComp_c);
					mAdapter.notifyDataSetChanged();
				}
				// Returning false lets the keyboard go on with its default handling of the search
				// key.
				return false;
			}
		});
		et_search.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable arg0)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// Clearing the box puts the full list back. If listComp is null or empty, the
				// adapter is left as it is.
				if (s.toString().equals(""))
				{
					et_search
							.setBackgroundResource(R.color.transparency);
					if (listComp == null || listComp.size() == 0)
					{
						return;
					}
					mAdapter.getDataList().clear();
					mAdapter.getDataList().addAll(listComp);
					mAdapter.notifyDataSetChanged();

				} else
				{
					et_search.setBackgroundResource(R.color.bg_color);
				}

			}

		});

		initView();

		GetMatchList(true);

	}

	public void getIntentInfo()
	{
		// isHistory stays false when the intent has no extras or no "history" key.
		if (getIntent() != null && getIntent().getExtras() != null)
		{
			if (getIntent().getExtras().containsKey("history"))
			{
				isHistory = getIntent().getExtras().getBoolean("history",
						false);
			}
		}
	}
	private void initView()
	{
		mSwipyRefreshLayout.setColorSchemeColors(
				getResources().getColor(R.color.google_blue),
				getResources().getColor(R.color.google_green),
				getResources().getColor(R.color.google_red),
				getResources().getColor(R.color.google_yellow));
		// Only top pulls are enabled, which matches the TOP check in onRefresh.
		mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
		mSwipyRefreshLayout.setOnRefreshListener(this);

		mAdapter = new ListViewDataAdapter<Match>();
		mAdapter.setViewHolderClass(this, ViewHolder.class);

		list_search.setAdapter(mAdapter);
		list_search.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				final Match ma = (Match) parent.getAdapter().getItem(position);
				boolean isAdd = false;
				// Match_PlayerId is a comma-separated list of user ids, and each id is compared as
				// a whole string. For example, with "3,12,40" user 12 is a member, but user 1 is
				// not, even though "12" starts with 1.
				for (String idmem : ma.getMatch_PlayerId().split(","))
				{
					if (idmem.equals(getUserFromDb(false).getUser_Id() + ""))
					{
						isAdd = true;
						break;
					}
				}
				if (isAdd)
				{
					Bundle mb=new Bundle();
					// The history flag is copied into the Match before it is serialized, so the
					// room screen receives it with the match.
					if(isHistory)
					{
						ma.setHistory(isHistory);
					}
					mb.putSerializable("match", ma);
					openActivity(ActivityCompteitiveRoom.class, mb);
				} else
				{
					AlertDialogWrapper.Builder a_builder = new AlertDialogWrapper.Builder(ActivityCompteitive.this).setTitle(R.string.et_pwd);
					a_builder.positiveColorRes(R.color.red);
					a_builder.negativeColorRes(R.color.blake_tran3);
					a_builder.neutralColorRes(R.color.blake_tran3);
					a_builder.widgetColorRes(R.color.blake_tran3);
					
					View inputView = LayoutInflater.from(ActivityCompteitive.this).inflate(
							R.layout.views_inputpwd, null);
					
					final EditText et_name = (EditText) inputView.findViewById(R.id.et_name);
					a_builder.setView(inputView);
					a_builder.setNeutralButton(R.string.tv_cancel, null);
					a_builder.setPositiveButton(R.string.tv_ok,
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int id)
								{
									// A blank or all-space password closes the dialog without
									// sending a request.
									if (!et_name.getText().toString().trim().equals(""))
									{
										AddMatchMember(ma.getMatch_Id() + "",
												et_name.getText().toString().trim(), ma);
									}
								}
							});

					a_builder.show();
				}
			}
		});
	}

	private void GetMatchList(boolean show)
	{
		Map<String, String> mapValue = new HashMap<String, String>();
		if (isHistory)
		{
			// The server receives datatype 2 for past matches and 1 for current ones.
			mapValue.put("datatype", "2");
		} else
		{
			mapValue.put("datatype", "1");
		}
		mapValue.put("Match_PlayerId", getUserFromDb(false).getUser_Id() + "");
		mapValue.put("Match_PlayerName",
				getUserFromDb(false).getUser_NickName());
		mHttpUtil.getInfo(SportsGlobalInfo.httpUrl
				+ SportsGlobalInfo.httpGetMatchList, mapValue,
				getString(R.string.is_loading), ActivityCompteitive.this,
				new HttpUtil.OnGetInfo()
				{

					@Override
					public void OnSucceed(String response, Msg msg)
					{
						// The pull-to-refresh spinner is stopped on both success and failure, so
						// it never stays spinning.
						mSwipyRefreshLayout.setRefreshing(false);
						if (msg.getMsgType() == 1)
						{

							listComp.clear();
							// listComp is replaced by the newly parsed list, which also drops any
							// search filter from the adapter.
							listComp = Match.parse(response);
							mAdapter.getDataList().clear();
							mAdapter.getDataList().addAll(listComp);
							mAdapter.notifyDataSetChanged();
						} else
						{
							Toast.makeText(ActivityCompteitive.this,
									msg.getMsgTitle(), Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void OnFailured(VolleyError error)
					{
						mSwipyRefreshLayout.setRefreshing(false);
					}
				}, show);
	}

	private void AddMatchMember(String mid, String pwd, final Match ma)
	{
		Map<String, String> mapValue = new HashMap<String, String>();
		mapValue.put("Match_Id", mid);
		mapValue.put("Match_Pass", pwd);
		mapValue.put("Match_PlayerId", getUserFromDb(false).getUser_Id() + "");
		mapValue.put("Match_PlayerName",
				getUserFromDb(false).getUser_NickName());
		mHttpUtil.getInfo(SportsGlobalInfo.httpUrl
				+ SportsGlobalInfo.httpAddMatchMember, mapValue,
				getString(R.string.is_loading), ActivityCompteitive.this,
				new HttpUtil.OnGetInfo()
				{

					@Override
					public void OnSucceed(String response, Msg msg)
					{
						if (msg.getMsgType() == 1)
						{
							// The returned match replaces the one with the same id at the same
							// position by inserting and then removing the old entry. For example,
							// [A,B,C] with B's id becomes [A,B',B,C] and then [A,B',C]. If no id
							// matches, listComp is unchanged but the room still opens.
							Match match = Match.parseMatch(response);
							for (int i = 0; i < listComp.size(); i++)
							{
								if (listComp.get(i).getMatch_Id() == match
										.getMatch_Id())
								{
									listComp.add(i, match);
									listComp.remove(i + 1);
									break;
								}
							}
							// The adapter is reset to the full listComp, so any active search
							// filter is dropped after joining.
							mAdapter.getDataList().clear();
							mAdapter.getDataList().addAll(listComp);
							mAdapter.notifyDataSetChanged();
							Bundle mb=new Bundle();
							if(isHistory)
							{
								match.setHistory(isHistory);
							}
							mb.putSerializable("match", match);
							openActivity(ActivityCompteitiveRoom.class, mb);
						} else
						{
							Toast.makeText(ActivityCompteitive.this,
									msg.getMsgTitle(), Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void OnFailured(VolleyError error)
					{
						// 连接不上服务器得情况
					}
				});

	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction)
	{
		if (direction == SwipyRefreshLayoutDirection.TOP)
		{
			// A top pull refetches the list without the loading dialog.
			GetMatchList(false);
		}

	}

	/**
	 * The adapter creates one holder per row view: createView looks up the five labels once and
	 * showData fills them for each match.
	 */
	private class ViewHolder extends ViewHolderBase<Match>
	{

		TextView tv_title;
		TextView tv_jiezhiriqi;
		TextView tv_renshu;
		TextView tv_cishu;
		TextView tv_time;

		@Override
		public View createView(LayoutInflater inflater)
		{
			View view = inflater.inflate(R.layout.sport_list_compteive_item,
					null);
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_jiezhiriqi = (TextView) view.findViewById(R.id.tv_jiezhiriqi);
			tv_renshu = (TextView) view.findViewById(R.id.tv_renshu);
			tv_cishu = (TextView) view.findViewById(R.id.tv_cishu);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			return view;
		}

		@Override
		public void showData(int position, Match match)
		{
			tv_title.setText(match.getMatch_Name());
			tv_cishu.setText(match.getMatch_MaxPlayCount()
					+ getString(R.string.tv_ci));
			tv_time.setText(match.getMatch_PlayTime()
					+ getString(R.string.tv_seconds));
			tv_jiezhiriqi.setText("（" + getString(R.string.tv_date_of_expiry) + ":"
					+ StringUtil.getDateString(match.getMatch_EndTime(), true)
					+"）");
			// The player count is the number of comma-separated ids, e.g. "3,12,40" shows 3.
			tv_renshu.setText(match.getMatch_PlayerId().split(",").length + "");
		}

	}

}
