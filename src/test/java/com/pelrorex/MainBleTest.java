/*
 * Robolectric tests of the main screen and of the exercise device's Bluetooth path, run against
 * the local SportsServer that Host starts. The helpers build each scenario from outside the app:
 * user and device post records to the server so that the app's start sync pulls them into its
 * database, connected writes the preferences the Bluetooth screen leaves, scan and discover feed
 * Robolectric's Bluetooth shadows a found device and a fff0 GATT service, and notify and reading
 * inject device values. Tests then wait on the database, the server or the main looper, and check
 * screens, saved history, broadcasts and the bytes written to the device.
 * ActivityMain.bluetoothservice is static and outlives a test, so setUp and tearDown both reset
 * it.
 */
package com.pelrorex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ldoublem.myframework.util.SharedPreferencesUtil;
import com.pelrorex.activity.ActivityBuleTooth;
import com.pelrorex.activity.ActivityBuleToothHistory;
import com.pelrorex.activity.ActivityCompteitiveRoom;
import com.pelrorex.activity.ActivityMain;
import com.pelrorex.entity.Bluetoothdata;
import com.pelrorex.entity.Device;
import com.pelrorex.entity.His;
import com.pelrorex.entity.SportsGlobalInfo;
import com.pelrorex.entity.User;
import com.pelrorex.fragment.FragmentTarget;
import com.pelrorex.ldoublem.myframework.R;
import com.pelrorex.service.BluetoothLeService;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The main screen's tabs, start sync, exit upload and target dashboard, and the exercise device over
 * Bluetooth (Robolectric's Bluetooth shadows stand in for it): scan and connect, live readings,
 * device registration, device history.
 */
@RunWith(RobolectricTestRunner.class)
public class MainBleTest {
	/**
	 * The %d slot gives the device's 16-bit UUIDs on the Bluetooth base UUID: 0 gives the fff0
	 * service, and 1 to 4 give its characteristics fff1 to fff4.
	 */
	private static final String FFF = "0000fff%d-0000-1000-8000-00805f9b34fb";

	private Application app;
	private SharedPreferencesUtil prefs;

	@Before
	public void setUp() {
		Host.server();
		// Bound services are created and bound for real (the app's ServiceConnection gets the real binder).
		System.setProperty("robolectric.bindRealServices", "true");
		// A service bound by an earlier test would still be held here, so it is cleared before
		// each test as well as after.
		ActivityMain.bluetoothservice = null;
		app = RuntimeEnvironment.getApplication();
		prefs = new SharedPreferencesUtil(app);
		// the phone's identity, sent with each upload
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
	}

	@After
	public void tearDown() {
		// Clearing the property keeps real service binding from reaching other test classes that
		// run in the same JVM.
		System.clearProperty("robolectric.bindRealServices");
		ActivityMain.bluetoothservice = null;
	}

	@Test
	public void mainTabsSwitchAndUserAndDevicesSyncAtStart() {
		User u = user("18617090001");
		Device d = device(u, "AA:00:00:00:00:01", 2, 2, 100);
		ActivityMain a = main(u);
		// The nickname was posted only to the server, so finding it in the local database shows
		// that the start sync ran.
		assertEquals("Ann", Host.db().findAllByWhere(User.class, null).get(0).getUser_NickName());
		List<Device> ds = Host.db().findAllByWhere(Device.class, "Device_User = " + u.getUser_Id());
		assertEquals(1, ds.size());
		assertEquals(d.getDevice_Id(), ds.get(0).getDevice_Id());
		// The count target was set only through SetTarget, so 100 here shows the device was synced
		// together with its target.
		assertEquals(100, ds.get(0).getDevice_CountTarget());
		assertShown(a, 0);
		// the device's broadcasts are the app's own, so no other app can send them
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
		}
		// Visits tabs 1 and 2 and then back to 0, so each switch leaves a different tab; the id
		// array maps a tab index to its menu button.
		for (int i : new int[] {1, 2, 0}) {
			a.findViewById(new int[] {R.id.menu1, R.id.menu2, R.id.menu3}[i]).performClick();
			assertEquals(i, a.bottomIndex);
			assertShown(a, i);
		}
	}

	@Test
	public void exitDialogUploadsSession() {
		User u = user("18617090002");
		device(u, "AA:00:00:00:00:02", 2, 2, 100);
		connected("AA:00:00:00:00:02");
		ActivityMain a = main(u);
		// Two readings: counter 3 then 15, duration 10 then 70, calories 1 then 4.
		reading(3, 10, 1);
		reading(15, 70, 4);
		// Back only raises the confirm dialog; the positive button is what closes the screen and
		// uploads.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.tv_is_coloseapp), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(a::isFinishing);
		String list = Host.post("GetHisList", "User_Id", u.getUser_Id() + "", "Equ_Type", "2", "type", "1");
		// Today's 12 hits and 3 calories are the differences between the two readings (15 - 3 and
		// 4 - 1).
		assertTrue(list, list.startsWith("{\"TodayHitTime\":12,\"TodayCalorie\":3,"));
		List<His> saved = Host.db().findAllByWhere(His.class, "His_UserId = '" + u.getUser_Id() + "'");
		// His_hasUpdown 1 marks the local record as uploaded, and its time of 60 is 70 - 10.
		assertEquals(1, saved.get(0).getHis_hasUpdown());
		assertEquals(60, saved.get(0).getHis_Time());
	}

	@Test
	public void targetDashboardShowsTheConnectedDevicesTarget() {
		User u = user("18617090003");
		device(u, "AA:00:00:00:00:03", 2, 2, 200);
		connected("AA:00:00:00:00:03");
		// The controller is kept so that pause and resume can be driven, which makes the dashboard
		// show the data saved just before.
		ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class).setup();
		ActivityMain a = synced(c.get(), u);
		Bluetoothdata b = new Bluetoothdata();
		b.setNowC(50);
		a.saveBluetoothdata(b);
		c.pause().resume();
		View v = a.fragments.get(0).getView();
		assertEquals("Rope", text(v, R.id.textTitle));
		assertEquals(a.getString(R.string.tv_burn_number), text(v, R.id.tv_target_type));
		assertEquals(String.format(a.getString(R.string.tv_target), 200), text(v, R.id.tv_target));
		assertEquals("50", text(v, R.id.tv_kaluli));
		// 50 against a target of 200 gives 25%, and the gauge's shown value is the same 25.
		assertEquals("25%", text(v, R.id.tv_finishedtarget));
		assertEquals(25f, gauge(v), 0f);
	}

	@Test
	public void scanListsTheDeviceAndTapBindsTheService() {
		ActivityBuleTooth b = scan("AA:00:00:00:00:04");
		ListView list = b.findViewById(R.id.lv_list_bluebooth);
		assertEquals(Arrays.asList("Rope"), Host.texts(list));
		shadowOf(list).performItemClick(0);
		// idle runs the click's queued work so that the service start is recorded before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent bind = shadowOf(app).getNextStartedService();
		assertEquals(BluetoothLeService.class.getName(), bind.getComponent().getClassName());
		assertEquals("AA:00:00:00:00:04", bind.getStringExtra("address"));
		assertEquals("AA:00:00:00:00:04", ActivityMain.bluetoothservice.gatt.getDevice().getAddress());
		assertEquals("AA:00:00:00:00:04", prefs.getInfo("bluetoothaddress"));
		// After the tap the service is bound to the chosen address, the address is saved as
		// bluetoothaddress, and a dialog is left showing.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void liveReadingsUpdateTheCountsAndSavedTotals() {
		User u = user("18617090005");
		device(u, "AA:00:00:00:00:05", 2, 2, 100);
		connected("AA:00:00:00:00:05");
		ActivityMain a = main(u);
		BluetoothGatt g = connect(a, "AA:00:00:00:00:05");
		// fff2 packets hold four little-endian 16-bit values, counter, duration, calories and
		// strength: here 10, 5, 3, 72, then 15, 8, 4, 75.
		notify(g, 2, 10, 0, 5, 0, 3, 0, 72, 0);
		notify(g, 2, 15, 0, 8, 0, 4, 0, 75, 0);
		View v = a.fragments.get(0).getView();
		// With a count target of 100, 15 hits give 15%; tv_kaluli shows the current value of the
		// target's quantity, which here is the count.
		assertEquals(Arrays.asList("15", "4", "8", "15", "15%"), Arrays.asList(text(v, R.id.tv_count),
				text(v, R.id.tv_cal), text(v, R.id.tv_duration), text(v, R.id.tv_kaluli), text(v, R.id.tv_finishedtarget)));
		Bluetoothdata b = a.getBluetoothdata();
		// NowT is a long, hence 8L; BeforeC keeps the last counter, 15.
		assertEquals(Arrays.asList(15, 4, 8L, 15), Arrays.<Object>asList(b.getNowC(), b.getNowK(), b.getNowT(), b.getBeforeC()));
	}

	@Test
	public void deviceInfoReplyRegistersTheDevice() {
		User u = user("18617090006");
		ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// Passing null waits only for the profile, because this user has no device on the server
		// yet.
		synced(a, null);
		ActivityBuleTooth b = scan("AA:00:00:00:00:06");
		shadowOf((ListView) b.findViewById(R.id.lv_list_bluebooth)).performItemClick(0);
		// bound waits for the service that the tap started, and discover then makes its GATT
		// connect and find the fff0 service.
		BluetoothGatt g = discover(bound());
		// the screen asks the device for its information, the reply comes on fff4
		Host.waitFor(() -> Arrays.equals(new byte[] {1}, shadowOf(g).getLatestWrittenBytes()));
		notify(g, 4, 0, 0, 7, 0);
		// The reply makes the app register the device on the server, so the test waits for the
		// synced row to appear in the local database.
		Host.waitFor(() -> !Host.db().findAllByWhere(Device.class, "Device_Key = 'AA:00:00:00:00:06'").isEmpty());
		Device d = Host.db().findAllByWhere(Device.class, "Device_Key = 'AA:00:00:00:00:06'").get(0);
		assertEquals(2, d.getDevice_Type());
		assertEquals(u.getUser_Id(), d.getDevice_User());
		assertEquals(text(a.fragments.get(0).getView(), R.id.textTitle), d.getDevice_Name());
		assertTrue(d.getDevice_Name().endsWith(a.getString(R.string.tv_ph_rope_skipping)));
		// Matching the comma after the id means an id that merely begins with the same digits does
		// not pass.
		assertTrue(Host.post("GetDevice", "Device_User", u.getUser_Id() + "").contains("\"Device_Id\":" + d.getDevice_Id() + ","));
		Host.waitFor(() -> b.getString(R.string.tv_buletoothsyndiscoversuccess).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void historyDeletesTheDevice() {
		User u = user("18617090007");
		// stored saves the device locally, because this test opens the history screen without the
		// main screen's sync.
		Device d = stored(device(u, "AA:00:00:00:00:07", 2, 2, 100));
		ActivityBuleToothHistory h = Robolectric.buildActivity(ActivityBuleToothHistory.class).setup().get();
		ListView list = h.findViewById(R.id.lv_list_bluebooth);
		assertEquals(Arrays.asList("Rope"), Host.texts(list));
		shadowOf(list).performItemClick(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the delete removes the device locally and on the server, then shows the
		// delete toast and empties the list.
		Host.waitFor(() -> Host.db().findAllByWhere(Device.class, "Device_Id = " + d.getDevice_Id()).isEmpty());
		assertEquals("[]", Host.post("GetDevice", "Device_User", u.getUser_Id() + ""));
		assertEquals(h.getString(R.string.tv_buletoothonlinedelete), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());
		// a device added on the server after the screen opened shows once Sync is tapped
		device(u, "AA:00:00:00:00:0E", 2, 2, 100);
		// Only the new 0E device is returned after Sync, so the list holds one row and the deleted
		// 07 device stays gone.
		h.text_yes.performClick();
		Host.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("Rope"), Host.texts(list));
	}

	@Test
	public void servicePacketsAndNotificationParsing() {
		Intent i = new Intent(app, BluetoothLeService.class).putExtra("address", "AA:00:00:00:00:08");
		ServiceController<BluetoothLeService> c = Robolectric.buildService(BluetoothLeService.class, i).create().bind();
		BluetoothLeService s = c.get();
		// init opens the GATT for the address given in the intent; once discovery finishes, the
		// service broadcasts type 2 to the main screen and type 1 to the Bluetooth screen, once
		// each.
		s.init();
		BluetoothGatt g = discover(s.gatt);
		assertEquals(1, sent(ActivityMain.BlueBoothflag, "2").size());
		assertEquals(1, sent(ActivityBuleTooth.BlueBoothReturnflag, "1").size());
		// Each byte becomes two uppercase hex digits, so 0x1F, 0xA0, 0 becomes 1FA000.
		assertEquals("1FA000", s.dealWithData(new byte[] {0x1F, (byte) 0xA0, 0}));
		s.writeInfo(2, 30, 180, 70, 7);
		// The packet is seven bytes: 2, 2, 30, 180 narrowed to a byte (-76), 70, then 0 and 7.
		assertArrayEquals(new byte[] {2, 2, 30, (byte) 180, 70, 0, 7}, shadowOf(g).getLatestWrittenBytes());
		// fff4 after another command is not the device information
		notify(g, 4, 0, 0, 3, 0);
		assertTrue(sent(FragmentTarget.BlueBoothReturnCountflag, "6").isEmpty());
		s.writeGetdiviceInfo();
		// Only once writeGetdiviceInfo has written the single byte 1 does an fff4 notification
		// count as device information, broadcast as type 6 with type_equipment 3.
		assertArrayEquals(new byte[] {1}, shadowOf(g).getLatestWrittenBytes());
		notify(g, 4, 0, 0, 3, 0);
		assertEquals("3", sent(FragmentTarget.BlueBoothReturnCountflag, "6").get(0).getStringExtra("type_equipment"));
		// fff2: four little-endian 16-bit readings, to the dashboard and to the match room
		notify(g, 2, 0x10, 0x27, 60, 0, 5, 0, 72, 0);
		for (String action : new String[] {FragmentTarget.BlueBoothReturnCountflag, ActivityCompteitiveRoom.BlueBoothBSflag}) {
			// 0x10, 0x27 read little-endian is 0x2710, or 10000, which proves the byte order; the
			// dashboard and the match room both get the same values as String extras.
			Intent r = sent(action, "1").get(0);
			assertEquals(Arrays.asList("10000", "60", "5", "72"), Arrays.asList(r.getStringExtra("counter"),
					r.getStringExtra("duration"), r.getStringExtra("calories"), r.getStringExtra("strength")));
		}
		shadowOf(g.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		// A dropped connection reaches the main screen as a type 7 broadcast.
		assertEquals(1, sent(ActivityMain.BlueBoothflag, "7").size());
		// a new init closes the old connection, and the service's end closes the last one
		s.init();
		assertTrue(shadowOf(g).isClosed());
		// The second init opened this gatt, so it is the one that the service's destroy has to
		// close.
		BluetoothGatt last = s.gatt;
		c.unbind().destroy();
		assertTrue(shadowOf(last).isClosed());
	}

	@Test
	public void targetPromptWhenNotConnectedAndGaugeCappedOverTarget() {
		User u = user("18617090009");
		device(u, "AA:00:00:00:00:09", 2, 2, 20);
		// The address is saved but bluetoothaddressopen is not set, so the dashboard shows the
		// connect prompt, no target text and an empty gauge.
		prefs.putInfo("bluetoothaddress", "AA:00:00:00:00:09");
		ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class).setup();
		ActivityMain a = synced(c.get(), u);
		c.pause().resume();
		View v = a.fragments.get(0).getView();
		assertEquals(a.getString(R.string.tv_buletoothsynplasediscover), text(v, R.id.tv_aboutrou));
		assertEquals("", text(v, R.id.tv_target));
		assertEquals(0f, gauge(v), 0f);
		connected("AA:00:00:00:00:09");
		reading(30, 60, 5);
		// With a count target of 20, a counter of 30 gives 150%, while the gauge stops at 100.
		assertEquals("150%", text(v, R.id.tv_finishedtarget));
		assertEquals(100f, gauge(v), 0f);
	}

	@Test
	public void failedUploadIsKeptAndSentAgainAfterTheNextTimedUpload() throws Exception {
		User u = user("18617090010");
		device(u, "AA:00:00:00:00:10", 2, 2, 100);
		connected("AA:00:00:00:00:10");
		main(u);
		// Readings of 1 and then 2 start the session.
		reading(1, 1, 1);
		reading(2, 2, 2);
		// five minutes on, the timed upload cannot reach the server
		fiveMinutesPass();
		String url = SportsGlobalInfo.httpUrl;
		// Port 0 takes a free port, and the try closes the socket at once, so httpUrl then points
		// at a port with nothing listening and the timed upload cannot connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			SportsGlobalInfo.httpUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/API/";
		}
		try {
			reading(4, 4, 4);
		} finally {
			// httpUrl is static, so it is restored even if reading throws; otherwise later tests
			// could not reach the server.
			SportsGlobalInfo.httpUrl = url;
		}
		String unsent = "His_UserId = '" + u.getUser_Id() + "' AND His_hasUpdown = 0";
		Host.waitFor(() -> !Host.db().findAllByWhere(His.class, unsent).isEmpty());
		// The kept record holds 3 hits: the counter of 4 minus the first reading of 1.
		assertEquals(3, Host.db().findAllByWhere(His.class, unsent).get(0).getHis_HitTime());
		reading(6, 6, 6);
		// Readings of 6 and then, after another five minutes, 9 trigger a second timed upload.
		fiveMinutesPass();
		reading(9, 9, 9);
		String today = "{\"TodayHitTime\":8,";
		// 8 hits is 9 - 1, the whole session, and the next wait checks that no unsent record is
		// left.
		Host.waitFor(() -> Host.post("GetHisList", "User_Id", u.getUser_Id() + "", "Equ_Type", "2", "type", "1").startsWith(today));
		Host.waitFor(() -> Host.db().findAllByWhere(His.class, unsent).isEmpty());
	}

	@Test
	public void bluetoothScreenNeedsBleAndRefusesASecondDevice() {
		ActivityBuleTooth none = Robolectric.buildActivity(ActivityBuleTooth.class).setup().get();
		// Without the BLE feature the screen finishes at once with an error toast; scan sets the
		// feature, so this case must run first.
		assertTrue(none.isFinishing());
		assertEquals(none.getString(R.string.tv_bulebooth_error), ShadowToast.getTextOfLatestToast());
		connected("AA:00:00:00:00:0A");
		ActivityBuleTooth b = scan("AA:00:00:00:00:0B");
		shadowOf((ListView) b.findViewById(R.id.lv_list_bluebooth)).performItemClick(0);
		// With another device already connected, tapping a new one only toasts: no service starts
		// and the saved address stays the connected one.
		assertEquals(b.getString(R.string.tv_cannot_changelangue), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals("AA:00:00:00:00:0A", prefs.getInfo("bluetoothaddress"));
	}

	@Test
	public void historyKeepsTheConnectedDeviceAndARejectedDelete() {
		User u = user("18617090012");
		stored(device(u, "AA:00:00:00:00:0C", 2, 2, 100));
		Device gone = stored(device(u, "AA:00:00:00:00:0D", 2, 2, 100));
		// 0D stays in the local database but is deleted on the server, so a delete from the screen
		// is refused by the server.
		Host.post("DelDevice", "Device_Id", gone.getDevice_Id() + "");
		connected("AA:00:00:00:00:0C");
		ActivityBuleToothHistory h = Robolectric.buildActivity(ActivityBuleToothHistory.class).setup().get();
		ListView list = h.findViewById(R.id.lv_list_bluebooth);
		// The connected device's row has the online label appended to its name.
		assertEquals(Arrays.asList("Rope " + h.getString(R.string.tv_buletoothonline), "Rope"), Host.texts(list));
		shadowOf(list).performItemClick(0);
		// The connected device cannot be deleted: a tap gives a toast and no dialog.
		assertEquals(h.getString(R.string.tv_buletoothonlinenotdelete), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(list).performItemClick(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Two toasts are shown, the refusal and then the server's error message as it was sent;
		// afterwards both local rows and both list rows remain.
		Host.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("设备不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(2, Host.db().findAllByWhere(Device.class, "Device_User = " + u.getUser_Id()).size());
		assertEquals(2, list.getAdapter().getCount());
	}

	// ---- set-up helpers ----

	/** A signed-in user whose full profile is on the stand-in only (the app syncs it at start). */
	private static User user(String phone) {
		User u = Host.signedIn(phone);
		// The profile is set only on the server, so the local row lacks the nickname until the app
		// syncs, which is what synced waits for.
		Host.post("ModifyUserInfo", "User_Phone", phone, "User_NickName", "Ann", "User_Sex", "0", "User_Birth",
				"1990-05-01", "User_Height", "1.75", "User_Weight", "70", "User_Address", "Hangzhou", "User_Hand", "0");
		return u;
	}

	/** A device of the user on the stand-in with a target set there. */
	private static Device device(User u, String key, int type, int targetType, int target) {
		Host.post("AddDevice", "Device_Key", key, "Device_User", u.getUser_Id() + "", "Device_Name", "Rope",
				"Device_Type", type + "", "Device_Level", "1");
		// The same number is set as the calorie, count and time target, so whichever quantity the
		// target type picks gets it; the SetTarget reply is parsed as the returned Device.
		return Device.parseDevice(Host.post("SetTarget", "Device_Key", key, "Device_User", u.getUser_Id() + "",
				"Device_TargetType", targetType + "", "Device_CalorieTarget", target + "", "Device_CountTarget",
				target + "", "Device_TimeTarget", target + ""));
	}

	/** The app's record of the device last connected, as the Bluetooth screen leaves it once connected. */
	private void connected(String key) {
		prefs.putInfo("bluetoothaddress", key);
		// Both the address and the open flag are needed; with the address alone the device counts
		// as not connected.
		prefs.putBooleanInfo("bluetoothaddressopen", true);
	}

	/** The device as the app keeps it once synced. */
	private static Device stored(Device d) {
		Host.db().save(d);
		return d;
	}

	/** The main screen, once the user and the user's devices are synced from the stand-in. */
	private static ActivityMain main(User u) {
		return synced(Robolectric.buildActivity(ActivityMain.class).setup().get(), u);
	}

	/** Waits for the start sync: the user's profile, then (u given) the user's devices. */
	private static ActivityMain synced(ActivityMain a, User u) {
		// get(0) relies on there being a single user row, since Host.signedIn deletes all users
		// before saving the new one.
		Host.waitFor(() -> "Ann".equals(Host.db().findAllByWhere(User.class, null).get(0).getUser_NickName()));
		if (u != null) {
			Host.waitFor(() -> !Host.db().findAllByWhere(Device.class, "Device_User = " + u.getUser_Id()).isEmpty());
		}
		return a;
	}

	/** The Bluetooth screen after a scan that found the device (named "Rope"). */
	private ActivityBuleTooth scan(String address) {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		ActivityBuleTooth b = Robolectric.buildActivity(ActivityBuleTooth.class).setup().get();
		b.findViewById(R.id.lr_scaning).performClick();
		BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
		shadowOf(d).setName("Rope");
		// Tapping lr_scaning starts the LE scan; the adapter shadow hands back the app's single
		// scan callback, and calling onLeScan reports the device as found with an RSSI of -60 and
		// empty advertisement data.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(d, -60, new byte[0]);
		shadowOf(Looper.getMainLooper()).idle();
		return b;
	}

	/** Connects the main screen's service to the device, as picking it from the device history does. */
	private BluetoothGatt connect(ActivityMain a, String address) {
		// A type 1 broadcast with the address makes the main screen start and bind the service to
		// that address.
		a.sendBroadcast(new Intent(ActivityMain.BlueBoothflag).putExtra("type", "1").putExtra("address", address));
		return discover(bound());
	}

	/** The main screen's service connection, once bound. */
	private static BluetoothGatt bound() {
		// Polls until both the bound service and its GATT connection exist.
		Host.waitFor(() -> ActivityMain.bluetoothservice != null && ActivityMain.bluetoothservice.gatt != null);
		return ActivityMain.bluetoothservice.gatt;
	}

	/** The connection once the device (a fff0 service with fff1..fff4) has connected and been discovered. */
	private static BluetoothGatt discover(BluetoothGatt g) {
		BluetoothGattService s = new BluetoothGattService(uuid(0), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (int i = 1; i <= 4; i++) {
			BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid(i),
					BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
					BluetoothGattCharacteristic.PERMISSION_WRITE);
			// Each characteristic carries the 2902 client configuration descriptor, so enabling
			// notifications has a descriptor to write.
			ch.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
					BluetoothGattDescriptor.PERMISSION_WRITE));
			s.addCharacteristic(ch);
		}
		shadowOf(g).addDiscoverableService(s);
		// Reporting the connection lets the app start discovery, and idle runs the queued
		// callbacks so the gatt offers the service.
		shadowOf(g.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		shadowOf(Looper.getMainLooper()).idle();
		return g;
	}

	/** The device notifies a new value of characteristic fffN. */
	private static void notify(BluetoothGatt g, int n, int... bytes) {
		BluetoothGattCharacteristic ch = g.getService(uuid(0)).getCharacteristic(uuid(n));
		byte[] v = new byte[bytes.length];
		for (int i = 0; i < v.length; i++) {
			// Values above 127 are narrowed, so 180 becomes -76.
			v[i] = (byte) bytes[i];
		}
		ch.setValue(v);
		shadowOf(g).getGattCallback().onCharacteristicChanged(g, ch);
		// The callback is called directly, and idleFor then runs the app's posted updates and a
		// second of timers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static UUID uuid(int n) {
		return UUID.fromString(String.format(FFF, n));
	}

	/** The last upload (or session start) is more than five minutes ago. */
	private void fiveMinutesPass() {
		// Moving lastupdateTime six minutes back (360000 ms) puts the next reading past the
		// five-minute interval.
		prefs.putLongInfo("lastupdateTime", System.currentTimeMillis() - 6 * 60 * 1000);
	}

	/** A reading as the Bluetooth service reports it to the main screen. */
	private void reading(int counter, int duration, int calories) {
		// Mirrors the service's fff2 broadcast: every value is a String extra, and strength is
		// fixed at 0.
		app.sendBroadcast(new Intent(FragmentTarget.BlueBoothReturnCountflag).putExtra("type", "1")
				.putExtra("counter", counter + "").putExtra("duration", duration + "")
				.putExtra("calories", calories + "").putExtra("strength", "0"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The broadcasts sent so far with the action and type. */
	private List<Intent> sent(String action, String type) {
		List<Intent> l = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// Both action and type must match; an intent without a type extra gives null and is
			// skipped.
			if (action.equals(i.getAction()) && type.equals(i.getStringExtra("type"))) {
				l.add(i);
			}
		}
		return l;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The value the target gauge shows. */
	private static float gauge(View v) {
		// shown is a private field of the gauge view, read by reflection, so the value checked is
		// the one drawn, after capping.
		return ReflectionHelpers.getField(v.findViewById(R.id.velocimeter), "shown");
	}

	private static void assertShown(ActivityMain a, int index) {
		for (int i = 0; i < 3; i++) {
			// Exactly the fragment at index must be visible, and the other two hidden.
			assertEquals(i == index, a.fragments.get(i).isVisible());
		}
	}
}
