/*
 * Drives the main screen's ranking and "me" tabs and the screens they open under Robolectric, with
 * users, devices and sport sessions set up on the server through FeatHost. Each test uses its own
 * phone number and device address. Results are checked in three places: what the screens show
 * (rows read through their adapters with row and find), what the server returns to a direct
 * Host.post, and what Host.db() stores locally. Asynchronous replies are awaited with
 * Host.waitFor, and settle gives two seconds where the check is that nothing was sent.
 */
package com.pelrorex;

import static com.pelrorex.FeatHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import com.pelrorex.activity.ActivityBuleTooth;
import com.pelrorex.activity.ActivityCompteitive;
import com.pelrorex.activity.ActivityHistory;
import com.pelrorex.activity.ActivityMain;
import com.pelrorex.activity.ActivityRemind;
import com.pelrorex.activity.ActivitySelectProvinces;
import com.pelrorex.activity.ActivitySetting;
import com.pelrorex.activity.ActivityTarget;
import com.pelrorex.activity.ActivityUpdateUser;
import com.pelrorex.entity.Device;
import com.pelrorex.entity.Remind;
import com.pelrorex.entity.SportsGlobalInfo;
import com.pelrorex.entity.User;
import com.pelrorex.ldoublem.myframework.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The ranking, the "me" page and the screens it opens: profile, province, target, history, reminders. */
@RunWith(RobolectricTestRunner.class)
public class FeaturesTest {
	@Before
	public void setUp() {
		Host.server();
	}

	/**
	 * Clicks the bottom button at index and returns that fragment's root view; the tests use 1 for
	 * the ranking and 2 for the "me" page.
	 */
	private static View tab(ActivityMain m, int index) {
		m.BottomBtns.get(index).performClick();
		return m.fragments.get(index).getView();
	}

