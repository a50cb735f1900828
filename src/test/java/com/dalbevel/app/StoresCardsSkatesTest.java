package com.dalbevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.dalbevel.app.model.Skate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class StoresCardsSkatesTest extends Host {

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean hasCard(HomeActivity home, int number) {
		for (Card c : home.mTH.cards)
			if (c.cardNumber == number)
				return true;
		return false;
	}

	static ArrayList<Card> serverCards(HomeActivity home) {
		List<ArrayList<Card>> got = new ArrayList<>();
		home.mTH.getWebService().getCards((r, cards) -> got.add(cards));
		waitFor(() -> !got.isEmpty());
		return got.get(0);
	}

	static void resume(android.app.Activity a) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
	}

	@Test
	public void storesMapFilterAndDetail() {
		HomeActivity home = signIn();
		menu(home, "Stores");
		SupportMapFragment mapFragment = (SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.content)
				.getChildFragmentManager().findFragmentById(R.id.mapOfStores);
		GoogleMap map = mapFragment.getMap();
		assertEquals(3, map.getMarkers().size());
		assertEquals("Uptown", map.getMarkers().get(0).getTitle());
		assertEquals("2900 Lake Shore Dr", map.getMarkers().get(0).getSnippet());
		map.getOnCameraChangeListener().onCameraChange(map.getCameraPosition());
		assertEquals(41.7508, map.getLastCameraUpdate().getBounds().southwest.latitude, 1e-9);

		home.findViewById(R.id.btnFilter).performClick();
		ShadowAlertDialog filter = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("[ Show All ]", filter.getItems()[0].toString());
		int twinCities = java.util.Arrays.asList(filter.getItems()).indexOf("Twin Cities");
		filter.clickOnItem(twinCities);
		assertEquals(44.8548, map.getLastCameraUpdate().getBounds().southwest.latitude, 1e-9);

		Marker uptown = map.getMarkers().get(0);
		map.getOnInfoWindowClickListener().onInfoWindowClick(uptown);
		StoreDetailActivity store = next(home, StoreDetailActivity.class);
		assertEquals("Uptown", text(store, R.id.tvStoreName));
		assertEquals("2900 Lake Shore Dr\nSuite 110\nMinneapolis, MN\n55408", text(store, R.id.tvStoreAddress));
		assertEquals(3, ((ListView) store.findViewById(R.id.lvStoreHours)).getAdapter().getCount());
		row(store.findViewById(R.id.lvStoreHours), "9:00 AM - 8:00 PM");
		store.findViewById(R.id.btnCall).performClick();
		Intent dial = shadowOf(store).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:(612) 555-0110", dial.getDataString());
		store.findViewById(R.id.btnEmail).performClick();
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
		row(cards, "70020001");
		home.findViewById(R.id.llAddCard).performClick();
		CardCreateActivity create = next(home, CardCreateActivity.class);
		create.findViewById(R.id.btnCardNewSave).performClick();
		alert("Card Number is required.");
		type(create, R.id.etCardNewCardNumber, "60010002");
		type(create, R.id.etCardNewPin, "1111");
		create.findViewById(R.id.btnCardNewSave).performClick();
		waitFor(() -> "Error".equals(alertTitle(ShadowAlertDialog.getLatestAlertDialog())));
		type(create, R.id.etCardNewCardNumber, "60010002");
		type(create, R.id.etCardNewPin, "1234");
		create.findViewById(R.id.btnCardNewSave).performClick();
		waitFor(create::isFinishing);
		resume(home);
		waitFor(() -> hasCard(home, 60010002));

		touch(row(cards, "60010001"), 10, 10);
		CardDetailActivity detail = next(home, CardDetailActivity.class);
		waitFor(() -> ((ImageView) detail.findViewById(R.id.ivCardQR)).getDrawable() != null);
		assertEquals("$50.00", text(detail, R.id.tvCardBalance));
		assertEquals("Pin: XXXXX", text(detail, R.id.tvCardPin));
		detail.findViewById(R.id.btnCardShowPin).performClick();
		CardVerifyPasswordActivity verify = next(detail, CardVerifyPasswordActivity.class);
		type(verify, R.id.etCardVerifyEmailPassword, "Wrong123");
		verify.findViewById(R.id.btnCardVerify).performClick();
		waitFor(() -> "Invalid Verification".equals(alertTitle(ShadowAlertDialog.getLatestAlertDialog())));
		type(verify, R.id.etCardVerifyEmailPassword, PASSWORD);
		verify.findViewById(R.id.btnCardVerify).performClick();
		waitFor(verify::isFinishing);
		InstrumentationRegistry.getInstrumentation().callActivityOnRestart(detail);
		assertEquals("Pin: 4321", text(detail, R.id.tvCardPin));

		touch(row(cards, "70020001"), 300, 200, 100, 10);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> serverCards(home).size() == 2);
		for (Card c : serverCards(home))
			assertTrue(c.cardNumber != 70020001);
	}

	@Test
	public void skatesCreateUpdateAndRemove() {
		HomeActivity home = signIn();
		menu(home, "Skates");
		ListView skates = home.findViewById(R.id.lvSkates);
		row(skates, "Goalie skates");
		int footer = skates.getAdapter().getCount() - 1;
		skates.performItemClick(null, footer, footer);
		SkateProfileActivity create = next(home, SkateProfileActivity.class);
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		create.findViewById(R.id.tvDone).performClick();
		alert("Name is required.");
		type(create, R.id.etSkateProfile, "Spare skates");
		create.findViewById(R.id.llROH).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("1/2\"", text(create, R.id.tvROH));
		create.findViewById(R.id.tvDone).performClick();
		alert("Your skate sharpening profile was successfully created.").dismiss();
		waitFor(create::isFinishing);
		assertEquals(4, home.mTH.getSkates().size());

		click(skates, "Game skates");
		SkateProfileActivity update = next(home, SkateProfileActivity.class);
		waitFor(() -> text(update, R.id.etSkateProfile).equals("Game skates"));
		type(update, R.id.etSkateProfile, "Match skates");
		update.findViewById(R.id.llFBV).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		update.findViewById(R.id.tvDone).performClick();
		alert("Your skate sharpening profile was successfully updated.").dismiss();
		Skate match = null;
		for (Skate s : home.mTH.getSkates())
			if (s.description.equals("Match skates"))
				match = s;
		assertNotNull(match);
		assertEquals("FBV", match.sharpenType);

		click(skates, "Practice skates");
		SkateProfileActivity remove = next(home, SkateProfileActivity.class);
		waitFor(() -> text(remove, R.id.etSkateProfile).equals("Practice skates"));
		remove.findViewById(R.id.btnDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		alert("Your skate sharpening profile was successfully removed.").dismiss();
		waitFor(remove::isFinishing);
		assertEquals(3, home.mTH.getSkates().size());
		for (Skate s : home.mTH.getSkates())
			assertFalse(s.description.equals("Practice skates"));
	}
}
