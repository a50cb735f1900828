/*
 * Robolectric tests that drive the app's screens after a sign-in, using the signIn, waitFor, menu,
 * next, launch and type helpers from Host. They cover the dashboard's values and badges, side menu
 * navigation and its analytics hits, the rewards card and the rewards sign-up form, web pages with
 * login cookies, a blocked push token, and inline ads that lead back to home. The static helpers
 * read the current content fragment and a TextView's text. They also find a visible badge beside a
 * view and wait until a web fragment has loaded a given URL.
 */
package com.dalbevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevel.app.activity.AdShoppingActivity;
import com.dalbevel.app.activity.AdvertisementActivity;
import com.dalbevel.app.activity.CreateRewardsActivity;
import com.dalbevel.app.activity.HomeActivity;
import com.dalbevel.app.activity.JavaScriptInterface;
import com.dalbevel.app.activity.RewardsActivity;
import com.dalbevel.app.fragment.AboutFragment;
import com.dalbevel.app.fragment.CardsFragment;
import com.dalbevel.app.fragment.HomeFragment;
import com.dalbevel.app.fragment.MessageFragment;
import com.dalbevel.app.fragment.OrdersFragment;
import com.dalbevel.app.fragment.SettingsFragment;
import com.dalbevel.app.fragment.SkateFragment;
import com.dalbevel.app.fragment.StoresFragment;
import com.dalbevel.app.fragment.WebViewFragment;
import com.dalbevel.app.view.BadgeView;
import com.google.android.gms.iid.InstanceID;

