/*
 * Runs the account screens under Robolectric against the server that Host provides, clicking
 * through them and checking both the intents they start and what the server then accepts. Each
 * test uses its own phone number, and setUp clears ActivityLogin.mUser so a signed-in user cannot
 * carry over from one test to the next. The helpers chain the screens: codeChecked goes from
 * sign-in to a checked SMS code and returns the intent for ActivityUpdatePwd, setPassword
 * completes that screen, and started and toasted wait for the asynchronous replies. Server state
 * is checked by posting to Host directly; for example, a Login with the new password must parse to
 * the same phone.
 */
package com.pelrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.ldoublem.myframework.applicaciotn.FrameworkApplication;
import com.ldoublem.myframework.util.HttpUtil;
import com.pelrorex.activity.ActivityLogin;
import com.pelrorex.activity.ActivityMain;
import com.pelrorex.activity.ActivityRegister;
import com.pelrorex.activity.ActivityUpdatePwd;
import com.pelrorex.entity.SportsGlobalInfo;
import com.pelrorex.entity.User;
import com.pelrorex.entity.base.Msg;
import com.pelrorex.ldoublem.myframework.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in, registration, forgotten and changed password, their form rules and server errors. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Before
	public void setUp() {
		// Called before every test; codeChecked later reads the sent SMS code back through the
		// same call.
		Host.server();
		// mUser is static, so it would otherwise keep the user from an earlier test.
		ActivityLogin.mUser = null;
	}

	@Test
	public void signIn() {
		String phone = "18617010001";
		// The account is created on the server directly, so only the sign-in screen itself is
		// under test.
		Host.post("RegUser", "User_Phone", phone, "User_Pass", "pw1");
		ActivityLogin a = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		type(a, R.id.et_phone, phone);
		type(a, R.id.et_pwd, "pw1");
		a.findViewById(R.id.btn_login).performClick();
		assertEquals(ActivityMain.class.getName(), started(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
		// A successful sign-in leaves exactly one User in the local database, and it carries this
		// phone.
		List<User> users = Host.db().findAllByWhere(User.class, null);
		assertEquals(1, users.size());
		assertEquals(phone, users.get(0).getUser_Phone());
	}

	@Test
	public void registerWithSmsCode() {
		String phone = "18617010002";
		Intent i = codeChecked(true, phone);
		assertEquals(phone, i.getStringExtra("phone"));
		assertTrue(i.getBooleanExtra("Register", false));
		setPassword(i, "pw2");
		// ActivityUpdatePwd closes the register screen through its static mContext once the
		// password is set.
		assertTrue(ActivityRegister.mContext.isFinishing());
		assertEquals(phone, ActivityLogin.mUser.getUser_Phone());
		// A fresh sign-in screen shows the phone of the account just created.
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		assertEquals(phone, ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
		assertEquals(phone, User.parseUser(Host.post("Login", "User_Phone", phone, "User_Pass", "pw2")).getUser_Phone());
	}

	@Test
	public void forgottenPassword() {
		String phone = "18617010003";
		// The account must already exist with the old password before the reset flow starts.
		Host.post("RegUser", "User_Phone", phone, "User_Pass", "old");
		Intent i = codeChecked(false, phone);
		assertFalse(i.getBooleanExtra("Register", true));
		setPassword(i, "new3");
		assertEquals(phone, ActivityLogin.mUser.getUser_Phone());
		assertEquals(phone, User.parseUser(Host.post("Login", "User_Phone", phone, "User_Pass", "new3")).getUser_Phone());
	}

	@Test
	public void changePassword() {
		String phone = "18617010004";
		// The old password typed below is "secret", which the signed-in account must accept.
		Host.signedIn(phone);
		// The "updatepwd" extra switches the screen to changing a password: the old-password row
		// is shown and the title changes.
		ActivityUpdatePwd a = Robolectric.buildActivity(ActivityUpdatePwd.class,
				new Intent().putExtra("updatepwd", true)).setup().get();
		assertTrue(a.findViewById(R.id.ly_et_old).isShown());
		assertEquals(a.getString(R.string.tv_update_pwd), a.textTitle.getText().toString());
		type(a, R.id.et_old_pwd, "secret");
		type(a, R.id.et_pwd, "new4");
		type(a, R.id.et_pwd2, "new4");
		a.text_yes.performClick();
		// After a change, the app returns to sign-in, empties the local User table and keeps the
		// phone in mUser.
		assertEquals(ActivityLogin.class.getName(), started(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals(phone, ActivityLogin.mUser.getUser_Phone());
		assertTrue(Host.db().findAllByWhere(User.class, null).isEmpty());
		assertEquals(phone, User.parseUser(Host.post("Login", "User_Phone", phone, "User_Pass", "new4")).getUser_Phone());
	}

	/** A form with an empty field sends nothing (every request shows a progress dialog); a mismatch is told. */
	@Test
	public void emptyFieldsSendNothingAndMismatchIsShown() {
		String phone = "18617010005";
		// Four forms follow, each missing one field: sign-in without a password, a code request
		// with no phone and a check without a code, a new password whose repeat is only spaces,
		// and a change without the old password.
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		type(login, R.id.et_phone, phone);
		login.findViewById(R.id.btn_login).performClick();
		ActivityRegister reg = Robolectric.buildActivity(ActivityRegister.class).setup().get();
		reg.findViewById(R.id.btn_getcode).performClick();
		type(reg, R.id.et_phone, phone);
		reg.text_yes.performClick();
		ActivityUpdatePwd set = Robolectric.buildActivity(ActivityUpdatePwd.class,
				new Intent().putExtra("phone", phone)).setup().get();
		type(set, R.id.et_pwd, "abc");
		type(set, R.id.et_pwd2, "  ");
		set.text_yes.performClick();
		Host.signedIn(phone);
		ActivityUpdatePwd change = Robolectric.buildActivity(ActivityUpdatePwd.class,
				new Intent().putExtra("updatepwd", true)).setup().get();
		type(change, R.id.et_pwd, "abc");
		type(change, R.id.et_pwd2, "abc");
		change.text_yes.performClick();
		// No dialog at all means that none of the forms above sent a request.
		assertNull(ShadowDialog.getLatestDialog());

		// With every field filled but the repeat differing ("abc" against "abd"), both password
		// screens toast the mismatch, keep the first entry, clear the repeat and still send
		// nothing.
		for (ActivityUpdatePwd a : new ActivityUpdatePwd[] { set, change }) {
			type(a, R.id.et_old_pwd, "secret");
			type(a, R.id.et_pwd2, "abd");
			a.text_yes.performClick();
			assertEquals("第二次密码输入不一致，请重输", ShadowToast.getTextOfLatestToast());
			assertEquals("abc", ((EditText) a.findViewById(R.id.et_pwd)).getText().toString());
			assertEquals("", ((EditText) a.findViewById(R.id.et_pwd2)).getText().toString());
			// Reset so the next pass reads only its own toast.
			ShadowToast.reset();
		}
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void serverErrorsAreToasted() {
		String phone = "18617010006";
		// Each of the three forms below fails on the server: a wrong password, an unsent code and
		// a registration of a phone that already exists. Each must toast the title of the server's
		// reply and stay open.
		Host.post("RegUser", "User_Phone", phone, "User_Pass", "right");
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_pwd, "wrong");
		login.findViewById(R.id.btn_login).performClick();
		toasted(Host.post("Login", "User_Phone", phone, "User_Pass", "wrong"));
		assertFalse(login.isFinishing());

		ActivityRegister reg = Robolectric.buildActivity(ActivityRegister.class).setup().get();
		type(reg, R.id.et_phone, phone);
		type(reg, R.id.et_code, "no code");
		reg.text_yes.performClick();
		toasted(Host.post("CheckMessage", "User_Phone", phone, "User_Code", "no code"));

		ActivityUpdatePwd set = Robolectric.buildActivity(ActivityUpdatePwd.class,
				new Intent().putExtra("phone", phone).putExtra("Register", true)).setup().get();
		type(set, R.id.et_pwd, "pw6");
		type(set, R.id.et_pwd2, "pw6");
		set.text_yes.performClick();
		toasted(Host.post("RegUser", "User_Phone", phone, "User_Pass", "pw6"));
		assertFalse(set.isFinishing());
		// The failed sign-in started no other screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** HttpUtil passes MsgType 1 for a reply without it, and the reply's own MsgType otherwise. */
	@Test
	public void replyWithoutMsgTypeCountsAsType1() {
		final Map<String, Msg> got = new HashMap<>();
		for (final String name : new String[] { "GetSys", "Login" }) {
			// HttpUtil is called directly, without a screen; neither request carries any
			// parameters.
			new HttpUtil().getInfo(SportsGlobalInfo.httpUrl + name + ".ashx", new HashMap<String, String>(), "",
					FrameworkApplication.getContextObject(), new HttpUtil.OnGetInfo() {
						@Override
						public void OnSucceed(String s, Msg m) {
							got.put(name, m);
						}

						@Override
						public void OnFailured(VolleyError error) {
						}
					}, false);
		}
		// Waits until both replies have arrived, because the callbacks come back asynchronously.
		Host.waitFor(() -> got.size() == 2);
		assertEquals(1, got.get("GetSys").getMsgType());
		assertEquals(0, got.get("Login").getMsgType());
	}

	/** From sign-in (its "register" or "forgotten" link) to a checked SMS code; returns the intent opening ActivityUpdatePwd. */
	private static Intent codeChecked(boolean register, String phone) {
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		(register ? login.text_yes : login.findViewById(R.id.tv_forget)).performClick();
		Intent i = started(login);
		assertEquals(ActivityRegister.class.getName(), i.getComponent().getClassName());
		ActivityRegister a = Robolectric.buildActivity(ActivityRegister.class, i).setup().get();
		assertEquals(a.getString(register ? R.string.acc_register : R.string.acc_forget_pwd), a.textTitle.getText().toString());
		type(a, R.id.et_phone, phone);
		a.findViewById(R.id.btn_getcode).performClick();
		// The code is read only after the "code sent" toast, because the server holds it only once
		// it has answered the request.
		Host.waitFor(() -> a.getString(R.string.acc_code_sent).equals(ShadowToast.getTextOfLatestToast()));
		type(a, R.id.et_code, Host.server().lastCode(phone));
		a.text_yes.performClick();
		i = started(a);
		assertEquals(ActivityUpdatePwd.class.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Opens ActivityUpdatePwd with the intent, sets the password twice and waits for it to close. */
	private static void setPassword(Intent i, String pwd) {
		ActivityUpdatePwd a = Robolectric.buildActivity(ActivityUpdatePwd.class, i).setup().get();
		type(a, R.id.et_pwd, pwd);
		type(a, R.id.et_pwd2, pwd);
		a.text_yes.performClick();
		Host.waitFor(a::isFinishing);
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static Intent started(Activity a) {
		// A one-element array lets the lambda hand back the intent it found, since a lambda may
		// only capture effectively final locals.
		Intent[] i = new Intent[1];
		Host.waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	/** Waits for the app's toast of the server's message in this reply. */
	private static void toasted(String reply) {
		// The expected text is the title of the given reply, so callers post the same request that
		// the app made.
		String title = Msg.parseMsg(reply).getMsgTitle();
		Host.waitFor(() -> title.equals(ShadowToast.getTextOfLatestToast()));
	}
}
