/*
 * Robolectric tests for the main tabbed screen: the home page, the video and article lists with
 * pull-to-refresh and paging, buying against the account balance, the personal history page and
 * the search screen. openFrame signs in, starts the main screen directly, waits until both home
 * titles are filled, and clears queued intents so next() sees only what a test's own click starts.
 * Drags are dispatched as raw MotionEvents to the list's parent layout, where PullToRefreshLayout
 * reads them. Server maps are edited between steps to change what the next request returns.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.example.activity.DownLoadCenterActivity;
import com.example.activity.FrameActivity;
import com.example.activity.SearchActivity;
import com.example.activity.SettingActivity;
import com.example.activity.TextWebviewActivity;
import com.example.activity.VideoAndroidActivity;
import com.example.entity.UserEntity;
import com.example.entity.UserHaveBuyID;
import com.example.entity.VideoEntity;
import com.example.xmdol.R;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 5-10 and 15: the main screen and its pages, buying, search. */
public class MainScreenTest extends AppTest {

	/**
	 * Set by openFrame; the search test never calls it, so there it stays null.
	 */
	private FrameActivity frame;

	/** Signs in and opens the main screen as sign-in does; waits for the home page. */
	private void openFrame(String phone) {
		signIn(phone, "123456");
		frame = Robolectric.setupActivity(FrameActivity.class);
		// The two home titles arrive from separate requests, so waiting on both avoids reading a
		// half-filled page.
		waitFor(() -> text(frame, R.id.videoTitle_tv).length() > 0 && text(frame, R.id.texttitle_tv).length() > 0);
		shadowOf(frame).clearNextStartedActivities();
	}

	/** Shows page i by its tab and waits for its list (id) to fill. */
	private ListView page(int tab, int list) {
		frame.findViewById(tab).performClick();
		// The list may not exist until the tab's page is created, hence the null check before
		// reading its adapter. The extra 100 ms lets pending main-looper work run before rows are
		// used.
		waitFor(() -> frame.findViewById(list) != null && ((ListView) frame.findViewById(list)).getAdapter() != null);
		later(100);
		return (ListView) frame.findViewById(list);
	}