import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends Host {

	/**
	 * Gives the fragment now in home's R.id.content container, or null when none is attached.
	 */
	static Fragment content(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * BadgeView adds itself to its target's parent, so the search runs over the target's siblings.
	 * It returns the text of the first visible BadgeView in child order, or null when none is
	 * visible.
	 */
	static String badge(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		for (int i = 0; i < parent.getChildCount(); i++)
			if (parent.getChildAt(i) instanceof BadgeView && parent.getChildAt(i).getVisibility() == View.VISIBLE)
				return ((BadgeView) parent.getChildAt(i)).getText().toString();
		return null;
	}

	/**
	 * The supplier is read again on each poll because navigation replaces the content fragment.
	 * The wait ends only when that fragment is a WebViewFragment with a view whose R.id.webview
	 * last loaded exactly url.
	 */
	static void loads(Supplier<Fragment> web, String url) {
		waitFor(() -> web.get() instanceof WebViewFragment && web.get().getView() != null
				&& url.equals(shadowOf((WebView) web.get().getView().findViewById(R.id.webview)).getLastLoadedUrl()));
	}

	@Test
	public void dashboardShowsTheAccount() {
		HomeActivity home = signIn();
		// The badges are awaited first, then the dashboard labels are read from the content view.
		waitFor(() -> badge(home.findViewById(R.id.btnShoppingBag)) != null && badge(home.findViewById(R.id.btnSideMenu)) != null);
		View v = content(home).getView();
		assertEquals("Sam Skater", text(v, R.id.tvName));
		assertEquals("$50.00", text(v, R.id.tvCardBalances));
		assertEquals("10", text(v, R.id.tvSharpensRemaining));
		assertEquals("150", text(v, R.id.tvCurrentRewards));
		assertEquals("Gold", text(v, R.id.tvRewardsLevel));
		assertEquals("$15.00", text(v, R.id.tvRewardsAmount));
		// The breakaway image's drawable must be an AnimationDrawable with 16 frames.
		assertEquals(16, ((AnimationDrawable) ((ImageView) v.findViewById(R.id.ivBreakaway)).getDrawable()).getNumberOfFrames());
		assertEquals("3", badge(home.findViewById(R.id.btnShoppingBag)));
		assertEquals("3", badge(home.findViewById(R.id.btnSideMenu)));
		// Tapping the ad must swap the content for a web fragment that loads the home page ad's
		// click URL.
		v.findViewById(R.id.ivAd).performClick();
		loads(() -> content(home), home.mTH.adInfo.getHomePageInfo().getClickURL());
	}

	@Test
	public void sideMenuOpensEveryScreen() {
		HomeActivity home = signIn();
		// Each click on the menu button toggles the actions, so two clicks leave them hidden.
		home.findViewById(R.id.btnSideMenu).performClick();
		assertTrue(home.viewActionsContentView.isActionsShown());
		home.findViewById(R.id.btnSideMenu).performClick();
		assertFalse(home.viewActionsContentView.isActionsShown());
		// Each row pairs a menu label with the fragment class it must put in the content; Home
		// comes last so the loop ends on the dashboard.
		Object[][] rows = { { "Messages", MessageFragment.class }, { "Skates", SkateFragment.class },
				{ "Cards", CardsFragment.class }, { "Orders", OrdersFragment.class },
				{ "Stores", StoresFragment.class }, { "Shopping Bag", WebViewFragment.class },
				{ "Settings", SettingsFragment.class }, { "About", AboutFragment.class },
				{ "Home", HomeFragment.class } };
		for (Object[] row : rows) {
			// The menu is opened before each pick. The pick must both swap the content and close
			// the actions, and the row's label serves as the assertion message.
			home.findViewById(R.id.btnSideMenu).performClick();
			menu(home, (String) row[0]);
			assertEquals(row[0].toString(), row[1], content(home).getClass());
			assertFalse(home.viewActionsContentView.isActionsShown());
		}
		// Only hits on the navigation screen are kept. These five categories must appear in menu
		// order, so the Orders, Settings, About and Home picks must add none to that screen.
		assertEquals(Arrays.asList("ViewedMessageList", "ViewSharpenList", "ViewedGiftCardList", "StoreMapViewed", "ClickedShoppingBag"),
				home.mTH.analyticsTracker.getHits().stream().filter(h -> DalbeVel.GA_SCREEN_NAV.equals(h.get("screen")))
						.map(h -> h.get("category")).collect(Collectors.toList()));
		ListView actions = home.findViewById(R.id.actions);
		List<String> links = Arrays.asList(home.getResources().getStringArray(R.array.actions_links));
		// The category:account entry in the actions links must be disabled in the adapter, so it
		// cannot be picked.
		assertFalse(actions.getAdapter().isEnabled(links.indexOf("category:account")));
		home.findViewById(R.id.btnSideMenu).performClick();
		// Picking Close Menu must leave the actions hidden.
		menu(home, "Close Menu");
		assertFalse(home.viewActionsContentView.isActionsShown());
	}

	@Test
	public void rewardsTileOpensTheRewardsCard() {
		HomeActivity home = signIn();
		// For an account with rewards, the dashboard's rewards tile starts RewardsActivity.
		content(home).getView().findViewById(R.id.llRewards).performClick();
		RewardsActivity rewards = next(home, RewardsActivity.class);
		// The QR bitmap comes from RewardsActivity's background task, so it is awaited; the labels
		// are set at once in initUI.
		waitFor(() -> ((ImageView) rewards.findViewById(R.id.ivRewardsQR)).getDrawable() != null);
		assertEquals("770000001001", text(rewards.getWindow().getDecorView(), R.id.tvRewardsNumber));
		assertEquals("Gold", text(rewards.getWindow().getDecorView(), R.id.tvRewardsLevel));
		assertEquals("150", text(rewards.getWindow().getDecorView(), R.id.tvRewardsPoints));
		assertEquals("$15.00", text(rewards.getWindow().getDecorView(), R.id.tvRewardsAvailable));
	}

	@Test
	public void rewardsAreCreatedForAnAccountWithout() {
		// For an account without rewards, the same tile starts CreateRewardsActivity instead.
		HomeActivity home = signIn("norewards@example.com", "Goalie99");
		content(home).getView().findViewById(R.id.llRewards).performClick();
		// Home is paused as leaving it would do, to pair with the resume after the result is
		// handed back.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		CreateRewardsActivity create = next(home, CreateRewardsActivity.class);
		type(create, R.id.etZipCode, "55401");
		// A one-digit phone must be refused without ever showing the loading overlay.
		type(create, R.id.etPhone, "1");
		create.findViewById(R.id.btnContinue).performClick();
		assertEquals(View.GONE, create.findViewById(R.id.rlLoading).getVisibility());
		type(create, R.id.etPhone, "");
		// The full number is appended one character at a time, as typing would enter it, rather
		// than set at once.
		for (char c : "612-555-0199".toCharArray())
			((EditText) create.findViewById(R.id.etPhone)).append("" + c);
		create.findViewById(R.id.btnContinue).performClick();
		waitFor(create::isFinishing);
		// The finished form's result code and intent are handed back to home by hand before home
		// resumes.
		shadowOf(home).receiveResult(create.getIntent(), shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		// The level is awaited because the dashboard fills it after resume; a new rewards account
		// must show Silver with 0 points.
		waitFor(() -> text(content(home).getView(), R.id.tvRewardsLevel).length() > 0);
		assertEquals("Silver", text(content(home).getView(), R.id.tvRewardsLevel));
		assertEquals("0", text(content(home).getView(), R.id.tvCurrentRewards));
	}

	@Test
	public void rewardsFormTakesAPastedPhoneAndIsUsableAfterLeavingMidRequest() {
		signIn("norewards@example.com", "Goalie99");
		// Here the form is launched directly, and the whole phone number is set in one step as a
		// paste would set it; the field must keep it as entered.
		CreateRewardsActivity create = launch(CreateRewardsActivity.class, null);
		type(create, R.id.etZipCode, "55401");
		type(create, R.id.etPhone, "612-555-0199");
		assertEquals("612-555-0199", text(create.getWindow().getDecorView(), R.id.etPhone));
		create.findViewById(R.id.btnContinue).performClick();
		// Pausing and resuming while the request is out must leave the form usable, with the
		// button shown and the loading overlay gone.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(create);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(create);
		waitFor(() -> true);
		assertEquals(View.VISIBLE, create.findViewById(R.id.btnContinue).getVisibility());
		assertEquals(View.GONE, create.findViewById(R.id.rlLoading).getVisibility());
	}

	@Test
	public void aNewHomeScreenShowsTheUnreadBadgeAndBackLeavesAWebPage() {
		// Signing in a second time gives a new home screen, which must still show both badges.
		signIn();
		HomeActivity home = signIn();
		ViewGroup header = (ViewGroup) home.findViewById(R.id.btnSideMenu).getParent(); // the menu's and the bag's badges
		// Counts the visible BadgeViews in the shared header; exactly two must appear.
		waitFor(() -> IntStream.range(0, header.getChildCount()).filter(i -> header.getChildAt(i) instanceof BadgeView
				&& header.getChildAt(i).getVisibility() == View.VISIBLE).count() == 2);
		home.findViewById(R.id.btnShoppingBag).performClick();
		loads(() -> content(home), home.mTH.getBrandStringForKey("ShoppingBagUrl"));
		// Back from the bag's web page must return the content to the dashboard fragment.
		home.onBackPressed();
		waitFor(() -> content(home) instanceof HomeFragment);
	}

	@Test
	public void aSlowPushTokenDoesNotHoldUpHome() throws Exception {
		HomeActivity home = signIn();
		// The token fetched here must be recorded on SERVER for EMAIL before the blocked case is
		// set up.
		String token = InstanceID.getInstance(home).getToken(DalbeVel.GCM_SENDER_ID, "GCM");
		waitFor(() -> token.equals(SERVER.getPushToken(EMAIL)));
		CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
		// The thread holds InstanceID.class's monitor until release is counted down or 10 seconds
		// pass; held marks that the lock is taken before timing starts.
		new Thread(() -> {
			synchronized (InstanceID.class) { // the token service answers only once this is released
				held.countDown();
				try {
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		}).start();
		held.await();
		// A new HomeActivity must finish launching in under 5 seconds while the token is blocked.
		// release is counted down before the assertion, so the thread is freed even on failure.
		long start = System.currentTimeMillis();
		launch(HomeActivity.class, new Intent(home, HomeActivity.class));
		long took = System.currentTimeMillis() - start;
		release.countDown();
		assertTrue("took " + took + " ms", took < 5000);
	}

	@Test
	public void webPagesLoadWithTheLoginCookiesAndRefreshTheBag() throws Exception {
		HomeActivity home = signIn();
		// The brand's bag and shop URLs, used to check what each page loads, which links are kept,
		// and the cookies.
		String bag = home.mTH.getBrandStringForKey("ShoppingBagUrl"), shop = home.mTH.getBrandStringForKey("ShoppingUrl");
		home.findViewById(R.id.btnShoppingBag).performClick();
		loads(() -> content(home), bag);
		// Shop Online must load the home page ad's click URL.
		menu(home, "Shop Online");
		loads(() -> content(home), home.mTH.adInfo.getHomePageInfo().getClickURL());
		menu(home, "Shopping Bag");
		loads(() -> content(home), bag);
		WebView view = content(home).getView().findViewById(R.id.webview);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Links under the shop URL stay in the WebView. Other links return true and must start an
		// activity whose data is that URL.
		assertFalse(client.shouldOverrideUrlLoading(view, shop + "?page=2"));
		assertTrue(client.shouldOverrideUrlLoading(view, "http://example.org/"));
		assertEquals("http://example.org/", shadowOf(home).getNextStartedActivity().getDataString());
		// The WebView must use the brand's WebUserAgent, and the shop URL must carry the login
		// email cookie.
		assertEquals(home.mTH.getBrandStringForKey("WebUserAgent"), view.getSettings().getUserAgentString());
		assertTrue(CookieManager.getInstance().getCookie(shop).contains("mem_loginEmail=" + EMAIL));
		// Adds an item to the bag over plain HTTP with the WebView's cookies. The page's
		// updateCart call must then raise the bag badge to 4.
		URLConnection page = new URL(bag + "?add=30011").openConnection();
		page.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(shop));
		page.getInputStream().readAllBytes();
		((JavaScriptInterface) shadowOf(view).getJavascriptInterface("JSInterface")).updateCart("added");
		waitFor(() -> "4".equals(badge(home.findViewById(R.id.btnShoppingBag))));
	}

	@Test
	public void inlineAdOpensItsPageInHome() throws Exception {
		HomeActivity home = signIn();
		// Taps the first row of the Skates list, then of the Orders list.
		for (String screen : new String[] { "Skates", "Orders" }) {
			menu(home, screen);
			ListView list = content(home).getView().findViewById(screen.equals("Orders") ? R.id.lvOrders : R.id.lvSkates);
			list.performItemClick(list.getChildAt(0), 0, 0);
		}
		// next is called twice, and the AdvertisementActivity returned after home is paused is the
		// one tested.
		next(home, AdvertisementActivity.class);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		AdvertisementActivity ad = next(home, AdvertisementActivity.class);
		ad.findViewById(R.id.ivAd).performClick();
		// The ad's tap must start a singleTop HomeActivity. The intent is delivered to the
		// existing home through onNewIntent, which must then load the inline ad's click URL.
		Intent back = shadowOf(ad).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, home.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, back);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		loads(() -> content(home), home.mTH.adInfo.getInlineAdInfo().getAdClickURL());
	}

	@Test
	public void adShoppingShowsItsUrl() {
		// AdShoppingActivity must load its AdUrl extra in the web fragment at R.id.fragment.
		String url = "http://127.0.0.1/shop";
		AdShoppingActivity shop = launch(AdShoppingActivity.class, new Intent().putExtra("AdUrl", url));
		loads(() -> shop.getSupportFragmentManager().findFragmentById(R.id.fragment), url);
	}
}
