/*
 * Checks the settings screen, the notices list and the image notice dialog under Robolectric, with
 * Host.server() running before each test. The values the screens should show are fetched from the
 * server with the same GetSys and GetNotice calls the app makes. They are compared with the views
 * once Host.waitFor sees the asynchronous answers. The language test builds a second settings
 * screen to see the stored choice take effect.
 */
package com.pelrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrorex.activity.ActivityLogin;
import com.pelrorex.activity.ActivityMain;
import com.pelrorex.activity.ActivityNotice;
import com.pelrorex.activity.ActivitySetting;
import com.pelrorex.activity.ActivityWeb;
import com.pelrorex.entity.Notice;
import com.pelrorex.entity.SportsGlobalInfo;
import com.pelrorex.entity.Sys;
import com.pelrorex.entity.User;
import com.pelrorex.fragment.NoticeDialogFragment;
import com.pelrorex.ldoublem.myframework.R;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings (language, update check), the notices list and the image notice dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Before
	public void setUp() {
		Host.server();
	}

	@Test
	public void languageSwitch() {
		ActivitySetting a = Robolectric.buildActivity(ActivitySetting.class).setup().get();
		// The default language shows the English title. Item 0 of the language dialog stores "zh",
		// finishes the screen and starts ActivityMain.
		assertEquals("Settings", a.textTitle.getText().toString());
		a.findViewById(R.id.rl_language).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(a.isFinishing());
		assertEquals(ActivityMain.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// A freshly built settings screen reads the stored language, so its title is the Chinese
		// one.
		ActivitySetting again = Robolectric.buildActivity(ActivitySetting.class).setup().get();
		assertEquals("zh", again.mSharedPreferencesUtil.getInfo("language", ""));
		assertEquals("设置", again.textTitle.getText().toString());
	}

	@Test
	public void updateCheckShowsNewerVersion() {
		ActivitySetting a = Robolectric.buildActivity(ActivitySetting.class).setup().get();
		assertEquals("V1.0", ((TextView) a.findViewById(R.id.tv_vision)).getText().toString());
		// The expected version data is read from the server directly, with an empty app key, for
		// comparison with the dialog.
		Sys sys = Sys.parseSys(Host.post("GetSys", "APPKey", ""));
		// The row does nothing until the app's own GetSys has answered.
		Host.waitFor(() -> {
			// The tap sits inside the condition, so it is repeated on each poll until a dialog
			// appears.
			a.findViewById(R.id.rl_update).performClick();
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// The update dialog's message is the Android release note from GetSys.
		assertEquals(sys.getSys_AndroidReleaseNote(), shadowOf(d).getMessage().toString());
		// Share, once GetSys has answered, offers the download address through the chooser
		a.findViewById(R.id.rl_share).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(sys.getSys_AndroidUrl()));
		// the package is downloaded into the app's own files and handed over by the FileProvider
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the update downloads the package and then starts an install Intent. A
		// one-element array captures that Intent from inside the wait condition.
		Intent[] install = new Intent[1];
		Host.waitFor(() -> (install[0] = shadowOf(a).getNextStartedActivity()) != null);
		// The installer receives a content URI rather than a file path. The file name comes from
		// the version, for example lanwei/apk/lanwei2.apk for version 2.
		assertEquals("content", install[0].getData().getScheme());
		assertTrue(new File(a.getFilesDir(), "lanwei/apk/lanwei" + sys.getSys_AndroidVersion() + ".apk").exists());
		// the version info has a table of its own beside the user's
		a.mFinalDb.save(new User());
		a.mFinalDb.save(sys);
		assertEquals(sys.getSys_AndroidVersion(), a.mFinalDb.findAllByWhere(Sys.class, null).get(0).getSys_AndroidVersion());
	}

	@Test
	public void noticeListOpensNoticePage() {
		ActivityNotice a = Robolectric.buildActivity(ActivityNotice.class).setup().get();
		List<Notice> notices = Notice.parse(Host.post("GetNotice", "APPKey", ""));
		ListView lv = (ListView) a.findViewById(R.id.lv_notice);
		// Waits both for the adapter to hold every notice and for rows to be laid out, because the
		// click below needs child view 1.
		Host.waitFor(() -> lv.getAdapter().getCount() == notices.size() && lv.getChildCount() > 0);
		assertTrue(Host.texts(lv).contains(notices.get(0).getNotice_Title()));
		// Clicking position 1 opens ActivityWeb with the second notice passed as the "notice"
		// extra.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityWeb.class.getName(), i.getComponent().getClassName());
		assertEquals(notices.get(1).getNotice_Id(), ((Notice) i.getSerializableExtra("notice")).getNotice_Id());
	}

	@Test
	public void imageNoticeDialogCallsBackWithItsLink() {
		// The login screen is the host whose fragment manager shows the dialog.
		ActivityLogin host = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		String link = SportsGlobalInfo.httpWeb + "1";
		String[] got = new String[1];
		// The fragment takes the image address, the link and a callback, and the callback here
		// records the link it is given.
		NoticeDialogFragment f = NoticeDialogFragment.getNoticeDialogFragment(
				SportsGlobalInfo.httpUrlFile + "/notice.png", link, url -> got[0] = url);
		f.show(host.getSupportFragmentManager(), "notice");
		// Running the pending transaction at once makes getView() non-null for the clicks below.
		host.getSupportFragmentManager().executePendingTransactions();
		f.getView().findViewById(R.id.iv_bg).performClick();
		// Tapping the image hands the link to the callback.
		assertEquals(link, got[0]);
		// A tap beside the image closes the dialog once the exit animation ends.
		f.getView().performClick();
		Host.waitFor(() -> !f.isAdded());
	}
}
