/*
 * Robolectric tests of the signed-in store map, gift card and skate profile screens, run on a tall
 * h1200dp screen so list views lay out more rows at once. Most tests sign in, pick a page from the
 * menu, and work it with clicks, typed text and touches. They then check text views, started
 * intents, alerts, and the markers and camera of the map stub. A screen opened from home is
 * finished first and home is then brought back with back, so home shows the change. One test
 * starts the back end from an altered copy of its seed.
 */
package com.dalbevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dalbevel.app.activity.CardCreateActivity;
import com.dalbevel.app.activity.CardDetailActivity;
import com.dalbevel.app.activity.CardVerifyPasswordActivity;
import com.dalbevel.app.activity.HomeActivity;
import com.dalbevel.app.activity.SkateProfileActivity;
import com.dalbevel.app.activity.StoreDetailActivity;
import com.dalbevel.app.model.Card;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class StoresCardsSkatesTest extends Host {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * This is the latest dialog whether or not it is still showing, so callers wait on its title
	 * or on isShowing rather than on its presence.
	 */
	static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The activity comes back to the front, as Android brings it back once the screen it opened has finished. */
	static void back(Activity a) {
		Instrumentation i = InstrumentationRegistry.getInstrumentation();
		i.callActivityOnPause(a);
		i.callActivityOnStop(a);
		i.callActivityOnRestart(a);
		i.callActivityOnStart(a);
		i.callActivityOnResume(a);
		waitFor(() -> true);
	}

	static SkateProfileActivity profile(HomeActivity home) {
		SkateProfileActivity p = next(home, SkateProfileActivity.class);
		// Returns once the latest dialog is no longer showing, so the profile screen can be used.
		waitFor(() -> !latest().isShowing());
		return p;
	}

	static void saved(SkateProfileActivity p, String what, HomeActivity home) {
		// The value of what must match the end of the success message. Dismissing the message is
		// expected to finish the profile screen before home is resumed.
		alert("Your skate sharpening profile was successfully " + what + ".").dismiss();
		waitFor(p::isFinishing);
		back(home);
	}

	static int star(ListView skates, String name) {
		// VISIBLE marks the default skate and INVISIBLE marks the others.
		return row(skates, name).findViewById(R.id.ivDefaultSkate).getVisibility();
	}

	@Test
	public void sharpeningRowsDoNothingWhenTheTypesFailedToLoad() throws Exception {
		Path seed = Files.createTempFile("seed", ".json");
		// Renaming the sharpening key leaves the back end without a sharpening object, so
		// GetSkateSharpeningTypes throws and handle answers with 500.
		Files.writeString(seed, Files.readString(Paths.get("stubs/server/seed.json")).replace("\"sharpening\"", "\"no_sharpening\""));
		System.setProperty("backend.seed", seed.toString());
		try {
			SERVER.reset();
		} finally {
			// reset has already read the seed path, so clearing the property straight away keeps
			// later resets on the normal seed.
			System.clearProperty("backend.seed");
		}
		SkateProfileActivity p = launch(SkateProfileActivity.class, null);
		alert("There was a problem, please try again later.").dismiss();
		// Clicks on these rows must not fail, and FBV stays at [SELECT].
		for (int id : new int[] { R.id.llFBV, R.id.llROH, R.id.llATRAP })
			p.findViewById(id).performClick();
		assertEquals("[SELECT]", text(p, R.id.tvFBV));
	}

	@Test
	public void storesMapFilterAndDetail() {
		HomeActivity home = signIn();
		menu(home, "Stores");
		// The map fragment sits inside the fragment in R.id.content, so it is found through that
		// fragment's child manager.
		GoogleMap map = ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.content)
				.getChildFragmentManager().findFragmentById(R.id.mapOfStores)).getMap();
		assertEquals(3, map.getMarkers().size());
		assertEquals("Uptown", map.getMarkers().get(0).getTitle());
		assertEquals("2900 Lake Shore Dr", map.getMarkers().get(0).getSnippet());
		// The stub only posts this listener after moveCamera, so the test calls it by hand. The
		// box the camera then moves to has 41.7508 as its south edge, which is the lowest latitude
		// that LatLngBounds.Builder included.
		map.getOnCameraChangeListener().onCameraChange(map.getCameraPosition());
		assertEquals(41.7508, map.getLastCameraUpdate().getBounds().southwest.latitude, 1e-9);

		home.findViewById(R.id.btnFilter).performClick();
		ShadowAlertDialog filter = shadowOf(latest());
		assertEquals("[ Show All ]", filter.getItems()[0].toString());
		filter.clickOnItem(Arrays.asList(filter.getItems()).indexOf("Duluth")); // a market with no stores
		// No new camera update is made, so the south edge is still 41.7508.
		assertEquals(41.7508, map.getLastCameraUpdate().getBounds().southwest.latitude, 1e-9);
		home.findViewById(R.id.btnFilter).performClick();
		filter = shadowOf(latest());
		filter.clickOnItem(Arrays.asList(filter.getItems()).indexOf("Twin Cities"));
		// The box now holds only the Twin Cities stores, and 44.8548 is their lowest latitude.
		assertEquals(44.8548, map.getLastCameraUpdate().getBounds().southwest.latitude, 1e-9);

		map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(0));
		StoreDetailActivity store = next(home, StoreDetailActivity.class);
		assertEquals("Uptown", text(store, R.id.tvStoreName));
		assertEquals("2900 Lake Shore Dr\nSuite 110\nMinneapolis, MN\n55408", text(store, R.id.tvStoreAddress));
		ListView hours = store.findViewById(R.id.lvStoreHours);
		assertEquals(3, hours.getAdapter().getCount());
		assertTrue(text(row(hours, "Saturday")).contains("9:00 AM - 8:00 PM"));
		store.findViewById(R.id.btnCall).performClick();
		Intent dial = shadowOf(store).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:(612) 555-0110", dial.getDataString());
		store.findViewById(R.id.btnEmail).performClick();
		// The email button starts a chooser, so the mail intent is read from its EXTRA_INTENT.
		Intent email = shadowOf(store).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("store1@retailer.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		store.findViewById(R.id.tvDirections).performClick();
		assertEquals("http://maps.google.com/maps?daddr=44.949700,-93.298100", shadowOf(store).getNextStartedActivity().getDataString());
	}

	@Test
	public void cardsAddShowPinAndRemove() {
		HomeActivity home = signIn();
		menu(home, "Cards");
		ListView cards = home.findViewById(R.id.lvCards);
		assertTrue(text(row(cards, "60010001")).contains("$50.00"));
		assertTrue(text(row(cards, "70020001")).contains("Sharpenings Remaining"));
		home.findViewById(R.id.llAddCard).performClick();
		CardCreateActivity create = next(home, CardCreateActivity.class);
		create.findViewById(R.id.btnCardNewSave).performClick();
		alert("Card Number is required.");
		type(create, R.id.etCardNewCardNumber, "60010002");
		type(create, R.id.etCardNewPin, "1111");
		create.findViewById(R.id.btnCardNewSave).performClick();
		// 1111 is not this card's pin; CreateAccountGiftCard checks the pin only for cards marked
		// as gift cards.
		alert("The pin does not match this gift card.");
		type(create, R.id.etCardNewCardNumber, "60010002");
		type(create, R.id.etCardNewPin, "1234");
		create.findViewById(R.id.btnCardNewSave).performClick();
		waitFor(create::isFinishing);
		back(home);
		// Leaving Cards and coming back builds a new list, so the added card is looked up in a
		// fresh ListView.
		menu(home, "Home");
		menu(home, "Cards");
		ListView list = home.findViewById(R.id.lvCards);
		row(list, "60010002");

		touch(row(list, "60010001"), 10, 10);
		CardDetailActivity detail = next(home, CardDetailActivity.class);
		// The QR image arrives after the screen opens, so the test waits for its drawable.
		waitFor(() -> ((ImageView) detail.findViewById(R.id.ivCardQR)).getDrawable() != null);
		assertEquals("$50.00", text(detail, R.id.tvCardBalance));
		assertEquals("Pin: XXXXX", text(detail, R.id.tvCardPin));
		detail.findViewById(R.id.btnCardShowPin).performClick();
		CardVerifyPasswordActivity verify = next(detail, CardVerifyPasswordActivity.class);
		type(verify, R.id.etCardVerifyEmailPassword, "Wrong123");
		verify.findViewById(R.id.btnCardVerify).performClick();
		waitFor(() -> "Invalid Verification".equals(alertTitle(latest())));
		type(verify, R.id.etCardVerifyEmailPassword, PASSWORD);
		verify.findViewById(R.id.btnCardVerify).performClick();
		// The right password finishes the verify screen, and resuming the detail screen then shows
		// the real pin.
		waitFor(verify::isFinishing);
		back(detail);
		assertEquals("Pin: 4321", text(detail, R.id.tvCardPin));
		detail.finish();
		ArrayList<Card> shown = home.mTH.cards;
		back(home);
		// Resuming home replaces mTH.cards, so a different list object shows the cards were loaded
		// again before the row is touched.
		waitFor(() -> home.mTH.cards != shown);

		// This touch path on the row asks to remove the card, and the Warning dialog's positive
		// button confirms it.
		touch(row(list, "70020001"), 300, 200, 100, 10);
		assertEquals("Warning", alertTitle(latest()));
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !text(list).contains("70020001"));
		assertTrue(text(list).contains("60010002"));
	}

	@Test
	public void skatesCreateUpdateAndRemove() {
		HomeActivity home = signIn();
		menu(home, "Skates");
		ListView skates = home.findViewById(R.id.lvSkates);
		waitFor(() -> ((ImageView) skates.getChildAt(0)).getDrawable() != null);
		assertEquals(View.VISIBLE, star(skates, "Game skates"));
		assertEquals(View.INVISIBLE, star(skates, "Practice skates"));
		// The last adapter position is the row that starts a new skate profile.
		int footer = skates.getAdapter().getCount() - 1;
		skates.performItemClick(null, footer, footer);
		SkateProfileActivity create = profile(home);
		create.findViewById(R.id.tvDone).performClick();
		alert("Name is required.");
		// A name with a non-ASCII letter checks that the name comes back unchanged through the
		// back end.
		type(create, R.id.etSkateProfile, "Spare skates (Łucja)");
		create.findViewById(R.id.llROH).performClick();
		shadowOf(latest()).clickOnItem(2);
		assertEquals("1/2\"", text(create, R.id.tvROH));
		create.findViewById(R.id.tvDone).performClick();
		saved(create, "created", home);
		row(skates, "Spare skates (Łucja)");

		click(skates, "Practice skates");
		SkateProfileActivity update = profile(home);
		type(update, R.id.etSkateProfile, "Match skates");
		update.findViewById(R.id.llFBV).performClick();
		shadowOf(latest()).clickOnItem(0);
		// Toggling makes this skate the default, so the star moves from Game skates to it.
		update.findViewById(R.id.toggleSelectedSkate).performClick();
		update.findViewById(R.id.tvDone).performClick();
		saved(update, "updated", home);
		assertEquals(View.VISIBLE, star(skates, "Match skates"));
		assertEquals(View.INVISIBLE, star(skates, "Game skates"));

		click(skates, "Match skates");
		SkateProfileActivity remove = profile(home);
		// 90/50 is the FBV choice picked as item 0 during the update.
		assertEquals("90/50", text(remove, R.id.tvFBV));
		remove.findViewById(R.id.btnDelete).performClick();
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		saved(remove, "removed", home);
		waitFor(() -> !text(skates).contains("Match skates"));
		// With the default skate removed, Game skates shows the star again.
		assertEquals(View.VISIBLE, star(skates, "Game skates"));
	}
}
