package com.pelrorex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.ldoublem.myframework.util.SharedPreferencesUtil;
import com.pelrorex.entity.Device;
import com.pelrorex.entity.User;

import org.robolectric.RuntimeEnvironment;

/** Set-up and screen reading shared by FeaturesTest, MatchTest and FrameworkTest. */
final class FeatHost {
	private FeatHost() {
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Registers the phone, fills the whole profile on the stand-in and stores the user as signed in. */
	static User user(String phone, String nick, String address) {
		Host.signedIn(phone);
		User u = User.parseUser(Host.post("ModifyUserInfo", "User_Phone", phone, "User_NickName", nick, "User_Sex", "0",
				"User_Birth", "1990-01-01", "User_Height", "175", "User_Weight", "60", "User_Address", address, "User_Hand", "0"));
		Host.db().deleteAll(User.class);
		Host.db().save(u);
		return u;
	}

	/** Adds the user's device on the stand-in, stores it and marks its address as connected. */
	static Device device(User u, String key, int type) {
		Device d = null;
		for (Device e : Device.parse(Host.post("AddDevice", "Device_Key", key, "Device_User", u.getUser_Id() + "",
				"Device_Name", "dev", "Device_Type", type + "", "Device_Level", "1"))) {
			d = key.equals(e.getDevice_Key()) ? e : d;
		}
		Host.db().save(d);
		prefs().putInfo("bluetoothaddress", key);
		prefs().putBooleanInfo("bluetoothaddressopen", true);
		return d;
	}

	static SharedPreferencesUtil prefs() {
		return new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
	}

	/** Posts one session of the user's sport (today) to the stand-in. */
	static void his(User u, int equType, int hits, int calories, String matchId) {
		Host.post("AddHis", "His_StartDate", now(), "His_EndDate", now(), "His_EquType", equType + "", "His_HitTime",
				hits + "", "His_Calorie", calories + "", "His_Time", "1", "His_UserId", u.getUser_Id() + "", "His_EquId", "0",
				"His_PhoneId", "", "His_MatchId", matchId);
	}

	/** The shown texts of row i of a list, as its adapter draws it. */
	static List<String> row(ListView lv, int i) {
		return Host.texts(lv.getAdapter().getView(i, null, lv));
	}

	/** Index of the first row whose texts include text, or -1. */
	static int find(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (row(lv, i).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Runs the main looper for 2 s of real time, so that a request made by mistake would land. */
	static void settle() {
		long end = System.currentTimeMillis() + 2000;
		Host.waitFor(() -> System.currentTimeMillis() > end);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The date-time picker shown last in a. */
	static AlertDialog picker(FragmentActivity a) {
		idle();
		return (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("SlideDateTimePicker")).getDialog();
	}

	static DatePicker datePicker(AlertDialog d) {
		return (DatePicker) ((ViewGroup) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).getChildAt(0);
	}

	/** Sets the date-time picker shown last in a (month from 1) and taps OK. */
	static void pick(FragmentActivity a, int y, int month, int day, int h, int min) {
		AlertDialog d = picker(a);
		datePicker(d).updateDate(y, month - 1, day);
		View t = ((ViewGroup) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).getChildAt(1);
		((TimePicker) t).setHour(h);
		((TimePicker) t).setMinute(min);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}
}
