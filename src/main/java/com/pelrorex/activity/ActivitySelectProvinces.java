/*
 * Two-level picker that lists provinces, then the cities of the chosen province, both read from
 * GBK-encoded asset files. The list's tag records which level is showing: picking a province
 * stores it in selectP, retitles the bar and reloads with the cities whose Fid matches its id.
 * Picking a city hands it to the static listener set by setActivityStart and closes the screen.
 * Back from the city level returns to provinces, scrolled to the one chosen before; back from the
 * province level closes the screen.
 */
package com.pelrorex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ldoublem.myframework.util.StringUtil;
import com.pelrorex.activity.base.ActivitySports;
import com.pelrorex.entity.ProvincesCities;
import com.pelrorex.ldoublem.myframework.R;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class ActivitySelectProvinces extends ActivitySports {

	private ListView list_p;
	private ListViewDataAdapter<ProvincesCities> mAdapter;
	private String fileNameP = "provinces";
	private String fileNameC = "cities";
	/**
	 * Row to scroll to after a reload: 0 for cities, or the index of selectP in the province list.
	 */
	int position = 0;
	/**
	 * Set when a province is picked; used to filter cities and to find the scroll position when
	 * returning.
	 */
	private ProvincesCities selectP = null;

	@Override
	protected boolean setFullscreen() {
		return false;
	}

	@Override
	protected int setViewId() {
		return R.layout.sport_activity_selectprovinces;
	}

	@Override
	protected void setViewdate(View parentView) {
		list_p = (ListView) parentView.findViewById(R.id.list_p);
		setBarTitle(R.string.act_selectprovices);
		setBarTitleColor(R.color.white);
		setTxtNo(getString(R.string.tv_bake), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isBack();
			}
		});
		initView();
		setAdapter(fileNameP);
	}

	private void initView() {
		mAdapter = new ListViewDataAdapter<ProvincesCities>();
		mAdapter.setViewHolderClass(this, ViewHolder.class);
		list_p.setAdapter(mAdapter);

		list_p.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ProvincesCities p = ((ProvincesCities) ((Adapter) parent
						.getAdapter()).getItem(position));

				// the list tag tells whether provinces or cities are shown
				if (list_p.getTag().equals(fileNameP)) {
					setBarTitle(p.getName());
					selectP = p;
					setAdapter(fileNameC);
				} else if (list_p.getTag().equals(fileNameC)) {
					// With no listener set, picking a city leaves the screen open.
					if (mOnSelect != null) {
						mOnSelect.OnSelectItem(p);
						finish();
					}
				}

			}
		});
	}

	private void setAdapter(String fileName) {

		// Set before loading, so click and back handling read the level that is now showing.
		list_p.setTag(fileName);

		List<ProvincesCities> l_ProvincesCities = ProvincesCities
				.parse(StringUtil.getFromAssets("file/" + fileName, "GBK"));

		mAdapter.getDataList().clear();
		// For example, if selectP has id 5, only rows whose Fid is 5 are shown.
		if (!fileName.equals(fileNameP)) {
			for (ProvincesCities pro : l_ProvincesCities) {
				if (pro.getFid().equals(selectP.getId())) {
					mAdapter.getDataList().add(pro);
				}
			}
			position = 0;
		} else {
			mAdapter.getDataList().addAll(l_ProvincesCities);
			// Coming back from cities: if selectP is at index 7, position becomes 7 and the list
			// jumps there.
			if (selectP != null) {
				for (int i = 0; i < l_ProvincesCities.size(); i++) {
					if (l_ProvincesCities.get(i).getId().equals(selectP.getId())) {
						position = i;
						break;
					}
				}
			}

		}
		mAdapter.notifyDataSetChanged();
		// Posted so the scroll runs after the list has laid out the new rows.
		list_p.post(new Runnable() {
			@Override
			public void run() {
				if (position > 0) {
					list_p.setSelection(position);
				} else {
					list_p.smoothScrollToPosition(position);
				}
			}
		});

	}

	private class ViewHolder extends ViewHolderBase<ProvincesCities> {
		TextView textName;

		@Override
		public View createView(LayoutInflater layoutInflater) {
			View v = layoutInflater.inflate(R.layout.sport_pop_list_item, null);
			textName = (TextView) v.findViewById(R.id.tv_item);

			textName.setTextColor(getResources().getColor(R.color.blake_tran4));
			textName.setGravity(Gravity.LEFT);
			textName.setPadding(textName.getPaddingTop(),
					textName.getPaddingTop(), 0, textName.getPaddingBottom());
			return v;
		}

		@Override
		public void showData(int position, ProvincesCities itemData) {
			textName.setText(itemData.getName());
		}

	}

	/**
	 * Static, so the callback set before starting survives into the new activity. Only the latest
	 * caller's listener is kept, until a city is picked or the screen is left.
	 */
	static OnSelect mOnSelect = null;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// the caller's listener is not kept past this screen
		if (isFinishing()) {
			mOnSelect = null;
		}
	}

	/**
	 * The listener is stored before the activity starts so it is in place when a city is picked.
	 */
	public static void setActivityStart(Context c, OnSelect mOnS) {
		Intent i = new Intent();
		mOnSelect = mOnS;
		i.setClass(c, ActivitySelectProvinces.class);
		c.startActivity(i);
	}

	public interface OnSelect {
		public void OnSelectItem(ProvincesCities pc);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves up one level instead of always closing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isBack();
		}
		return false;
	}

	private void isBack() {
		if (list_p.getTag().equals(fileNameP)) {
			finish();
		} else {
			setBarTitle(R.string.act_selectprovices);
			setAdapter(fileNameP);
		}
	}
}
