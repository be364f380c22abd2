/*
 * Drives the settings, user-detail and feedback screens under Robolectric against the test
 * server's data, and checks the relative times made by MyMessage.dateDistance. Tests that change a
 * user record on the server sign in again afterwards, so the screen set up next shows the changed
 * record.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.example.activity.FrameActivity;
import com.example.activity.SettingActivity;
import com.example.activity.UserdetailActivity;
import com.example.activity.YijianfankuiActivity;
import com.example.msc.MyMessage;
import com.example.xmdol.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 16-18: settings, user detail, feedback; and the times shown. */
public class SettingsTest extends AppTest {

	/**
	 * Formats now plus fromNow in the default time zone, with milliseconds dropped; a negative
	 * offset gives a past time, e.g. -300_000 gives the clock as it read five minutes ago.
	 */
	private static String time(long fromNow) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis() + fromNow));
	}

	@Test
	public void feedbackRefusesAnEmptyTextAndSendsAText() {
		YijianfankuiActivity fankui = Robolectric.setupActivity(YijianfankuiActivity.class);
		// Whitespace only must be refused like an empty text. The toast is checked with no
		// waitFor, and the feedback list stays empty, so the refusal comes before any reply; no
		// one is signed in yet either.
		type(fankui, R.id.et, "   ");
		fankui.findViewById(R.id.fankui_bt).performClick();
		assertEquals("提交数据不能为空", toast());
		assertTrue(server.feedback.isEmpty());

		signIn("13800000001", "123456");
		// The space, &, # and % must survive form encoding; the stored entry is the signed-in
		// user's id 1, a colon and the text unchanged.
		type(fankui, R.id.et, "希望 多一些视频&课程#2 100%");
		fankui.findViewById(R.id.fankui_bt).performClick();
		waitFor(() -> "提交反馈成功".equals(toast()));
		assertEquals("", text(fankui, R.id.et));
		assertEquals("[1:希望 多一些视频&课程#2 100%]", server.feedback.toString());
	}

	@Test
	public void settingsShowTheUserAndLeadOnAndLogoutReturnsToSignIn() {
		signIn("13800000001", "123456");
		FrameActivity frame = Robolectric.setupActivity(FrameActivity.class);
		frame.findViewById(R.id.oneselfpage).performClick();
		// The settings entry exists only once the personal tab's content is in place, which need
		// not be at once after the click.
		waitFor(() -> frame.findViewById(R.id.person_setting) != null);
		frame.findViewById(R.id.person_setting).performClick();
		// getNextStartedActivity removes the intent it returns, so each later check sees only the
		// intent started after it.
		assertEquals(SettingActivity.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
		// Robolectric records the intent but does not start the activity, so the settings screen
		// is built here by hand.
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		assertEquals("13800000001", text(settings, R.id.cellphone_tv));
		assertEquals("版本1.0", text(settings, R.id.banben_tv));
		// Accepts texts such as 1.5 GB or 512 MB followed by the word for available; the comma
		// allows a locale's digit grouping.
		assertTrue(text(settings, R.id.availablesize_tv).matches("[0-9.,]+ ?[KMGT]?B可用"));
		settings.findViewById(R.id.go_person_xiangxi).performClick();
		assertEquals(UserdetailActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.go_fankui).performClick();
		assertEquals(YijianfankuiActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.go_unlogin).performClick();
		// Logging out must finish both the main frame made above and the settings screen.
		assertTrue(frame.isFinishing() && settings.isFinishing());
	}

	@Test
	public void userDetailShowsDaysLeftPermanentOrNone() {
		// An end time in the past shows the no-membership dashes.
		server.users.get("1").put("vipendtime", "2020/01/01 00:00:00");
		signIn("13800000001", "123456");
		assertEquals("--", text(Robolectric.setupActivity(UserdetailActivity.class), R.id.vip_tv));
		server.users.get("1").put("money", "50");
		// Ten days and twelve hours ahead must read as 10 days left, so the half day is dropped
		// rather than rounded up to 11.
		server.users.get("1").put("vipendtime", time(10 * 24 * 3600_000L + 12 * 3600_000L));
		signIn("13800000001", "123456");
		UserdetailActivity detail = Robolectric.setupActivity(UserdetailActivity.class);
		assertEquals("剩余10天", text(detail, R.id.vip_tv));
		assertEquals("50", text(detail, R.id.money_tv));
		assertEquals("13800000001", text(detail, R.id.cellphone_tv));
		// A far-future end time counts as permanent membership instead of a day count.
		server.users.get("1").put("vipendtime", "2199/12/31 23:59:59");
		signIn("13800000001", "123456");
		assertEquals("永久会员", text(Robolectric.setupActivity(UserdetailActivity.class), R.id.vip_tv));
	}

	@Test
	public void dateDistanceCountsMinutesHoursDaysAndKeepsOtherText() {
		// time() drops milliseconds, so the formatted moment can lie up to 999 ms later than
		// intended; the extra second keeps the elapsed time at or over 5 minutes.
		assertEquals("5分钟前", MyMessage.dateDistance(time(-5 * 60_000L - 1000)));
		assertEquals("3小时前", MyMessage.dateDistance(time(-3 * 3600_000L - 1000)));
		assertEquals("2天前", MyMessage.dateDistance(time(-2 * 24 * 3600_000L - 1000)));
		// Text that is not a date comes back unchanged.
		assertEquals("昨天", MyMessage.dateDistance("昨天"));
	}
}
