/*
 * Asks the package manager for the app's launcher intent, builds and sets up that activity, and
 * waits for the latest dialog to close. It then prints the text of each visible text view in the
 * window, depth first, and whether the last dialog still shows, so it only reports what appears
 * and checks nothing.
 */
package com.example;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): starts the stand-in server and the launcher activity, then prints what the
 * screen shows. Asserts nothing; not part of the default test run.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.example.xmdol");
		// The class name comes from the launcher intent and is loaded by reflection, so the start
		// screen is whatever the manifest declares.
		Activity launcher = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		System.out.println("Started " + launcher.getClass().getName() + ", the screen shows:");
		print(launcher.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("Last dialog: " + (dialog.isShowing() ? "showing" : "closed"));
	}

	private static void print(View v) {
		// A view that is invisible or gone is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Buttons and edit fields are TextView subclasses too; a view with empty text prints
			// its hint in parentheses instead.
			System.out.println("  " + v.getClass().getSimpleName() + ": "
					+ (t.getText().length() > 0 ? t.getText() : "(" + t.getHint() + ")"));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
