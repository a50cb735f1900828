package com.dalbevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.dalbevel.app.activity.HomeActivity;
import com.dalbevel.app.activity.StartActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest extends Host {

	private static SharedPreferences prefs(android.app.Activity a) {
		return a.getSharedPreferences(DalbeVel.PREF_ID, 0);
	}

	@Test
	public void signInLoadsTheAccountAndOpensHome() {
		HomeActivity home = signIn();
		assertEquals("Sam", home.mTH.user.firstName);
		assertNotNull(home.mTH.rewards);
		assertEquals(3, home.mTH.getSkates().size());
		assertEquals(SERVER.getLastAuthToken(EMAIL), prefs(home).getString(DalbeVel.PREF_AUTH_TOKEN, null));
	}

	@Test
	public void emptyFieldOrWrongPasswordIsRefused() {
		StartActivity start = launch(StartActivity.class, null);
		start.findViewById(R.id.rlTabLogin).performClick();
		type(start, R.id.etUsername, EMAIL);
		start.findViewById(R.id.btnContinue).performClick();
		assertEquals("Login Details", alertTitle(waitForAlert()));
		waitForAlert().dismiss();
		type(start, R.id.etPassword, "Wrong123");
		start.findViewById(R.id.btnContinue).performClick();
		waitFor(() -> alertTitle(waitForAlert()).equals("Invalid Login"));
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void registerCreatesTheAccountAndOpensHome() {
		StartActivity start = launch(StartActivity.class, null);
		start.findViewById(R.id.rlTabRegister).performClick();
		type(start, R.id.etRegisterEmail, "new-skater");
		start.findViewById(R.id.btnRegister).performClick();
		assertEquals(View.VISIBLE, start.findViewById(R.id.tvEmailValidation).getVisibility());
		type(start, R.id.etRegisterEmail, "new@example.com");
		type(start, R.id.etRegisterPassword, "Fresh123");
		type(start, R.id.etRegisterPasswordConfirm, "Fresh123");
		type(start, R.id.etFirstName, "Nia");
		type(start, R.id.etLastName, "Lee");
		start.findViewById(R.id.btnRegister).performClick();
		HomeActivity home = next(start, HomeActivity.class);
		assertEquals("Nia", home.mTH.user.firstName);
		assertNull(home.mTH.rewards);
	}

	@Test
	public void registerWithATakenEmailFails() {
		StartActivity start = launch(StartActivity.class, null);
		start.findViewById(R.id.rlTabRegister).performClick();
		type(start, R.id.etRegisterEmail, EMAIL);
		type(start, R.id.etRegisterPassword, "Fresh123");
		type(start, R.id.etRegisterPasswordConfirm, "Fresh123");
		type(start, R.id.etFirstName, "Sam");
		type(start, R.id.etLastName, "Again");
		start.findViewById(R.id.btnRegister).performClick();
		assertEquals("Registration Failed", alertTitle(waitForAlert()));
	}

	@Test
	public void forgotPasswordOpensItsPageInTheBrowser() {
		StartActivity start = launch(StartActivity.class, null);
		start.findViewById(R.id.btnForgotPassword).performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(start.mTH.getBrandStringForKey("ForgotPasswordUrl"), intent.getDataString());
	}

	@Test
	public void environmentSwitchKeepsItsPasswordCheck() {
		StartActivity start = launch(StartActivity.class, null);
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
		HomeActivity home = signIn();
		DalbeVelApp app = (DalbeVelApp) home.getApplication();
		app.dalbeVel = new DalbeVel(app);
		StartActivity again = launch(StartActivity.class, null);
		home = next(again, HomeActivity.class);
		int logout = Arrays.asList(home.getResources().getStringArray(R.array.actions_names)).indexOf("Log Out");
		((ListView) home.findViewById(R.id.actions)).performItemClick(null, logout, logout);
		assertEquals(StartActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertNull(prefs(home).getString(DalbeVel.PREF_AUTH_TOKEN, null));
		assertEquals(false, home.mTH.isAuthenticated);
	}

	@Test
	public void expiredLoginSignsInAgainWithTheStoredHash() {
		HomeActivity home = signIn();
		String first = SERVER.getLastAuthToken(EMAIL);
		SERVER.reset();
		launch(HomeActivity.class, null);
		waitFor(() -> SERVER.getLastAuthToken(EMAIL) != null);
		assertNotEquals(first, SERVER.getLastAuthToken(EMAIL));
		waitFor(() -> SERVER.getLastAuthToken(EMAIL).equals(prefs(home).getString(DalbeVel.PREF_AUTH_TOKEN, null)));
	}

	@Test
	public void expiredLoginWithoutAHashLogsOff() {
		HomeActivity home = signIn();
		prefs(home).edit().remove("password_hash").commit();
		SERVER.reset();
		HomeActivity again = launch(HomeActivity.class, null);
		waitFor(() -> alertTitle(waitForAlert()).equals("Login"));
		waitForAlert().dismiss();
		waitFor(() -> again.isFinishing());
		assertNull(prefs(home).getString(DalbeVel.PREF_AUTH_TOKEN, null));
	}

}
