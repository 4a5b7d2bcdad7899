/*
 * Drives the competition screens under Robolectric: the match list and joining a match, the room
 * that counts a play and ranks it, and the form that creates a match or shows its rules. Matches
 * are created directly through the server's AddMatch call by match(). Each screen is then built
 * from an Intent that carries its extras. Asynchronous answers are awaited with Host.waitFor, and
 * the results are checked against what GetMatchList and GetMatchRank return. Users, devices, row
 * lookups and dialog pickers come from the FeatHost static helpers.
 */
package com.pelrorex;

import static com.pelrorex.FeatHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrorex.activity.ActivityAddMatch;
import com.pelrorex.activity.ActivityCompteitive;
import com.pelrorex.activity.ActivityCompteitiveRoom;
import com.pelrorex.entity.Match;
import com.pelrorex.entity.PaiMing;
import com.pelrorex.entity.User;
import com.pelrorex.ldoublem.myframework.R;
import com.ldoublem.myframework.util.StringUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Competitions: the list and joining, creating one, and the room that plays one. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {
	@Before
	public void setUp() {
		// Runs before every test and ahead of any screen being built, because each test's helpers
		// post to the server straight away.
		Host.server();
		// the phone's identity, sent with each upload
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("860000000000009");
	}

	/**
	 * Creates a match with the user as both its creator and its one player, password "pw", a play
	 * time of 30 and a start in 2020, and parses the reply. An end in 2099 keeps the match open,
	 * while an end of 2020-01-02 makes it a past match that only the history list shows. plays
	 * becomes the maximum play count, which roomRules sets to 1 to reach the limit.
	 */
	private static Match match(User u, String name, int plays, String end) {
		return Match.parseMatch(Host.post("AddMatch", "Match_Name", name, "Match_Pass", "pw", "Match_CreaterId",
				u.getUser_Id() + "", "Match_CreaterName", u.getUser_NickName(), "Match_PlayerId", u.getUser_Id() + "",
				"Match_PlayerName", u.getUser_NickName(), "Match_MaxPlayCount", plays + "", "Match_PlayTime", "30",
				"Match_StartTime", "2020-01-01 00:00", "Match_EndTime", end));
	}

	/**
	 * Builds the list screen through create, start and resume. The history extra chooses between
	 * open and finished matches, as joinErrorsAndMembersAndHistory checks.
	 */
	private static ActivityCompteitive list(boolean history) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ActivityCompteitive.class).putExtra("history", history);
		return Robolectric.buildActivity(ActivityCompteitive.class, it).setup().get();
	}

	/** Taps the match's row and, when asked for the password, answers pwd. */
	private static void tapMatch(ListView lv, String name, String pwd) {
		// The name must already be listed, so every caller first waits for find() to see it.
		shadowOf(lv).performItemClick(find(lv, name));
		// The row click is expected to open a password dialog. Its et_name field takes the
		// password, the positive button submits it, and idle() then lets the resulting work run.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView().findViewById(R.id.et_name)).setText(pwd);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Waits until the activity starts another one and returns that Intent. The one-element array
	 * lets the lambda store what it found while also serving as the wait condition.
	 * getNextStartedActivity consumes the Intent, so it is read only once.
	 */
	private static Intent started(android.app.Activity a) {
		Intent[] it = new Intent[1];
		Host.waitFor(() -> (it[0] = shadowOf(a).getNextStartedActivity()) != null);
		return it[0];
	}

	@Test
	public void competitionsListAndJoinWithPassword() {
		User owner = user("17709010020", "Owner7", "X");
		match(owner, "feat-join", 3, "2099-01-01 00:00");
		User u = user("17709010021", "Joiner7", "X");
		ActivityCompteitive c = list(false);
		ListView lv = c.findViewById(R.id.list_search);
		Host.waitFor(() -> find(lv, "feat-join") >= 0);
		// Before anyone joins, the creator is the only player, so the row shows a count of 1.
		assertTrue(row(lv, find(lv, "feat-join")).contains("1"));
		tapMatch(lv, "feat-join", "pw");
		Intent it = started(c);
		assertEquals(ActivityCompteitiveRoom.class.getName(), it.getComponent().getClassName());
		Match m = (Match) it.getSerializableExtra("match");
		// Joining appends the joiner's id after the creator's, comma-separated, for example
		// "12,13".
		assertEquals(owner.getUser_Id() + "," + u.getUser_Id(), m.getMatch_PlayerId());
		// the row now counts two players, as the server does
		assertTrue(row(lv, find(lv, "feat-join")).contains("2"));
		// The server's own list must carry the same player ids as the Intent, which shows that the
		// join was stored and not only displayed.
		for (Match e : Match.parse(Host.post("GetMatchList", "datatype", "1"))) {
			if (e.getMatch_Id() == m.getMatch_Id()) {
				assertEquals(m.getMatch_PlayerId(), e.getMatch_PlayerId());
			}
		}
	}

	@Test
	public void joinErrorsAndMembersAndHistory() {
		User owner = user("17709010022", "Owner8", "X");
		match(owner, "feat-closed", 3, "2099-01-01 00:00");
		User u = user("17709010023", "Member8", "X");
		Match mine = match(u, "feat-mine", 3, "2099-01-01 00:00");
		Match past = match(u, "feat-past", 3, "2020-01-02 00:00");
		ActivityCompteitive c = list(false);
		ListView lv = c.findViewById(R.id.list_search);
		Host.waitFor(() -> find(lv, "feat-closed") >= 0);
		// feat-past ended in 2020, so the open-match list leaves it out.
		assertEquals(-1, find(lv, "feat-past"));
		// a wrong password shows the server's error; a blank one sends nothing
		tapMatch(lv, "feat-closed", "nope");
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("比赛密码错误", ShadowToast.getTextOfLatestToast());
		// A single space counts as blank, so no request goes out. settle() lets pending work
		// finish before the check that no room was opened.
		tapMatch(lv, "feat-closed", " ");
		settle();
		assertNull(shadowOf(c).getNextStartedActivity());
		// a member goes straight in
		shadowOf(lv).performItemClick(find(lv, "feat-mine"));
		// u is feat-mine's player, so its row opens the room directly with no password dialog, and
		// the Intent carries that match.
		assertEquals(mine.getMatch_Id(), ((Match) shadowOf(c).getNextStartedActivity().getSerializableExtra("match")).getMatch_Id());
		// the search keeps the rows whose name has the text
		EditText search = c.findViewById(R.id.et_search);
		search.setText("mine");
		// The filter runs on the IME search action. Only rows whose names contain "mine" stay, and
		// here that leaves one.
		search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		assertEquals(1, lv.getAdapter().getCount());
		// past matches: no add button, only finished ones, opened as history
		ActivityCompteitive h = list(true);
		ListView hl = h.findViewById(R.id.list_search);
		Host.waitFor(() -> find(hl, "feat-past") >= 0);
		// In history mode the title changes and the add button text_yes is hidden. feat-mine,
		// which stays open until 2099, is not listed.
		assertEquals(str(R.string.tv_history_match), h.textTitle.getText().toString());
		assertFalse(h.text_yes.isShown());
		assertEquals(-1, find(hl, "feat-mine"));
		shadowOf(hl).performItemClick(find(hl, "feat-past"));
		Match m = (Match) shadowOf(h).getNextStartedActivity().getSerializableExtra("match");
		assertEquals(past.getMatch_Id(), m.getMatch_Id());
		// A match opened from the history list is flagged as history in the Intent.
		assertTrue(m.isHistory());
	}

	/**
	 * Opens the room for a match passed as the "match" extra, the same extra the list screen puts
	 * on the Intent when joining.
	 */
	private static ActivityCompteitiveRoom room(Match m) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ActivityCompteitiveRoom.class).putExtra("match", m);
		return Robolectric.buildActivity(ActivityCompteitiveRoom.class, it).setup().get();
	}

	/**
	 * Simulates a device reading by broadcasting the room's action with type "1" and the counter
	 * and calories as strings. idle() delivers it to the room before the next step.
	 */
	private static void reading(int counter, int calories) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ActivityCompteitiveRoom.BlueBoothBSflag)
				.putExtra("type", "1").putExtra("counter", counter + "").putExtra("calories", calories + ""));
		idle();
	}

	@Test
	public void roomPlaysAndRanks() {
		User u = user("17709010024", "Player9", "X");
		// The user gets a device before the room opens. roomRules shows that start is refused once
		// the bluetoothaddressopen preference is false.
		device(u, "00:11:22:33:44:24", 2);
		Match m = match(u, "feat-room", 3, "2099-01-01 00:00");
		ActivityCompteitiveRoom r = room(m);
		ListView lv = r.findViewById(R.id.list_user);
		// The room fills its player list asynchronously, and feat-room has just one player.
		Host.waitFor(() -> lv.getAdapter().getCount() == 1);
		r.findViewById(R.id.tv_start).performClick();
		// a second tap while the match runs keeps its one countdown: a second takes one off
		r.findViewById(R.id.tv_start).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// With a play time of 30, one idle second of the main looper leaves "29''". Two countdowns
		// running at once would have taken off more.
		assertEquals("29''", ((TextView) r.findViewById(R.id.tv_one_time)).getText().toString());
		reading(10, 1);
		reading(25, 3);
		// After readings of 10 and then 25, ending the play is expected to show 16 beside the
		// player's name, together with 32.0.
		r.findViewById(R.id.tv_end).performClick();
		Host.waitFor(() -> row(lv, 0).contains("16"));
		assertTrue(row(lv, 0).contains("Player9"));
		assertTrue(row(lv, 0).contains("32.0"));
		// The rank is read back from the server to show that the result was uploaded: one play,
		// with 16 as its value.
		PaiMing pm = PaiMing.parsePaiMing(Host.post("GetMatchRank", "Match_Id", m.getMatch_Id() + "", "User_Id",
				u.getUser_Id() + ""));
		assertEquals(1, pm.getList().get(0).getPlayCount());
		assertEquals(16f, Float.parseFloat(pm.getList().get(0).getRankValue()), 0);
	}

	@Test
	public void roomRules() {
		User u = user("17709010025", "Player10", "X");
		device(u, "00:11:22:33:44:25", 2);
		Match m = match(u, "feat-room2", 1, "2099-01-01 00:00");
		ActivityCompteitiveRoom r = room(m);
		ListView lv = r.findViewById(R.id.list_user);
		Host.waitFor(() -> lv.getAdapter().getCount() == 1);
		// Ending before any start only shows the not-started toast.
		r.findViewById(R.id.tv_end).performClick();
		assertEquals(str(R.string.tv_no_start), ShadowToast.getTextOfLatestToast());
		// readings before the start do not count; a single reading is the score
		reading(99, 9);
		r.findViewById(R.id.tv_start).performClick();
		// text_no during a running play is refused with a toast, and the room stays open.
		r.text_no.performClick();
		assertEquals(str(R.string.tv_starting), ShadowToast.getTextOfLatestToast());
		assertFalse(r.isFinishing());
		reading(5, 2);
		r.findViewById(R.id.tv_end).performClick();
		// Only the reading of 5 taken after the start counts, so the earlier 99 leaves no trace in
		// the row.
		Host.waitFor(() -> row(lv, 0).contains("5"));
		// one play allowed
		r.findViewById(R.id.tv_start).performClick();
		// The match allows at most 1 play, so a second start is refused.
		assertEquals(str(R.string.tv_number_has_limit), ShadowToast.getTextOfLatestToast());
		// no device connected
		prefs().putBooleanInfo("bluetoothaddressopen", false);
		// With the bluetoothaddressopen preference false, start asks for a device instead of
		// running.
		r.findViewById(R.id.tv_start).performClick();
		assertEquals(str(R.string.tv_buletoothsynplasediscover), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Taps the list's add button and builds the form from the Intent that tap started, so the form
	 * gets exactly the extras the list passed.
	 */
	private static ActivityAddMatch addMatch(ActivityCompteitive c) {
		c.text_yes.performClick();
		return Robolectric.buildActivity(ActivityAddMatch.class, shadowOf(c).getNextStartedActivity()).setup().get();
	}

	@Test
	public void createCompetition() {
		user("17709010026", "Creator", "X");
		ActivityCompteitive c = list(false);
		ActivityAddMatch a = addMatch(c);
		((EditText) a.findViewById(R.id.et_name)).setText("feat-new");
		((EditText) a.findViewById(R.id.et_sishu)).setText("3");
		((EditText) a.findViewById(R.id.et_time)).setText("60");
		((EditText) a.findViewById(R.id.et_psd)).setText("pw9");
		a.findViewById(R.id.tv_start).performClick();
		// pick fills the picker that the tap opened. Month 1 is stored as "01", as the assertions
		// below show.
		pick(a, 2030, 1, 1, 8, 0);
		a.findViewById(R.id.tv_end).performClick();
		pick(a, 2030, 2, 1, 20, 0);
		a.text_yes.performClick();
		// Submitting posts the match and finishes the form once the server answers, which waitFor
		// polls for.
		Host.waitFor(a::isFinishing);
		Match s = null;
		// Keeps the last match named feat-new from the server's list. Every field the form sent,
		// including the creator's nickname, is then checked against it.
		for (Match e : Match.parse(Host.post("GetMatchList", "datatype", "1"))) {
			s = "feat-new".equals(e.getMatch_Name()) ? e : s;
		}
		assertEquals("2030-01-01 08:00", s.getMatch_StartTime());
		assertEquals("2030-02-01 20:00", s.getMatch_EndTime());
		assertEquals(3, s.getMatch_MaxPlayCount());
		assertEquals(60, s.getMatch_PlayTime());
		assertEquals("Creator", s.getMatch_CreaterName());
		// the list it was opened from reloads
		ListView lv = c.findViewById(R.id.list_search);
		// Coming back from the form makes the list reload, so the new match appears without
		// rebuilding c.
		Host.waitFor(() -> find(lv, "feat-new") >= 0);
	}

	@Test
	public void createCompetitionFieldsAndDates() {
		User u = user("17709010027", "Creator2", "X");
		ActivityAddMatch a = addMatch(list(false));
		((EditText) a.findViewById(R.id.et_name)).setText("feat-half");
		a.findViewById(R.id.tv_start).performClick();
		pick(a, 2030, 3, 10, 9, 30);
		// the end cannot be before the start, nor the start after the end
		a.findViewById(R.id.tv_end).performClick();
		// The end picker's earliest date is the chosen start, 2030-03-10 09:30 in milliseconds.
		// The negative button closes the picker without choosing.
		AlertDialog d = picker(a);
		assertEquals(StringUtil.getDay5ByString("2030-03-10 09:30").getTime(), datePicker(d).getMinDate());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		a.findViewById(R.id.tv_end).performClick();
		pick(a, 2030, 4, 1, 18, 0);
		a.findViewById(R.id.tv_start).performClick();
		d = picker(a);
		// Likewise, the start picker can go no later than the chosen end.
		assertEquals(StringUtil.getDay5ByString("2030-04-01 18:00").getTime(), datePicker(d).getMaxDate());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// every field is needed: nothing is sent
		a.text_yes.performClick();
		// settle() lets any pending work run, so a request, had one gone out, would show up in the
		// server's list.
		settle();
		assertFalse(a.isFinishing());
		assertFalse(Host.post("GetMatchList", "datatype", "1").contains("feat-half"));
		// opened with a match, it shows that match's rules, read-only
		Match m = match(u, "feat-rules", 4, "2099-01-01 00:00");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ActivityAddMatch.class).putExtra("match", m);
		ActivityAddMatch rules = Robolectric.buildActivity(ActivityAddMatch.class, it).setup().get();
		// Rules mode retitles the screen, hides the submit button and disables the end field. The
		// count field shows the maximum play count, 4, after a colon.
		assertEquals(str(R.string.tv_rules_of_the_room), rules.textTitle.getText().toString());
		assertFalse(rules.text_yes.isShown());
		TextView end = rules.findViewById(R.id.tv_end);
		assertEquals("2099-01-01 00:00", end.getText().toString());
		assertFalse(end.isEnabled());
		assertTrue(((TextView) rules.findViewById(R.id.et_sishu)).getText().toString().endsWith(":4"));
	}
}
