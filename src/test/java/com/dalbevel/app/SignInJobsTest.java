/*
 * Robolectric tests of signing in, registering and signing out. Each test drives StartActivity or
 * HomeActivity with clicks and typed text, then checks alert titles, the next started activity,
 * and the auth token kept in the app's shared preferences. That token is compared with
 * SERVER.getLastAuthToken, the token the back end issued at the account's latest sign-in. Calling
 * SERVER.reset before relaunch leaves the app holding a token the back end no longer accepts, and
 * the two expired-login tests depend on that.
 */
package com.dalbevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ViewFlipper;

import com.dalbevel.app.activity.HomeActivity;
import com.dalbevel.app.activity.StartActivity;
import com.dalbevel.stub.BackEnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest extends Host {

	/**
	 * Mode 0 is Context.MODE_PRIVATE.
	 */
	private static SharedPreferences prefs(Activity a) {
		return a.getSharedPreferences(DalbeVel.PREF_ID, 0);
	}

	private static String token(Activity a) {
		return prefs(a).getString(DalbeVel.PREF_AUTH_TOKEN, null);
	}

	// The app started again from the launcher, in a new process: the Application builds a new DalbeVel.
	private static HomeActivity relaunch() {
		((DalbeVelApp) RuntimeEnvironment.getApplication()).onCreate();
		// No click happens before next, so the HomeActivity returned is one that StartActivity
		// opened by itself from the saved sign-in.
		return next(launch(StartActivity.class, null), HomeActivity.class);
	}

	/**
	 * Only the email varies between calls. Fresh123 passes BackEnd.strong: it has 8 characters, no
	 * space, an upper and a lower case letter, and digits.
	 */
	private static void fillRegister(StartActivity s, String email) {
		type(s, R.id.etRegisterEmail, email);
		type(s, R.id.etRegisterPassword, "Fresh123");
		type(s, R.id.etRegisterPasswordConfirm, "Fresh123");
		type(s, R.id.etFirstName, "Nia");
		type(s, R.id.etLastName, "Lee");
		s.findViewById(R.id.btnRegister).performClick();
	}

	@Test
	public void signInLoadsTheAccountAndOpensHome() {
		HomeActivity home = signIn();
		assertEquals("Sam", home.mTH.user.firstName);
		assertEquals("750", home.mTH.rewards.rewardsPoints);
		assertEquals(3, home.mTH.getSkates().size());
		assertEquals(3, home.mTH.getOrders().size());
		// The stored token must be the one issued by this sign-in, not an older one.
		assertEquals(SERVER.getLastAuthToken(EMAIL), token(home));
	}

	@Test
	public void emptyFieldOrWrongPasswordIsRefused() {
		StartActivity start = launch(StartActivity.class, null);
		start.findViewById(R.id.rlTabLogin).performClick();
		assertEquals(1, ((ViewFlipper) start.findViewById(R.id.vfStartNav)).getDisplayedChild());
		type(start, R.id.etUsername, EMAIL);
		// The password is still empty here, so Continue is refused with Login Details.
		start.findViewById(R.id.btnContinue).performClick();
		assertEquals("Login Details", alertTitle(waitForAlert()));
		waitForAlert().dismiss();
		// A wrong password fails the back end's Login check, which the app reports as Invalid
		// Login.
		type(start, R.id.etPassword, "Wrong123");
		start.findViewById(R.id.btnContinue).performClick();
		waitFor(() -> alertTitle(waitForAlert()).equals("Invalid Login"));
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void registerMarksABadEmailRefusesATakenOneAndOpensHome() {
		StartActivity start = launch(StartActivity.class, null);
		start.findViewById(R.id.rlTabRegister).performClick();
		fillRegister(start, "new-skater");
		assertEquals(View.VISIBLE, start.findViewById(R.id.tvEmailValidation).getVisibility());
		// EMAIL already has an account, so CreateAccount answers with status 3, which the app
		// shows as Registration Failed.
		fillRegister(start, EMAIL);
		waitFor(() -> alertTitle(waitForAlert()).equals("Registration Failed"));
		fillRegister(start, "new@example.com");
		HomeActivity home = next(start, HomeActivity.class);
		assertEquals("Nia", home.mTH.user.firstName);
		assertEquals(SERVER.getLastAuthToken("new@example.com"), token(home));
	}

	@Test
	public void registerStopsOnAMismatchedConfirmationOrAnEmptyName() {
		StartActivity start = launch(StartActivity.class, null);
		start.findViewById(R.id.rlTabRegister).performClick();
		type(start, R.id.etRegisterEmail, "new@example.com");
		type(start, R.id.etRegisterPassword, "Fresh123");
		type(start, R.id.etRegisterPasswordConfirm, "Fresh124");
		type(start, R.id.etFirstName, "Nia");
		type(start, R.id.etLastName, "Lee");
		start.findViewById(R.id.btnRegister).performClick();
		AlertDialog first = waitForAlert();
		assertEquals("Registration Details", alertTitle(first));
		first.dismiss();
		type(start, R.id.etRegisterPasswordConfirm, "Fresh123");
		type(start, R.id.etFirstName, " ");
		start.findViewById(R.id.btnRegister).performClick();
		// Waits for a dialog other than the dismissed first one, so the old title cannot satisfy
		// the next check.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		assertEquals("Registration Details", alertTitle(waitForAlert()));
		assertNull(shadowOf(start).getNextStartedActivity());
		// getPushToken gives null only for an unknown account, so neither attempt created one.
		assertNull(SERVER.getPushToken("new@example.com"));
	}

	@Test
	public void forgotPasswordOpensItsPageInTheBrowser() {
		StartActivity start = launch(StartActivity.class, null);
		start.findViewById(R.id.btnForgotPassword).performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1:" + BackEnd.PORT + "/forgot", intent.getDataString());
	}

	@Test
	public void environmentSwitchKeepsItsPasswordCheck() {
		StartActivity start = launch(StartActivity.class, null);
		// Four taps on the logo open the environment switch page, which is child 3 of the flipper.
		for (int i = 0; i < 4; i++)
			start.findViewById(R.id.ivMainTHLogo).performClick();
		assertEquals(3, ((ViewFlipper) start.findViewById(R.id.vfStartNav)).getDisplayedChild());
		start.findViewById(R.id.btnSwitch).performClick();
		assertEquals("Password is required.", shadowOf(waitForAlert()).getMessage().toString());
		type(start, R.id.etSwitchPassword, "guess");
		start.findViewById(R.id.btnSwitch).performClick();
		assertEquals("Invalid password", shadowOf(waitForAlert()).getMessage().toString());
		assertEquals("PROD", AppData.getEnvironment());
	}

	@Test
	public void savedTokenOpensHomeAndLogoutSignsOut() {
		String first = token(signIn());
		HomeActivity home = relaunch();
		waitFor(() -> home.mTH.user != null);
		// The back end's latest token is still the first one, so the relaunch reused the saved
		// token instead of signing in again.
		assertEquals(first, SERVER.getLastAuthToken(EMAIL));
		menu(home, "Log Out");
		StartActivity back = next(home, StartActivity.class);
		assertNull(token(back));
		// Nothing is started from StartActivity once the token is gone, so the app stays on the
		// sign-in screen.
		assertNull(shadowOf(back).getNextStartedActivity());
	}

	@Test
	public void expiredLoginSignsInAgainWithTheStoredHash() {
		HomeActivity home = signIn();
		String first = token(home);
		// reset reloads the back end's state and forgets issued tokens, so the saved token is
		// refused after relaunch with status 4 and goto_login.
		SERVER.reset();
		relaunch();
		// Passes once the back end's newest token is the one the app saved, that is, after the app
		// signs in again with the stored hash.
		waitFor(() -> SERVER.getLastAuthToken(EMAIL) != null && SERVER.getLastAuthToken(EMAIL).equals(token(home)));
		assertNotEquals(first, token(home));
	}

	@Test
	public void expiredLoginWithoutAHashLogsOff() {
		HomeActivity home = signIn();
		prefs(home).edit().remove(DalbeVel.PREF_PASSWORD_HASH).commit();
		SERVER.reset();
		HomeActivity again = relaunch();
		waitFor(() -> alertTitle(waitForAlert()).equals("Login"));
		waitForAlert().dismiss();
		next(again, StartActivity.class);
		assertNull(token(home));
		// reset cleared the last token and no new sign-in happened, so none is recorded.
		assertNull(SERVER.getLastAuthToken(EMAIL));
	}
}
