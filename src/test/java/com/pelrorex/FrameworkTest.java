/*
 * Robolectric tests of the demo framework screens. Each list test builds an activity and lets
 * Host.waitFor run the main looper until the lists fill from the local server's pattern feed, then
 * checks row counts, row text and that the progress bar is hidden. The third test drives the
 * bottom tab button's badge and the application's shared toast. setUp asks Host for the server
 * before every test, but Host starts it only once per JVM, so tests can run in any order.
 */
package com.pelrorex;

import static com.pelrorex.FeatHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.ldoublem.myframework.activity.ActivityLists;
import com.ldoublem.myframework.activity.ActivityMain;
import com.ldoublem.myframework.activity.fragment.FragmentAnimList;
import com.ldoublem.myframework.applicaciotn.FrameworkApplication;
import com.ldoublem.myframework.view.BottomBtn;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.pelrorex.ldoublem.myframework.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The framework's demo screens, filled from the pattern feed of the demo hosts, its tab button and its toast. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
	@Before
	public void setUp() {
		Host.server();
	}

	/**
	 * getView is null until the fragment's view is created, so call this only once the activity is
	 * set up and that fragment has been shown.
	 */
	private static ListView list(Fragment f) {
		return f.getView().findViewById(R.id.fw_list);
	}

	/** Feed rows of a demo list (headers and footers left out). */
	private static int rows(ListView lv) {
		// With one header and no footer, an adapter count of 6 gives 5 feed rows.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void demoListsFillFromTheFeed() {
		ActivityMain m = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// get(0) relies on the fragment manager listing the tab fragments in tab order, the first
		// being the tab shown at start.
		ListView first = list(m.getSupportFragmentManager().getFragments().get(0));
		// The feed arrives asynchronously, so the test polls for five rows instead of asserting at
		// once.
		Host.waitFor(() -> rows(first) == 5);
		// Row positions count headers, so the first feed row sits at getHeaderViewsCount().
		assertTrue(row(first, first.getHeaderViewsCount()).contains("http://www.colourlovers.com/patterns/1.png"));
		assertEquals(View.GONE, m.bar_pro.getVisibility());
		// the second tab's list fills as well
		((android.view.ViewGroup) m.findViewById(R.id.fw_bottom)).getChildAt(1).performClick();
		ListView second = list(m.getSupportFragmentManager().getFragments().get(1));
		Host.waitFor(() -> rows(second) == 5);
		// and the third (Header) tab's, without a pull
		((android.view.ViewGroup) m.findViewById(R.id.fw_bottom)).getChildAt(2).performClick();
		ListView third = list(m.getSupportFragmentManager().getFragments().get(2));
		Host.waitFor(() -> rows(third) == 5);

		// ActivityLists holds two lists, each inside its own container and each with id fw_list;
		// the top one expects one row and the animated one ten.
		ActivityLists l = Robolectric.buildActivity(ActivityLists.class).setup().get();
		ListView top = l.findViewById(R.id.fw_list_1).findViewById(R.id.fw_list);
		ListView anim = l.findViewById(R.id.fw_list_2).findViewById(R.id.fw_list);
		Host.waitFor(() -> rows(top) == 1 && rows(anim) == 10);
		// Header count plus 9 is the tenth feed row, and it holds the tenth pattern, so the feed's
		// order is kept.
		assertTrue(row(anim, anim.getHeaderViewsCount() + 9).contains("http://www.colourlovers.com/patterns/10.png"));
		assertEquals(View.GONE, l.bar_pro.getVisibility());
	}

	@Test
	public void animListPullsAppendFromTheFeed() {
		ActivityLists l = Robolectric.buildActivity(ActivityLists.class).setup().get();
		FragmentAnimList f = null;
		for (Fragment e : l.getSupportFragmentManager().getFragments()) {
			// Keeps the last FragmentAnimList found; if there is none, f stays null and list(f)
			// throws.
			f = e instanceof FragmentAnimList ? (FragmentAnimList) e : f;
		}
		ListView lv = list(f);
		Host.waitFor(() -> rows(lv) == 10);
		// a pull from the top asks for two more, one from the bottom for one more; both go at the end
		f.onRefresh(SwipyRefreshLayoutDirection.TOP);
		Host.waitFor(() -> rows(lv) == 12);
		f.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
		Host.waitFor(() -> rows(lv) == 13);
		// The first row still holds the first pattern, so appended rows never displace earlier
		// ones.
		assertTrue(row(lv, lv.getHeaderViewsCount()).contains("http://www.colourlovers.com/patterns/1.png"));
		// Row 11 is the second row added by the top pull, and it holds the second pattern, so that
		// pull fetched from the start of the feed.
		assertTrue(row(lv, lv.getHeaderViewsCount() + 11).contains("http://www.colourlovers.com/patterns/2.png"));
	}

	@Test
	public void bottomBtnBadgeAndViewToast() {
		ActivityMain m = Robolectric.buildActivity(ActivityMain.class).setup().get();
		BottomBtn b = (BottomBtn) ((android.view.ViewGroup) m.findViewById(R.id.fw_bottom)).getChildAt(0);
		// A positive count shows the badge with its number, -1 keeps it shown, and only 0 hides
		// it; getTxt returns the value as set in each case.
		b.setTxt(3);
		assertEquals(View.VISIBLE, b.getbottomtxtV());
		assertEquals(3, b.getTxt());
		assertEquals("3", ((android.widget.TextView) b.findViewById(R.id.bottombtn_text)).getText().toString());
		b.setTxt(-1);
		assertEquals(View.VISIBLE, b.getbottomtxtV());
		assertEquals(-1, b.getTxt());
		b.setTxt(0);
		assertEquals(View.GONE, b.getbottomtxtV());
		assertEquals(0, b.getTxt());

		// The boolean picks the length: true gives LENGTH_LONG, false LENGTH_SHORT, and the toast
		// sits at the top.
		FrameworkApplication.getInstance().ShowToast("first", true);
		Toast t = ShadowToast.getLatestToast();
		assertTrue(Host.texts(t.getView()).contains("first"));
		assertEquals(Toast.LENGTH_LONG, t.getDuration());
		assertEquals(Gravity.TOP, t.getGravity());
		// one toast, its text and length replaced
		FrameworkApplication.getInstance().ShowToast("second", false);
		// assertSame proves the application reuses one Toast object, so a second call updates its
		// text and length instead of stacking another toast.
		assertSame(t, ShadowToast.getLatestToast());
		assertEquals("second", Host.texts(t.getView()).get(0));
		assertEquals(Toast.LENGTH_SHORT, t.getDuration());
	}
}
