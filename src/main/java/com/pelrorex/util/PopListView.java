/*
 * Shows a screen-sized popup list of strings and reports the tapped row to a callback. The
 * constructor builds one content view, a ListView and its adapter, and every show call reuses
 * them. Each show call refills the adapter, makes a new PopupWindow sized from the display and
 * anchored at the top by gravityType, and installs an item listener. That listener calls the
 * callback and then dismisses whichever window mpopWindow holds. Tapping the popup's root view
 * outside the rows also dismisses it.
 */
package com.pelrorex.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrorex.entity.Device;
import com.pelrorex.entity.User;
import com.pelrorex.ldoublem.myframework.R;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

import java.util.List;

public class PopListView {
	private PopupWindow mpopWindow;
	private View vPopWindow;
	ListView lv_pop;
	private ListViewDataAdapter<String> mAdapter;
	private Context context;

	public PopListView(Context contetx) {
		super();
		initPopWindow(contetx);
	}

	/**
	 * Builds the content view once, so later show calls only swap the data and the window around
	 * it.
	 */
	private void initPopWindow(Context context) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vPopWindow = inflater.inflate(R.layout.sport_pop_list, null, false);
		lv_pop = (ListView) vPopWindow.findViewById(R.id.list_pop);
		// mpopWindow is null until the first show call, hence the check; afterwards this dismisses
		// the window from the latest show.
		vPopWindow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mpopWindow != null) {
					mpopWindow.dismiss();
				}
			}
		});

		mAdapter = new ListViewDataAdapter<String>();
		// ViewHolder is a non-static inner class, so the adapter needs the enclosing instance as
		// well as the class to create holders.
		mAdapter.setViewHolderClass(this, ViewHolder.class);
		lv_pop.setAdapter(mAdapter);
		this.context = context;

	}

	/**
	 * nowaddress must be non-null even when isnow is false, because equals is called on it before
	 * isnow is tested.
	 */
	public void showPopWindowDevice(View parent, final List<Device> list,
			int y, int gravityType, final OnPopDeviceSelect mOnPopSelect,
			String nowaddress, boolean isnow,
			User mUser, String s) {

		mAdapter.getDataList().clear();

		// One row per device, in list order, so a row position is also an index into list; for
		// devices A, B, C where B's key equals nowaddress and isnow is true, the rows read "A",
		// "B(在线)", "C".
		for (Device d : list) {
			if (nowaddress.equals(d.getDevice_Key()) && isnow) {
				mAdapter.getDataList().add(d.getDevice_Name() + "(在线)");
			} else {
				mAdapter.getDataList().add(d.getDevice_Name());
			}
		}
		mAdapter.notifyDataSetChanged();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		// On a 1080x1920 display, type 0 gives a 540x640 window centred at the top, while types 1
		// and 2 give 270x640 windows at top-left and top-right. Any other value creates no window
		// and leaves mpopWindow unchanged.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		if (gravityType == 0) {
			mpopWindow = new PopupWindow(vPopWindow, width / 2, height / 3,
					true);
			mpopWindow.setTouchable(true);
			mpopWindow.setFocusable(true);
			// The fully transparent ColorDrawable gives the window a background without any
			// visible fill.
			mpopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
			mpopWindow.showAtLocation(parent, Gravity.TOP, 0, y);
		} else if (gravityType == 1) {
			mpopWindow = new PopupWindow(vPopWindow, width / 4, height / 3,
					true);
			mpopWindow.setTouchable(true);
			mpopWindow.setFocusable(true);
			mpopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
			mpopWindow.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, 0, y);
		} else if (gravityType == 2) {
			mpopWindow = new PopupWindow(vPopWindow, width / 4, height / 3,
					true);
			mpopWindow.setTouchable(true);
			mpopWindow.setFocusable(true);
			mpopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
			mpopWindow
					.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, 0, y);
		}
		// Replaces the listener from any earlier show call, so clicks always map onto this call's
		// list.
		lv_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (mOnPopSelect != null) {

					mOnPopSelect.onSelectDevice(list.get(position));
				}
				mpopWindow.dismiss();

			}
		});
	}

	/**
	 * Rows show the given strings in order, and a click hands back that same string read from the
	 * adapter.
	 */
	public void showPopWindow(View parent, final List<String> list, int y,
			int gravityType, final OnPopSelect mOnPopSelect) {
		mAdapter.getDataList().clear();
		mAdapter.getDataList().addAll(list);
		mAdapter.notifyDataSetChanged();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		if (gravityType == 0) {
			mpopWindow = new PopupWindow(vPopWindow, width / 2, height / 3,
					true);
			mpopWindow.setTouchable(true);
			mpopWindow.setFocusable(true);
			mpopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
			mpopWindow.showAtLocation(parent, Gravity.TOP, 0, y);
		} else if (gravityType == 1) {
			mpopWindow = new PopupWindow(vPopWindow, width / 4, height / 3,
					true);
			mpopWindow.setTouchable(true);
			mpopWindow.setFocusable(true);
			mpopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
			mpopWindow.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, 0, y);
		} else if (gravityType == 2) {
			mpopWindow = new PopupWindow(vPopWindow, width / 4, height / 3,
					true);
			mpopWindow.setTouchable(true);
			mpopWindow.setFocusable(true);
			mpopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
			mpopWindow
					.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, 0, y);
		}
		lv_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String item = (String) parent.getAdapter().getItem(position);

				if (mOnPopSelect != null) {
					mOnPopSelect.onSelect(item);
				}
				mpopWindow.dismiss();

			}
		});
	}

	public interface OnPopSelect {
		public void onSelect(String text);
	}

	public interface OnPopDeviceSelect {
		public void onSelectDevice(Device dev);
	}

	/**
	 * Inflates one row layout per holder and keeps its TextView, so showData only has to set the
	 * text.
	 */
	private class ViewHolder extends ViewHolderBase<String> {

		public ViewHolder() {

		}

		TextView textName;

		@Override
		public View createView(LayoutInflater layoutInflater) {
			View v = layoutInflater
					.inflate(R.layout.sport_pop_list_item, null);
			textName = (TextView) v.findViewById(R.id.tv_item);
			return v;
		}

		@Override
		public void showData(int position, String t) {
			textName.setText(t);

		}

	}
}