	/** Picks an entry of the pop-up list shown last. */
	private static void popPick(int i) {
		// Reads the list with id list_pop from the last popup window the application showed, then
		// taps its entry i.
		ListView lv = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_pop);
		shadowOf(lv).performItemClick(i);
	}

	@Test
	public void rankingListsUsersInRankOrder() {
		// B is created first but has more hits (50 against 30), so B must rank above A whatever
		// the creation order. A is created last and so is the signed-in user whose position the
		// label reports.
		User b = user("17709010002", "RankB", "Nanjing");
		User a = user("17709010001", "RankA", "Nanjing");
		his(b, 1, 50, 5, "0");
		his(a, 1, 30, 3, "0");
		ActivityMain m = Robolectric.buildActivity(ActivityMain.class).setup().get();
		View v = tab(m, 1);
		ListView lv = v.findViewById(R.id.ly_paiming);
		// Both rows must have arrived before their positions are compared.
		Host.waitFor(() -> find(lv, "RankA") >= 0 && find(lv, "RankB") >= 0);
		int ia = find(lv, "RankA"), ib = find(lv, "RankB");
		assertTrue(ib < ia);
		assertTrue(row(lv, ib).contains("50"));
		assertTrue(row(lv, ia).contains("30"));
		// The label holds the signed-in user's rank counted from 1; for example, with A in row 1
		// it ends in " 2".
		assertEquals(str(R.string.tv_current_ranking_to) + " " + (ia + 1),
				((TextView) v.findViewById(R.id.tv_nowpm)).getText().toString());
	}

	@Test
	public void rankingTabsAndLocalNeedAddress() {
		// An empty address is given on purpose: the local ranking at the end needs one.
		User u = user("17709010003", "RankC", "");
		his(u, 1, 7, 90, "0");
		ActivityMain m = Robolectric.buildActivity(ActivityMain.class).setup().get();
		View v = tab(m, 1);
		ListView lv = v.findViewById(R.id.ly_paiming);
		Host.waitFor(() -> find(lv, "RankC") >= 0);
		// The default tab ranks by hit count, so the row shows the 7 hits.
		assertTrue(row(lv, find(lv, "RankC")).contains("7"));
		// the calories tab ranks by calories
		v.findViewById(R.id.ly_kaluli).performClick();
		Host.waitFor(() -> find(lv, "RankC") >= 0 && row(lv, find(lv, "RankC")).contains("90"));
		assertTrue(row(lv, find(lv, "RankC")).contains("kCal"));
		// a local ranking needs the user's address
		v.findViewById(R.id.text_no).performClick();
		// Entry 1 is the local ranking. The label switches to it, but the toast asks for the
		// personal information, because this user has no address.
		popPick(1);
		assertEquals(str(R.string.tv_ph_local), ((TextView) v.findViewById(R.id.text_no)).getText().toString());
		assertEquals(str(R.string.tv_personal_information), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mePageRowsOpenTheirScreens() {
		User u = user("17709010004", "MeUser", "Hangzhou");
		// A type 2 device, so that the competition rows are allowed to open their screen.
		device(u, "00:11:22:33:44:04", 2);
		ActivityMain m = Robolectric.buildActivity(ActivityMain.class).setup().get();
		View v = tab(m, 2);
		assertEquals("MeUser", ((TextView) v.findViewById(R.id.tv_name)).getText().toString());
		// Shows the address, then the sex; "0" as set by FeatHost.user shows as male.
		assertEquals("Hangzhou, " + str(R.string.tv_male), ((TextView) v.findViewById(R.id.tv_sex_address)).getText().toString());
		// rows and screens run in parallel: a tap on rows[i] must start screens[i]. Both
		// competition rows open the same class and differ only in the "history" extra.
		int[] rows = { R.id.ly_history, R.id.ly_goalsetting, R.id.ly_remind, R.id.ly_bluetooth, R.id.ly_competitive,
				R.id.ly_historycompetitive, R.id.ly_setting, R.id.text_yes };
		Class<?>[] screens = { ActivityHistory.class, ActivityTarget.class, ActivityRemind.class, ActivityBuleTooth.class,
				ActivityCompteitive.class, ActivityCompteitive.class, ActivitySetting.class, ActivityUpdateUser.class };
		for (int i = 0; i < rows.length; i++) {
			v.findViewById(rows[i]).performClick();
			// Taking the intent removes it, so each pass sees only the screen that its own tap
			// started.
			Intent it = shadowOf(m).getNextStartedActivity();
			assertEquals(screens[i].getName(), it.getComponent().getClassName());
			if (screens[i] == ActivityCompteitive.class) {
				// "history" must be true only for the competition-history row.
				assertEquals(rows[i] == R.id.ly_historycompetitive, it.getBooleanExtra("history", false));
			}
		}
	}

	@Test
	public void avatarUploadIsStoredAndServed() throws Exception {
		user("17709010020", "Avatar", "Hangzhou");
		ActivityMain m = Robolectric.buildActivity(ActivityMain.class).setup().get();
		tab(m, 2);
		// a camera left without a photo leads to no crop
		shadowOf(m).clearNextStartedActivities();
		m.fragments.get(2).onActivityResult(SportsGlobalInfo.FROMXJ, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(m).getNextStartedActivity());
		// the crop screen's result carries the picture, as FragmentMy asks for it
		Intent crop = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		// The result carries an 8x8 bitmap under "data", the key that FragmentMy reads.
		m.fragments.get(2).onActivityResult(SportsGlobalInfo.FROMSET, Activity.RESULT_OK, crop);
		// The upload is done once the locally stored user has a head path.
		Host.waitFor(() -> Host.db().findAllByWhere(User.class, null).get(0).getUser_Head() != null);
		String head = Host.db().findAllByWhere(User.class, null).get(0).getUser_Head();
		// The head path must load from httpUrlFile as a decodable image, so the server both kept
		// and serves the upload.
		try (InputStream in = new URL(SportsGlobalInfo.httpUrlFile + head).openStream()) {
			assertNotNull(BitmapFactory.decodeStream(in));
		}
	}

	@Test
	public void mePageTargetAndCompetitionNeedTheirDevice() {
		// No device is stored or connected yet, so both rows must refuse with the connect hint.
		User u = user("17709010005", "MeRules", "Hangzhou");
		ActivityMain m = Robolectric.buildActivity(ActivityMain.class).setup().get();
		View v = tab(m, 2);
		// no device connected: a hint, no screen
		for (int id : new int[] { R.id.ly_goalsetting, R.id.ly_competitive }) {
			// Reset so that each row's check reads its own toast.
			ShadowToast.reset();
			v.findViewById(id).performClick();
			assertNull(shadowOf(m).getNextStartedActivity());
			assertEquals(str(R.string.tv_buletoothsynplasediscover), ShadowToast.getTextOfLatestToast());
		}
		// competitions need a rope-skipping device (type 2)
		device(u, "00:11:22:33:44:05", 1);
		v.findViewById(R.id.ly_competitive).performClick();
		assertNull(shadowOf(m).getNextStartedActivity());
		assertEquals(str(R.string.tv_tiaoshengbisai), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editProfileIsSaved() {
		User u = user("17709010006", "OldNick", "Suzhou");
		ActivityUpdateUser a = Robolectric.buildActivity(ActivityUpdateUser.class).setup().get();
		((EditText) a.findViewById(R.id.et_nickname)).setText("NewNick");
		((EditText) a.findViewById(R.id.et_high)).setText("180");
		// Item 1 of the sex dialog; the server and the local user must then hold "1".
		a.findViewById(R.id.ly_sex).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		a.findViewById(R.id.ly_birth).performClick();
		// Month is counted from 1 here; the birth row shows the date as yyyy-MM-dd.
		pick(a, 1985, 6, 15, 8, 0);
		assertEquals("1985-06-15", ((TextView) a.findViewById(R.id.tv_birth)).getText().toString());
		a.text_yes.performClick();
		// The screen finishes only after a successful save, so the server can be read once it
		// closes.
		Host.waitFor(a::isFinishing);
		User s = User.parseUser(Host.post("GetUserInfo", "User_Phone", u.getUser_Phone()));
		assertEquals("NewNick", s.getUser_NickName());
		assertEquals("180", s.getUser_Height());
		assertEquals("1", s.getUser_Sex());
		assertEquals("1985-06-15", s.getUser_Birth());
		// The address was not touched and must keep its earlier value.
		assertEquals("Suzhou", s.getUser_Address());
		User stored = Host.db().findAllByWhere(User.class, null).get(0);
		assertEquals("NewNick", stored.getUser_NickName());
		assertEquals("1", stored.getUser_Sex());
	}

	@Test
	public void editProfileNeedsEveryField() {
		User u = user("17709010007", "Keep", "Suzhou");
		ActivityUpdateUser a = Robolectric.buildActivity(ActivityUpdateUser.class).setup().get();
		((EditText) a.findViewById(R.id.et_wight)).setText(" ");
		a.text_yes.performClick();
		assertEquals(str(R.string.tv_info_all), ShadowToast.getTextOfLatestToast());
		settle();
		assertFalse(a.isFinishing());
		// The server still has the weight of 60 that FeatHost.user set, so nothing was sent.
		assertEquals("60", User.parseUser(Host.post("GetUserInfo", "User_Phone", u.getUser_Phone())).getUser_Weight());
	}

	@Test
	public void provinceThenCityIsHandedBack() {
		user("17709010008", "Prov", "Suzhou");
		ActivityUpdateUser a = Robolectric.buildActivity(ActivityUpdateUser.class).setup().get();
		a.findViewById(R.id.ly_address).performClick();
		// The province screen is opened with the intent that the address row started, so it can
		// hand its result back to a.
		ActivitySelectProvinces p = Robolectric
				.buildActivity(ActivitySelectProvinces.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView lv = p.findViewById(R.id.list_p);
		// Choosing a province shows only its cities under its name, so a city of another province
		// is not listed.
		shadowOf(lv).performItemClick(find(lv, "浙江省"));
		assertEquals("浙江省", p.textTitle.getText().toString());
		assertEquals(-1, find(lv, "南京市"));
		shadowOf(lv).performItemClick(find(lv, "宁波市"));
		// Choosing a city closes the screen and fills the address with the city's name.
		assertTrue(p.isFinishing());
		assertEquals("宁波市", ((TextView) a.findViewById(R.id.tv_address)).getText().toString());
	}

	@Test
	public void provinceBackReturnsToProvincesFirst() {
		user("17709010009", "Prov2", "Suzhou");
		ActivitySelectProvinces p = Robolectric.buildActivity(ActivitySelectProvinces.class).setup().get();
		ListView lv = p.findViewById(R.id.list_p);
		// The number of provinces, used to recognise the province list after going back.
		int provinces = lv.getAdapter().getCount();
		shadowOf(lv).performItemClick(find(lv, "江苏省"));
		assertTrue(find(lv, "南京市") >= 0);
		// The first back goes from the cities to the provinces and keeps the screen open; only the
		// second back closes it.
		p.text_no.performClick();
		assertFalse(p.isFinishing());
		assertEquals(provinces, lv.getAdapter().getCount());
		p.text_no.performClick();
		assertTrue(p.isFinishing());
	}

	@Test
	public void setTargetSavesTheDevice() {
		User u = user("17709010010", "Target", "Suzhou");
		Device d = device(u, "00:11:22:33:44:10", 2);
		ActivityTarget t = Robolectric.buildActivity(ActivityTarget.class).setup().get();
		// The tv_check2 choice gives TargetType 2.
		t.findViewById(R.id.tv_check2).performClick();
		((EditText) t.findViewById(R.id.et_CountTarget)).setText("500");
		((EditText) t.findViewById(R.id.et_TimeTarget)).setText("1");
		((EditText) t.findViewById(R.id.et_Time_m_Target)).setText("30");
		t.text_yes.performClick();
		// The success toast comes only after the server has answered.
		Host.waitFor(() -> str(R.string.tv_setting_target_successfully).equals(ShadowToast.getTextOfLatestToast()));
		Device s = null;
		// The server's copy of this device is picked by its Device_Id.
		for (Device e : Device.parse(Host.post("GetDevice", "Device_User", u.getUser_Id() + ""))) {
			s = e.getDevice_Id() == d.getDevice_Id() ? e : s;
		}
		assertEquals(2, s.getDevice_TargetType());
		assertEquals(500, s.getDevice_CountTarget());
		assertEquals(90, s.getDevice_TimeTarget());
		// The local database holds exactly one row for the device, updated with the new target.
		List<Device> l = Host.db().findAllByWhere(Device.class, "Device_Id = " + d.getDevice_Id());
		assertEquals(1, l.size());
		assertEquals(500, l.get(0).getDevice_CountTarget());
		assertEquals(2, l.get(0).getDevice_TargetType());
	}

	@Test
	public void setTargetLimitsAndChecks() {
		User u = user("17709010011", "Target2", "Suzhou");
		device(u, "00:11:22:33:44:11", 2);
		ActivityTarget t = Robolectric.buildActivity(ActivityTarget.class).setup().get();
		// hours stop at 23, minutes at 59
		EditText h = t.findViewById(R.id.et_TimeTarget), m = t.findViewById(R.id.et_Time_m_Target);
		// A value above 23 is cut back to its first digit, so "24" becomes "2"; for minutes, "60"
		// becomes "6".
		h.setText("24");
		assertEquals("2", h.getText().toString());
		m.setText("60");
		assertEquals("6", m.getText().toString());
		// the chosen kind of target must be filled in: nothing is sent
		t.findViewById(R.id.tv_check1).performClick();
		((EditText) t.findViewById(R.id.et_CalorieTarget)).setText("");
		t.text_yes.performClick();
		settle();
		assertNull(ShadowToast.getTextOfLatestToast());
		// the device must be connected
		prefs().putBooleanInfo("bluetoothaddressopen", false);
		((EditText) t.findViewById(R.id.et_CalorieTarget)).setText("300");
		t.text_yes.performClick();
		assertEquals(str(R.string.tv_buletoothsynplasediscover), ShadowToast.getTextOfLatestToast());
	}

	private static String text(ActivityHistory h, int id) {
		return ((TextView) h.findViewById(id)).getText().toString();
	}

	@Test
	public void historyShowsTotalsFromTheServer() {
		User u = user("17709010012", "Hist", "Suzhou");
		// Two sessions today: 40 + 20 = 60 hits and 10 + 6 = 16 kCal. The weekly averages are 60 /
		// 7 = 8.57 and 16 / 7 = 2.29.
		his(u, 1, 40, 10, "0");
		his(u, 1, 20, 6, "0");
		ActivityHistory h = Robolectric.buildActivity(ActivityHistory.class).setup().get();
		Host.waitFor(() -> text(h, R.id.tv_TodayHitTime).equals("60"));
		assertEquals("16kCal", text(h, R.id.tv_TodayCalorie));
		assertTrue(text(h, R.id.tv_AvgHitTime).endsWith("：8.57"));
		assertTrue(text(h, R.id.tv_AvgCalorie).endsWith("：2.29kCal"));
	}

	@Test
	public void historyPeriodSwitchUsesItsCacheUntilSync() {
		User u = user("17709010013", "Hist2", "Suzhou");
		his(u, 1, 30, 3, "0");
		ActivityHistory h = Robolectric.buildActivity(ActivityHistory.class).setup().get();
		// The week's average is 30 / 7 = 4.29; the month view must then show 1.0 for the same 30
		// hits.
		Host.waitFor(() -> text(h, R.id.tv_AvgHitTime).endsWith("：4.29"));
		h.findViewById(R.id.ly_yue).performClick();
		Host.waitFor(() -> text(h, R.id.tv_AvgHitTime).endsWith("：1.0"));
		// The month view shows the fifth axis label and the week view hides it.
		assertEquals(View.VISIBLE, h.findViewById(R.id.tv_num_t5).getVisibility());
		// Posted after both periods were loaded, so only a new request can show it.
		his(u, 1, 10, 1, "0");
		// back to the week: the reply kept from before
		h.findViewById(R.id.ly_zhou).performClick();
		assertTrue(text(h, R.id.tv_AvgHitTime).endsWith("：4.29"));
		assertEquals(View.GONE, h.findViewById(R.id.tv_num_t5).getVisibility());
		// sync asks again
		h.text_yes.performClick();
		// Syncing asks the server again, and today's hits become 30 + 10 = 40.
		Host.waitFor(() -> text(h, R.id.tv_TodayHitTime).equals("40"));
	}

	/** A calendar provider answer with the given number of visible calendars. */
	private static void calendars(int count) {
		// Every calendar column reads as index 0 with the value "1"; a count of 0 makes
		// moveToFirst fail, so no calendar is found.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.setCursor(Uri.parse("content://com.android.calendar/calendars"), new BaseCursor() {
					@Override
					public int getCount() {
						return count;
					}

					@Override
					public boolean moveToFirst() {
						return count > 0;
					}

					@Override
					public int getColumnIndex(String column) {
						return 0;
					}

					@Override
					public String getString(int column) {
						return "1";
					}

					@Override
					public void close() {
					}
				});
	}

	private static int serverReminds(User u) {
		// Counts the user's reminders on the server.
		return Remind.parse(Host.post("GetRemind", "Remind_User", u.getUser_Id() + "")).size();
	}

	@Test
	public void remindersAddListDelete() {
		User u = user("17709010014", "Remind", "Suzhou");
		calendars(1);
		// One reminder exists on the server before the screen opens.
		Host.post("AddRemind", "Remind_User", u.getUser_Id() + "", "Remind_Guid", "feat-r1", "Remind_Time",
				"2031-01-01 09:00:00", "Remind_Date", "1", "Remind_State", "1");
		ActivityRemind r = Robolectric.buildActivity(ActivityRemind.class).setup().get();
		ListView lv = r.findViewById(R.id.lv_list);
		// Rows show this label, then the time without seconds.
		String label = str(R.string.tv_lw_moving_remind_time) + ":";
		// listed from the server
		Host.waitFor(() -> find(lv, label + "2031-01-01 09:00") == 0);
		// added: on the server and in the list, in time order
		r.text_yes.performClick();
		// The new reminder is earlier than the 2031 one, so it must become row 0.
		pick(r, 2030, 5, 6, 7, 30);
		Host.waitFor(() -> serverReminds(u) == 2 && lv.getAdapter().getCount() == 2);
		assertEquals(0, find(lv, label + "2030-05-06 07:30"));
		// deleted: gone from the list and the server
		shadowOf(lv).performItemClick(0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> serverReminds(u) == 1);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(0, find(lv, label + "2031-01-01 09:00"));
	}

	@Test
	public void remindersDeletedHereLeaveTheServerAndNeedACalendar() {
		User u = user("17709010015", "Remind2", "Suzhou");
		calendars(1);
		Remind gone = Remind.parseRemind(Host.post("AddRemind", "Remind_User", u.getUser_Id() + "", "Remind_Guid",
				"feat-r2", "Remind_Time", "2031-02-02 10:00:00", "Remind_Date", "1", "Remind_State", "1"));
		// deleted on this phone while the server could not be told
		gone.setTag(-100);
		Host.db().save(gone);
		ActivityRemind r = Robolectric.buildActivity(ActivityRemind.class).setup().get();
		Host.waitFor(() -> serverReminds(u) == 0);
		assertEquals(0, ((ListView) r.findViewById(R.id.lv_list)).getAdapter().getCount());
		// no calendar account: nothing kept
		calendars(0);
		r.text_yes.performClick();
		pick(r, 2030, 5, 6, 7, 30);
		// Without a calendar, the reminder fails with a toast. After two seconds the server still
		// has none, and the local database still holds only the one row saved above.
		assertEquals(str(R.string.tv_add_to_the_calendar_failure), ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals(0, serverReminds(u));
		assertEquals(1, Host.db().findAllByWhere(Remind.class, null).size());
	}
}
