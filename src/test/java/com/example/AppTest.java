package com.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.TextView;

import com.example.activity.UserloginActivity;
import com.example.xmdol.R;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.XmdServer;

/** Runs the app in Robolectric against the stand-in server (stubs/XmdServer.java), fresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * A new server for each test, so data changed by one test never reaches the next.
	 */
	protected XmdServer server;

	@Before
	public void startServer() throws Exception {
		server = XmdServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets the main looper run until cond holds: replies come from background threads. */
	protected static void waitFor(BooleanSupplier cond) {
		// The 10 s limit is real time, since replies come from real background threads.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs tasks posted to the main looper, such as the reply messages sent to a Handler.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			// Fails the test instead of hanging once the time is up.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets ms of the main looper's time pass. */
	protected static void later(long ms) {
		// Advances the looper clock, so delayed posts run with no real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Signs in on the sign-in screen as a user does and waits for the answer; returns the screen. */
	protected static UserloginActivity signIn(String phone, String psw) {
		UserloginActivity login = Robolectric.setupActivity(UserloginActivity.class);
		type(login, R.id.username_et, phone);
		type(login, R.id.userpsw_et, psw);
		login.findViewById(R.id.login_tv).performClick();
		// A dialog is shown while sign-in waits. Its closing marks the answer.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return login;
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Starts a screen as the app does, with an item in its Bundle. */
	protected static <T extends Activity> T open(Class<T> c, String key, Parcelable item) {
		return start(c, key, item).get();
	}

	protected static <T extends Activity> ActivityController<T> start(Class<T> c, String key, Parcelable item) {
		Bundle b = new Bundle();
		b.putParcelable(key, item);
		// setup() takes the activity through create, start, resume and visible.
		return Robolectric.buildActivity(c, new Intent().putExtras(b)).setup();
	}

	/** The server's item with this id. */
	protected Map<String, String> find(String id) {
		// Throws if no item has this id. The returned map is the server's own, so put() changes
		// what the server lists.
		return server.items.stream().filter(it -> it.get("id").equals(id)).findFirst().get();
	}
}
