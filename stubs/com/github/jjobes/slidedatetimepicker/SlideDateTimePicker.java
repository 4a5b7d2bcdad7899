// Small stand-in for the SlideDateTimePicker library (com.github.jjobes.slidedatetimepicker), written
// for this app: a dialog with a date picker and a time picker.
package com.github.jjobes.slidedatetimepicker;

import java.util.Calendar;
import java.util.Date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

public class SlideDateTimePicker {
	private final FragmentManager fragmentManager;
	private SlideDateTimeListener listener;
	private Date initialDate, minDate, maxDate;
	private boolean is24HourTime;

	private SlideDateTimePicker(FragmentManager fm) {
		fragmentManager = fm;
	}

	public static class Builder {
		private final SlideDateTimePicker picker;

		public Builder(FragmentManager fm) {
			picker = new SlideDateTimePicker(fm);
		}

		public Builder setListener(SlideDateTimeListener listener) {
			picker.listener = listener;
			return this;
		}

		/** A null date starts at now. */
		public Builder setInitialDate(Date date) {
			picker.initialDate = date;
			return this;
		}

		public Builder setMinDate(Date date) {
			picker.minDate = date;
			return this;
		}

		public Builder setMaxDate(Date date) {
			picker.maxDate = date;
			return this;
		}

		public Builder setIs24HourTime(boolean is24HourTime) {
			picker.is24HourTime = is24HourTime;
			return this;
		}

		public SlideDateTimePicker build() {
			return picker;
		}
	}

	public void show() {
		PickerDialog d = new PickerDialog();
		d.picker = this;
		d.show(fragmentManager, "SlideDateTimePicker");
	}

	/** OK hands the chosen date and time to the listener; cancel calls onDateTimeCancel. */
	public static class PickerDialog extends DialogFragment {
		SlideDateTimePicker picker;

		public PickerDialog() {
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Context c = getActivity();
			Calendar cal = Calendar.getInstance();
			if (picker.initialDate != null)
				cal.setTime(picker.initialDate);
			final DatePicker date = new DatePicker(c);
			if (picker.minDate != null)
				date.setMinDate(picker.minDate.getTime());
			if (picker.maxDate != null)
				date.setMaxDate(picker.maxDate.getTime());
			date.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			final TimePicker time = new TimePicker(c);
			time.setIs24HourView(picker.is24HourTime);
			time.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			time.setCurrentMinute(cal.get(Calendar.MINUTE));
			LinearLayout ll = new LinearLayout(c);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.addView(date);
			ll.addView(time);
			ScrollView sv = new ScrollView(c);
			sv.addView(ll);
			// Date and time sit stacked in one scrolling view with OK and Cancel, where the
			// library lets the user slide between a date tab and a time tab.
			return new AlertDialog.Builder(c).setView(sv)
					.setPositiveButton(android.R.string.ok, (d, which) -> {
						Calendar r = Calendar.getInstance();
						r.clear();
						r.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getCurrentHour(),
								time.getCurrentMinute());
						picker.listener.onDateTimeSet(r.getTime());
					})
					.setNegativeButton(android.R.string.cancel, (d, which) -> picker.listener.onDateTimeCancel())
					.create();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			picker.listener.onDateTimeCancel();
		}
	}
}
