/*
 * Shared helpers for the Robolectric job tests. Every waiting helper goes through waitFor, which
 * idles the main looper between 20 ms sleeps so callbacks from background web calls get delivered,
 * and fails after 15 seconds. launch sets up an activity, and next takes the intent an activity
 * recorded, checks its class and launches it, so tests walk from screen to screen. signIn chains
 * these through the login page, while row, click, touch and alert wait for their content before
 * acting on it.
 */
package com.dalbevel.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;

import com.dalbevel.app.activity.HomeActivity;
import com.dalbevel.app.activity.StartActivity;
import com.dalbevel.stub.BackEnd;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Base of the job tests: the stand-in back end on 127.0.0.1, the app started as the launcher does. */
public abstract class Host {

	public static final String EMAIL = "skater@example.com";
	public static final String PASSWORD = "Skate123";

	/**
	 * Static, so one BackEnd starts when Host is first loaded and is shared by every test class
	 * extending it.
	 */
	protected static final BackEnd SERVER = BackEnd.start();

	@Before
	public void resetServer() {
		// Runs before each test so that server-side changes, such as deleted messages or a changed
		// password, do not carry into the next test.
		SERVER.reset();
	}

	/** Runs the main looper until the condition holds, while the web calls go on in the background. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// The looper is idled before the condition is checked, so even waitFor(() -> true)
			// flushes pending main-thread work once.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** The activity the given one started last, launched in its turn. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		// getNextStartedActivity removes the intent it returns, so the same start is not launched
		// twice.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
		return launch(type, intent);
	}

	public static AlertDialog waitForAlert() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String alertTitle(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Signs in through the login page and returns the HomeActivity that StartActivity opens, once it has loaded its data. */
	public static HomeActivity signIn(String email, String password) {
		StartActivity start = launch(StartActivity.class, null);
		start.findViewById(R.id.rlTabLogin).performClick();
		type(start, R.id.etUsername, email);
		type(start, R.id.etPassword, password);
		start.findViewById(R.id.btnContinue).performClick();
		HomeActivity home = next(start, HomeActivity.class);
		DalbeVel th = home.mTH;
		// Waiting on all five fields lets tests read cards, ad, stores, messages and cart without
		// racing the background calls.
		waitFor(() -> th.cards != null && th.adInfo != null && th.hasStores() && th.getMessages() != null && th.cartTotal != null);
		return home;
	}

	public static HomeActivity signIn() {
		return signIn(EMAIL, PASSWORD);
	}

	public static void menu(HomeActivity h, String name) {
		int i = Arrays.asList(h.getResources().getStringArray(R.array.actions_names)).indexOf(name);
		((ListView) h.findViewById(R.id.actions)).performItemClick(null, i, i);
		waitFor(() -> true);
	}

	public static String text(View v) {
		return shadowOf(v).innerText();
	}

	public static View row(ListView lv, String text) {
		// A one-element array carries the row out of the lambda, whose captured locals must be
		// effectively final; the assignment in the loop leaves it on the first child whose text
		// matches.
		View[] found = new View[1];
		waitFor(() -> {
			for (int i = 0; i < lv.getChildCount(); i++)
				if (text(found[0] = lv.getChildAt(i)).contains(text))
					return true;
			return false;
		});
		return found[0];
	}

	public static void click(ListView lv, String text) {
		View row = row(lv, text);
		lv.performItemClick(row, lv.getPositionForView(row), 0);
	}

	public static void touch(View v, float... xs) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			// The first value sends ACTION_DOWN, the last ACTION_UP and any between them
			// ACTION_MOVE: touch(v, 10, 10) is a tap and touch(v, 300, 200, 100, 20) a leftward
			// drag.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// All events share one down time, fall 10 ms apart and sit at y 20.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xs[i], 20, 0));
		}
		waitFor(() -> true);
	}

	public static AlertDialog alert(String message) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
