/*
 * Exercises the sign-in screen's version check, its phone and password checks and its remember
 * box, then the new-user and forgot-password screens, against the test server. Each test first
 * sets the server's version, users or purchases, or stops it. Server replies arrive
 * asynchronously, so most checks poll with waitFor. A ProgressDialog still being the latest dialog
 * is taken as proof that no other dialog, such as an update prompt, has appeared since the request
 * went out.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.example.activity.ForGetPswActivity;
import com.example.activity.FrameActivity;
import com.example.activity.NewUserActivity;
import com.example.activity.UserloginActivity;
import com.example.entity.UserEntity;
import com.example.entity.UserHaveBuyID;
import com.example.xmdol.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1-4: version check, sign in, new user, forgot password. */
public class SignInTest extends AppTest {

	/**
	 * True when the latest dialog is not a progress dialog or no longer shows, which means the
	 * version request's loading dialog has closed; with no dialog at all, instanceof is false, so
	 * it is also true.
	 */
	private static boolean versionChecked() {
		return !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void versionCheckPromptsOnlyForANewerVersion() {
		Robolectric.setupActivity(UserloginActivity.class);
		waitFor(SignInTest::versionChecked);
		// The server reports the same version as the app, so no prompt replaces the loading
		// dialog; ProgressDialog is a subclass of AlertDialog, so it counts as the latest alert.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

		// A higher version than the app's must bring up the update prompt.
		server.version = "2";
		UserloginActivity login = Robolectric.setupActivity(UserloginActivity.class);
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(prompt).getMessage().toString());
		// Accepting the prompt opens the download link in a viewer and closes the sign-in screen.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// peek leaves the intent in place, so the getNextStartedActivity below still receives it.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent view = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://app-server.example:15569/apk/XmdOL.apk", view.getDataString());
		assertTrue(login.isFinishing());
	}

	@Test
	public void checksPhoneAndPasswordBeforeAnyRequest() {
		UserloginActivity login = Robolectric.setupActivity(UserloginActivity.class);
		waitFor(SignInTest::versionChecked);
		// A number starting 12 is refused even with a valid password; the second try has a valid
		// number and only five password characters.
		type(login, R.id.username_et, "12800000001");
		type(login, R.id.userpsw_et, "123456");
		login.findViewById(R.id.login_tv).performClick();
		assertEquals("手机号格式不正确", toast());
		type(login, R.id.username_et, "13800000001");
		type(login, R.id.userpsw_et, "12345");
		login.findViewById(R.id.login_tv).performClick();
		assertEquals("密码不少于6位", toast());
		// the loading dialog shows only when a request goes out
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void goodSignInLoadsUserAndBoughtIdsThenOpensMainScreen() {
		// Purchase 101 and a balance of 50 are set before signing in, so the checks below prove
		// both were fetched at sign-in.
		server.bought.get("1").add("101");
		server.users.get("1").put("money", "50");
		UserloginActivity login = signIn("13800000001", "123456");
		assertEquals(FrameActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", UserEntity.getId());
		assertEquals("50", UserEntity.getMoney());
		assertTrue(UserHaveBuyID.getHaveBuyID().contains("101"));
	}

	@Test
	public void refusedSignInShowsTheServersMessage() {
		// The server's refusal text is shown as it comes, and no screen starts.
		UserloginActivity login = signIn("13800000001", "wrong-psw");
		assertEquals("手机号或密码错误", toast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rememberKeepsOrClearsPhoneAndPassword() {
		UserloginActivity login = Robolectric.setupActivity(UserloginActivity.class);
		((CheckBox) login.findViewById(R.id.cb)).setChecked(true);
		type(login, R.id.username_et, "13800000001");
		type(login, R.id.userpsw_et, "123456");
		// Signing in with the box checked must store the phone and password so that a new instance
		// of the screen fills them in.
		login.findViewById(R.id.login_tv).performClick();
		login = Robolectric.setupActivity(UserloginActivity.class);
		assertEquals("13800000001", text(login, R.id.username_et));
		assertEquals("123456", text(login, R.id.userpsw_et));

		((CheckBox) login.findViewById(R.id.cb)).setChecked(false);
		// The fields still hold the restored values, so this click signs in with the box
		// unchecked, which must clear what was stored.
		login.findViewById(R.id.login_tv).performClick();
		login = Robolectric.setupActivity(UserloginActivity.class);
		// Both the phone and the box state must come back cleared on the next instance.
		assertEquals("", text(login, R.id.username_et));
		assertFalse(((CheckBox) login.findViewById(R.id.cb)).isChecked());
	}

	@Test
	public void failedRequestsNeitherPromptNorSignIn() {
		// With the server down, no request gets an answer: no update prompt replaces the loading
		// dialog and no screen starts.
		server.stop();
		UserloginActivity login = signIn("13800000001", "123456");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void newUserRegistersAndSignsIn() {
		NewUserActivity newUser = Robolectric.setupActivity(NewUserActivity.class);
		fill(newUser, "19900000009", "abcdef", "abcdef");
		// The screen finishes only after the server accepts the registration; the new phone and
		// password must then sign in.
		waitFor(newUser::isFinishing);
		assertEquals("注册成功", toast());
		assertEquals(FrameActivity.class.getName(),
				shadowOf(signIn("19900000009", "abcdef")).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newUserIsRefusedForMismatchOrAKnownPhone() {
		NewUserActivity newUser = Robolectric.setupActivity(NewUserActivity.class);
		// A password mismatch is refused at once, before any request.
		fill(newUser, "13900000009", "abcdef", "abcdeg");
		assertEquals("两次输入的密码不一致", toast());
		// The seeded user's phone is refused by the server, and the screen stays open.
		fill(newUser, "13800000001", "abcdef", "abcdef");
		waitFor(() -> "该手机号已注册".equals(toast()));
		assertFalse(newUser.isFinishing());
	}

	@Test
	public void forgottenPasswordIsReplacedAndTheNewOneSignsIn() {
		// fill takes a NewUserActivity, so the forgot-password screen is a subclass of it, sharing
		// the same fields and button, with the title changed.
		ForGetPswActivity forget = Robolectric.setupActivity(ForGetPswActivity.class);
		assertEquals("忘记密码", text(forget, R.id.title));
		// Resetting the password of an unregistered phone is refused.
		fill(forget, "13900000008", "654321", "654321");
		waitFor(() -> "该手机号未注册".equals(toast()));
		fill(forget, "13800000001", "654321", "654321");
		waitFor(forget::isFinishing);
		// After the reset, the old password must fail and only the new one signs in.
		signIn("13800000001", "123456");
		assertEquals("手机号或密码错误", toast());
		assertEquals(FrameActivity.class.getName(),
				shadowOf(signIn("13800000001", "654321")).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Types phone, password and the repeated password into the three fields, then presses the
	 * submit button; subclasses such as the forgot-password screen work too.
	 */
	private static void fill(NewUserActivity screen, String phone, String psw, String again) {
		type(screen, R.id.userphone, phone);
		type(screen, R.id.userpsw, psw);
		type(screen, R.id.userpsw_too, again);
		screen.findViewById(R.id.zhuce_tv).performClick();
	}
}
