/*
 * Reads the calendar provider's calendars and adds or deletes events through the ContentResolver.
 * A static block picks the content URIs once, when the class loads, from the SDK level. The query
 * and insert methods use those strings, while delete builds its URI from CalendarContract.
 * Inserting writes an event row into the first visible calendar, then a reminder row tied to the
 * new event's id, and reports the result through a callback.
 */
package com.ldoublem.myframework.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import java.util.Date;
import java.util.TimeZone;

public class CalanderUtil {

	private static String calanderURL = "";

	private static String calanderEventURL = "";

	private static String calanderRemiderURL = "";

	static {

		// SDK 8 and later use the com.android.calendar authority, and older releases use the
		// calendar authority. Build.VERSION.SDK is a string, so it is parsed here.
		if (Integer.parseInt(Build.VERSION.SDK) >= 8) {

			calanderURL = "content://com.android.calendar/calendars";

			calanderEventURL = "content://com.android.calendar/events";

			calanderRemiderURL = "content://com.android.calendar/reminders";

		} else {

			calanderURL = "content://calendar/calendars";

			calanderEventURL = "content://calendar/events";

			calanderRemiderURL = "content://calendar/reminders";

		}
	}

	/**
	 * Returns an open cursor over every calendar row, which the caller must close.
	 */
	public static Cursor getCalanderUser(Context context) {

		Cursor userCursor = context.getContentResolver().query(
				Uri.parse(calanderURL), null, null, null, null);

		return userCursor;

	}

	/**
	 * 添加日程事件 注意：要加上<uses-permission
	 * android:name="android.permission.WRITE_CALENDAR" />权限
	 */
	@SuppressWarnings("deprecation")
	public static void insertCalanderEvent(Context context,String title,String description, String EventLocation, Date startdate,
			Date enddate, int adTime, insertCalanderEventCallBack callBack) {

		// Two queries run: one over all calendars to check that any account exists, and one over
		// only visible calendars, whose first row supplies the calendar id.
		Cursor userCursor = context.getContentResolver().query(
				Uri.parse(calanderURL), null, null, null, null);

		Cursor visibleUserCursor = context.getContentResolver().query(
				Uri.parse(calanderURL), null, "visible=1", null, null);

		if (userCursor.getCount() > 0) {
			userCursor.moveToFirst();

			if (visibleUserCursor.getCount() > 0) {
				visibleUserCursor.moveToFirst();
				String calId = visibleUserCursor
						.getString(visibleUserCursor
								.getColumnIndex(CalendarContract.Calendars._ID));

				ContentValues event = new ContentValues();
				// A null or empty text field is left out of the row rather than stored as a blank,
				// and a null start or end date likewise omits that column.
				if (title!=null&&!title.equals("")) {
					event.put(CalendarContract.Events.TITLE, title);
				}
				if (description!=null&&!description.equals("")) {
					event.put(CalendarContract.Events.DESCRIPTION, description);
				}
				if (calId!=null&&!calId.equals("")) {
					event.put(CalendarContract.Events.CALENDAR_ID, calId);
				}
				if (EventLocation!=null&&!EventLocation.equals("")) {
					event.put("eventLocation", EventLocation);
				}
				if (startdate!=null) {
					event.put(CalendarContract.Events.DTSTART, startdate.getTime());
				}
				if (enddate!=null) {
					event.put(CalendarContract.Events.DTEND, enddate.getTime());
				
				}
				// HAS_ALARM marks the event as having the reminder row added below, and the event
				// time zone is the device default.
				event.put(CalendarContract.Events.HAS_ALARM, 1);

				event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone
						.getDefault().getID());

				Uri newEvent = context.getContentResolver().insert(
						Uri.parse(calanderEventURL), event);
				// A null Uri means the provider did not add the row. Both cursors are closed here
				// because this return skips the closing at the end.
				if (newEvent == null) {
					userCursor.close();
					visibleUserCursor.close();
					callBack.onFail("插入事件失败!!!");
					return;
				}
				// The returned Uri ends in the new row's numeric id, for example .../events/42
				// gives 42, and that id links the reminder row to the event.
				long id = Long.parseLong(newEvent.getLastPathSegment());

				ContentValues values = new ContentValues();

				values.put("event_id", id);
				// 提前多少分钟提醒
				values.put("minutes", adTime);
				// 为事件设置闹钟提醒
				values.put(CalendarContract.Reminders.METHOD,
						CalendarContract.Reminders.METHOD_ALERT);

				Uri uriReturn = context.getContentResolver().insert(
						Uri.parse(calanderRemiderURL), values);

				// Success is reported only when both the event and the reminder were inserted, and
				// the id passed back is the one delete expects.
				if (uriReturn != null) {
					callBack.onSuccess("插入事件成功!!!", id);
				} else {
					callBack.onFail("插入事件失败!!!");
				}

			} else {
				callBack.onFail("没有可显示的日历账户，请先在系统日历中显示账户!!!");

			}

		} else {
			callBack.onFail("没有账户，请先在系统日历中添加账户!!!");

		}
		// Reached on every path except the early return above.
		userCursor.close();
		visibleUserCursor.close();

	}

	/**
	 * Exactly one of these methods is called for each insertCalanderEvent call.
	 */
	public interface insertCalanderEventCallBack {
		public void onSuccess(String msg, long evID);

		public void onFail(String msg);
	}

	// 根据id删除
	public static void delete(Context context, long id) {

		ContentResolver cr = context.getContentResolver();

		ContentValues values = new ContentValues();

		// The id is appended to the events content URI, so only that event row is targeted, and
		// the count of deleted rows is not checked.
		Uri deleteUri = ContentUris.withAppendedId(
				CalendarContract.Events.CONTENT_URI, id);

		cr.delete(deleteUri, null, null);

	}

}