	private String next(Activity a) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		// Returns the class name of the next started activity, or null; the call also removes it
		// from the shadow's queue.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	private static void touch(View v, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// x is fixed at 10 and only y varies, with no meta state.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
	}

	private static String state(ListView list) {
		// The header's state text is found through the list's parent, the pull layout that holds
		// both.
		return ((android.widget.TextView) ((View) list.getParent()).findViewById(R.id.state_tv)).getText().toString();
	}

	/** A finger pulls the list's layout by dy. */
	private static void pull(ListView list, float dy) {
		View layout = (View) list.getParent();
		touch(layout, MotionEvent.ACTION_DOWN, 200);
		// A halfway move and then a full move mimic a real drag. The layout measures from the down
		// point, so the last move decides PULL or RELEASE. A 300 px drag is well past the 60 dp
		// threshold at the test density.
		touch(layout, MotionEvent.ACTION_MOVE, 200 + dy / 2);
		touch(layout, MotionEvent.ACTION_MOVE, 200 + dy);
		touch(layout, MotionEvent.ACTION_UP, 200 + dy);
	}

	@Test
	public void tabsShowTheirPages() {
		openFrame("13800000001");
		ViewPager pager = (ViewPager) frame.findViewById(R.id.vPager);
		// Tab i must select pager page (i + 1) % 4: the video tab gives 1, the article tab 2, the
		// personal tab 3, and the index tab wraps to 0.
		int[] tabs = { R.id.videopage, R.id.textpage, R.id.oneselfpage, R.id.indexpage };
		int[] shows = { R.id.videoPageList, R.id.textPageList, R.id.person_setting, R.id.flipper };
		assertEquals(4, pager.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			frame.findViewById(tabs[i]).performClick();
			assertEquals((i + 1) % 4, pager.getCurrentItem());
			int show = shows[i];
			// Copies shows[i] into an effectively final local so the lambda can use it.
			waitFor(() -> frame.findViewById(show) != null);
		}
	}

	@Test
	public void homePageShowsTheNewestAndLeadsOn() {
		openFrame("13800000001");
		assertEquals("基金分析课堂 第1集", text(frame, R.id.videoTitle_tv));
		assertEquals("5元", text(frame, R.id.videoprice_tv));
		assertEquals("1小时前", text(frame, R.id.videocreattime_tv));
		assertEquals("30次阅览", text(frame, R.id.videolooktimes_tv));
		assertEquals("基金定投入门 第1篇", text(frame, R.id.texttitle_tv));
		assertEquals("2元", text(frame, R.id.textprice_tv));
		assertEquals(View.VISIBLE, frame.findViewById(R.id.textExplan_relative).getVisibility());

		ViewFlipper flipper = (ViewFlipper) frame.findViewById(R.id.flipper);
		// Down at x = 10, then a move to x = -100 must step back from child 0 to child 2,
		// wrapping; a move to x = 100 must step forward to child 0.
		assertEquals(3, flipper.getChildCount());
		assertTrue(flipper.isFlipping());
		touch(flipper, MotionEvent.ACTION_DOWN, 50);
		long now = SystemClock.uptimeMillis();
		flipper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, -100, 50, 0));
		assertEquals(2, flipper.getDisplayedChild());
		flipper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 50, 0));
		assertEquals(0, flipper.getDisplayedChild());

		frame.findViewById(R.id.gotosearch_ll).performClick();
		assertEquals(SearchActivity.class.getName(), next(frame));
		frame.findViewById(R.id.down_bt).performClick();
		assertEquals(DownLoadCenterActivity.class.getName(), next(frame));
		ViewPager pager = (ViewPager) frame.findViewById(R.id.vPager);
		frame.findViewById(R.id.videomore).performClick();
		// The "more" links must jump the pager to the video page (1) and the article page (2).
		assertEquals(1, pager.getCurrentItem());
		frame.findViewById(R.id.textmore).performClick();
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void buyingTakesTheMoneyAndOpensTheItem() {
		// A balance of 50 against a price of 5.0: after buying, both the server and the app's
		// cached user must read 45.0, and the bought id must be recorded locally.
		server.users.get("1").put("money", "50");
		openFrame("13800000001");
		frame.findViewById(R.id.goVideoPageView_ll).performClick();
		assertEquals("确定消费5.0元购买此视频？", message());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(frame).peekNextStartedActivity() != null);
		assertEquals(VideoAndroidActivity.class.getName(), next(frame));
		assertEquals("购买成功", toast());
		assertEquals("45.0", server.users.get("1").get("money"));
		assertEquals("45.0", UserEntity.getMoney());
		assertTrue(UserHaveBuyID.getHaveBuyID().contains("101"));
	}

	@Test
	public void boughtBeforeOpensAtOnceAndARefusalShowsTheServersMessage() {
		// With 101 already bought, the list tap must start the player at once, with no dialog and
		// no request to wait for.
		server.bought.get("1").add("101");
		server.users.get("1").put("money", "50");
		openFrame("13800000001");
		ListView videos = page(R.id.videopage, R.id.videoPageList);
		videos.performItemClick(null, 0, 0);
		assertEquals(VideoAndroidActivity.class.getName(), next(frame));

		// The app still holds 50 from sign-in, so its request disagrees with the server's 20. The
		// server refuses, the dialog shows its message, no activity starts and the balance stays
		// 20.
		server.users.get("1").put("money", "20"); // spent elsewhere since the app signed in
		frame.findViewById(R.id.goTextPageView_ll).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> message().startsWith("数据异常"));
		assertEquals("数据异常，稍后再试!金额不符", message());
		assertNull(next(frame));
		assertEquals("20", server.users.get("1").get("money"));
	}

	@Test
	public void videoListPagesByTenAndEndsWhenNothingIsLeft() {
		openFrame("13800000001");
		ListView videos = page(R.id.videopage, R.id.videoPageList);
		// Pages hold ten items. Refresh reloads the first ten, the first load-more adds two (12 in
		// all), and a second load-more finds nothing, showing the failure text and keeping 12.
		assertEquals(10, videos.getCount());
		String first = ((VideoEntity) videos.getItemAtPosition(0)).getId();
		// Renaming the first item on the server shows that refresh really refetched instead of
		// keeping the old rows.
		find(first).put("title", "新的第一集");
		pull(videos, 300);
		waitFor(() -> "刷新成功".equals(state(videos)));
		assertEquals(10, videos.getCount());
		assertEquals("新的第一集", ((VideoEntity) videos.getItemAtPosition(0)).getTitle());
		// Selecting the last row and letting time pass lets canPullUp see the bottom edge before
		// the upward pull.
		videos.setSelection(9);
		later(100);
		pull(videos, -300);
		waitFor(() -> videos.getCount() == 12);
		videos.setSelection(11);
		later(100);
		pull(videos, -300);
		waitFor(() -> "加载失败".equals(text(frame, R.id.loadstate_tv)));
		assertEquals(12, videos.getCount());
		// 1100 ms covers the layout's 1000 ms delay before it hides the footer.
		later(1100);
		assertEquals(View.GONE, frame.findViewById(R.id.loadmore_view).getVisibility());
		frame.findViewById(R.id.search_iv).performClick();
		assertEquals(SearchActivity.class.getName(), next(frame));
	}

	@Test
	public void articleListOpensTheArticleForAVipAndPagesByTen() {
		// A VIP flag with an end time far in the future lets an article open without a buy dialog.
		server.users.get("1").put("isvip", "1");
		server.users.get("1").put("vipendtime", "2199/12/31 23:59:59");
		openFrame("13800000001");
		ListView texts = page(R.id.textpage, R.id.textPageList);
		assertEquals(10, texts.getCount());
		// Position 1 must carry the article with id 2 in the "textEntity" extra.
		texts.performItemClick(null, 1, 1);
		Intent intent = shadowOf(frame).getNextStartedActivity();
		assertEquals(TextWebviewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", ((com.example.entity.TextEntity) intent.getExtras().getParcelable("textEntity")).getId());
		pull(texts, 300);
		waitFor(() -> "刷新成功".equals(state(texts)));
		assertEquals(10, texts.getCount());
	}

	@Test
	public void personPageShowsWhatWasLookedAtAndWhen() {
		server.users.get("1").put("isvip", "1");
		server.users.get("1").put("vipendtime", "2199/12/31 23:59:59");
		openFrame("13800000001");
		// Opening the video at position 2 and the first article records one history entry each;
		// that video's id must be 103.
		page(R.id.videopage, R.id.videoPageList).performItemClick(null, 2, 2);
		page(R.id.textpage, R.id.textPageList).performItemClick(null, 0, 0);
		ListView videos = page(R.id.oneselfpage, R.id.video_lookhistory_listview);
		ListView texts = (ListView) frame.findViewById(R.id.text_lookhistory_listview);
		assertEquals(1, videos.getCount());
		assertEquals(1, texts.getCount());
		// The article history list starts hidden until its tab is clicked.
		assertEquals(View.GONE, texts.getVisibility());
		frame.findViewById(R.id.text_lookhistory_tv).performClick();
		assertEquals(View.VISIBLE, texts.getVisibility());
		later(100);
		View row = texts.getChildAt(0);
		assertEquals("基金定投入门 第1篇", ((android.widget.TextView) row.findViewById(R.id.texttitle_tv)).getText());
		// A just-viewed item must read zero minutes ago; startsWith allows trailing text.
		assertTrue(((android.widget.TextView) row.findViewById(R.id.textLooktimes_tv)).getText().toString().startsWith("0分钟前浏览"));
		shadowOf(frame).clearNextStartedActivities();
		videos.performItemClick(null, 0, 0);
		Intent intent = shadowOf(frame).getNextStartedActivity();
		assertEquals("103", ((com.example.entity.VideoEntity) intent.getExtras().getParcelable("videoEntity")).getId());
		frame.findViewById(R.id.person_setting).performClick();
		assertEquals(SettingActivity.class.getName(), next(frame));
	}

	@Test
	public void searchFindsBothKindsOnTwoTabs() {
		signIn("13800000001", "123456");
		SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
		shadowOf(search).clearNextStartedActivities();
		ListView videos = (ListView) search.findViewById(R.id.video_searchres_listview);
		ListView texts = (ListView) search.findViewById(R.id.text_searchres_listview);
		// A query of only spaces must be rejected before any loading dialog appears.
		type(search, R.id.search_et, "  ");
		search.findViewById(R.id.search_tv).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Adding "C++" to one title checks that the '+' characters survive the request: only that
		// video must match.
		find("101").put("title", "基金分析课堂 第1集 C++");
		type(search, R.id.search_et, "第1集 C++");
		search.findViewById(R.id.search_tv).performClick();
		waitFor(() -> videos.getAdapter() != null);
		assertEquals(1, videos.getCount());
		assertEquals(0, texts.getCount());
		type(search, R.id.search_et, "基金");
		search.findViewById(R.id.search_tv).performClick();
		// The shared word must match twelve items of each kind.
		waitFor(() -> texts.getCount() == 12 && videos.getCount() == 12);
		search.findViewById(R.id.text_searchres_tv).performClick();
		assertEquals(View.VISIBLE, texts.getVisibility());
		assertEquals(View.GONE, videos.getVisibility());
		texts.performItemClick(null, 0, 0);
		// Without a raised balance or VIP status, opening the article must show the
		// insufficient-balance message and start nothing.
		assertEquals("余额不足！", message());
		assertNull(next(search));
	}
}
