// Small stand-in for the SlideDateTimePicker library's SlideDateTimeListener
// (com.github.jjobes.slidedatetimepicker), written for this app.
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

/** Told the date and time chosen in a SlideDateTimePicker, or that it was cancelled. */
public abstract class SlideDateTimeListener {

	public abstract void onDateTimeSet(Date date);

	public void onDateTimeCancel() {
	}
}
