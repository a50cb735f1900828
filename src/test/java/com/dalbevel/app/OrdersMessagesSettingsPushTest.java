/*
 * End-to-end screen tests for orders, messages, settings, about, push and analytics, run against
 * the shared BackEnd that Host resets before every test. Each test starts from home(), a signed-in
 * HomeActivity with all four messages loaded. It then changes screens through Host.menu and
 * Host.next and checks both what the views show and, through serverMessages or SERVER, what the
 * back end holds afterward. Message rows are tapped with raw touch events, while order rows and
 * menu entries use item clicks.
 */
package com.dalbevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.dalbevel.app.activity.ChangePasswordActivity;
import com.dalbevel.app.activity.HomeActivity;
import com.dalbevel.app.activity.MessageActivity;
import com.dalbevel.app.activity.MessageDetailActivity;
import com.dalbevel.app.activity.OrderDetailsActivity;
import com.dalbevel.app.activity.OrdersActivity;
import com.dalbevel.app.activity.StartActivity;
import com.dalbevel.app.activity.StoreDetailActivity;
import com.dalbevel.app.messaging.InstanceIdListenerService;
import com.dalbevel.app.messaging.THGcmIntentService;
import com.dalbevel.app.model.Message;
import com.dalbevel.app.model.Order;
import com.google.android.gms.iid.InstanceID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * ListView lays out only the rows that fit, and Host.row searches laid-out children, so the tall
 * h1200dp screen keeps the looked-up rows present.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class OrdersMessagesSettingsPushTest extends Host {

	static HomeActivity home() {
		HomeActivity h = signIn();
		// Beyond what signIn waits for, this also waits for exactly four messages, the count the
		// message tests index and assert against.
		waitFor(() -> h.mTH.adInfo != null && h.mTH.cards != null && h.mTH.hasStores() && h.mTH.getMessages().size() == 4);
		return h;
	}

	static List<Message> serverMessages(HomeActivity h) {
		List<List<Message>> got = new ArrayList<>();
		// Asks the web service directly instead of reading the cached list, so tests see what the
		// server stored after marks and deletes; the callback's result lands in a list that
		// waitFor polls.
		h.mTH.getWebService().getAccountMessages((r, ms) -> got.add(ms));
		waitFor(() -> !got.isEmpty());
		return got.get(0);
	}

	@Test
	public void ordersOpenBeforeTheAdHasLoaded() {
		HomeActivity h = home();
		// Clearing adInfo returns DalbeVel to its state before the ad loads; a tap on the first
		// order row must then record no started activity.
		h.mTH.adInfo = null;
		menu(h, "Orders");
		ListView list = h.findViewById(R.id.lvOrders);
		row(list, "W5001");
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertNull(shadowOf(h).getNextStartedActivity());
	}

	@Test
	public void ordersListAndDetailsForStoreAndWebOrdersWithUpsTracking() {
		HomeActivity h = home();
		menu(h, "Orders");
		ListView list = h.findViewById(R.id.lvOrders);
		row(list, "W5001");
		// innerText of the whole list gives the row texts in display order, so the pattern pins
		// W5003, then S1042, then W5001.
		assertTrue(text(list).matches("(?s).*W5003.*S1042.*W5001.*"));
		click(list, "S1042");
		OrderDetailsActivity store = next(h, OrderDetailsActivity.class);
		waitFor(() -> store.findViewById(R.id.tvTransaction) != null);
		assertEquals("1042", ((TextView) store.findViewById(R.id.tvTransaction)).getText().toString());
		assertEquals("(612) 555-0110", ((TextView) store.findViewById(R.id.tvStorePhone)).getText().toString());
		assertEquals("2900 Lake Shore Dr\nSuite 110\nMinneapolis, MN 55408", ((TextView) store.findViewById(R.id.tvStoreAddress)).getText().toString());
		ListView items = store.findViewById(R.id.lvOrderDetails);
		row(items, "Skate sharpening");
		row(items, "Mouth guard");

		menu(h, "Home");
		// The second half reaches the orders through the home screen's purchases tile, which
		// starts OrdersActivity, whereas the menu showed the list inside HomeActivity.
		h.findViewById(R.id.llPurchases).performClick();
		OrdersActivity orders = next(h, OrdersActivity.class);
		click(orders.findViewById(R.id.lvOrders), "W5001");
		OrderDetailsActivity web = next(orders, OrderDetailsActivity.class);
		waitFor(() -> web.findViewById(R.id.tvEmail) != null);
		assertEquals("Shipped", ((TextView) web.findViewById(R.id.tvOrderStatus)).getText().toString());
		assertEquals(EMAIL, ((TextView) web.findViewById(R.id.tvEmail)).getText().toString());
		ListView lines = web.findViewById(R.id.lvOrderDetails);
		row(lines, "Pro stick");
		row(lines, "Stick tape");
		click(lines, "1Z999AA10123456784");
		// The tracking row's click starts its ACTION_VIEW intent at once, so the intent is read
		// without waiting; the URL carries the tracking number as trackNums.
		Intent track = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, track.getAction());
		assertEquals("http://wwwapps.ups.com/WebTracking/track?track=yes&trackNums=1Z999AA10123456784", track.getDataString());
	}

	@Test
	public void messagesShowUnreadMarksAndTapMarksReadAndOpensByType() {
		HomeActivity h = home();
		// Three of the four messages are unread, and the menu label shows that count after its
		// name.
		assertTrue(text(h.findViewById(R.id.actions)).contains("Messages 3"));
		menu(h, "Messages");
		ListView lv = h.findViewById(android.R.id.list);
		String[] subjects = { "Winter sale", "Skates ready for pickup", "Double points weekend", "Your order has shipped" };
		// Unread marks in subject order: only the third message starts out read, so its icon is
		// INVISIBLE.
		int[] marks = { View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE };
		for (int i = 0; i < 4; i++)
			assertEquals(subjects[i], marks[i], row(lv, subjects[i]).findViewById(R.id.ivUnreadIcon).getVisibility());

		// The message type decides the target, so tapping the shipped-order message opens
		// OrderDetailsActivity with W5001 as its parcelled order.
		touch(row(lv, "Your order has shipped"), 10, 10);
		assertEquals("W5001", next(h, OrderDetailsActivity.class).getIntent().<Order>getParcelableExtra("com.dalbevel.mobile.order").orderNumber);
		touch(row(lv, "Skates ready for pickup"), 10, 10);
		StoreDetailActivity store = next(h, StoreDetailActivity.class);
		assertEquals("Uptown", ((TextView) store.findViewById(R.id.tvStoreName)).getText().toString());
		touch(row(lv, "Winter sale"), 10, 10);
		MessageDetailActivity detail = next(h, MessageDetailActivity.class);
		assertEquals("Winter sale", ((TextView) detail.findViewById(R.id.tvMessageSubject)).getText().toString());
		// The detail WebView loads a URL ending in the message id, 9004 for this message.
		waitFor(() -> String.valueOf(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl()).endsWith("/msg/9004"));

		assertEquals(View.INVISIBLE, row(lv, "Winter sale").findViewById(R.id.ivUnreadIcon).getVisibility());
		// Opening the three unread messages leaves none unread, so the count disappears and the
		// next menu label follows Messages directly; the loop below checks that the server agrees.
		assertTrue(text(h.findViewById(R.id.actions)).contains("Messages Skates"));
		for (Message m : serverMessages(h))
			assertTrue(m.subject, m.isRead());

		MessageActivity screen = launch(MessageActivity.class, new Intent(h, MessageActivity.class));
		// A standalone MessageActivity lists the same messages.
		row(screen.findViewById(android.R.id.list), "Your order has shipped");
	}

	@Test
	public void leftSwipeAsksAndYesDeletesTheMessage() {
		HomeActivity h = home();
		menu(h, "Messages");
		ListView lv = h.findViewById(android.R.id.list);
		// x runs from 300 down to 20 at a fixed y, a leftward swipe across the row, which asks for
		// confirmation before deleting.
		touch(row(lv, "Winter sale"), 300, 200, 100, 20);
		AlertDialog ask = alert("Are you sure you want to permanently remove this message?");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !text(lv).contains("Winter sale"));
		assertEquals(3, lv.getAdapter().getCount());
		List<Integer> left = new ArrayList<>();
		for (Message m : serverMessages(h))
			left.add(m.messageId);
		// The server keeps the other three in their order, which shows the deleted Winter sale was
		// message 9004.
		assertEquals(Arrays.asList(9002, 9003, 9001), left);
	}

	@Test
	public void settingsShowUserAndChangePasswordSavesRefusesAndChecksBlank() {
		HomeActivity h = home();
		menu(h, "Settings");
		assertEquals("Sam Skater", ((TextView) h.findViewById(R.id.tvSettingsName)).getText().toString());
		assertEquals(EMAIL, ((TextView) h.findViewById(R.id.tvSettingsEmail)).getText().toString());
		assertEquals("12 Blue Line Ave\nApt 4\nMinneapolis, MN 55401", ((TextView) h.findViewById(R.id.tvSettingsAddress)).getText().toString());
		assertEquals("(612) 555-0142", ((TextView) h.findViewById(R.id.tvSettingsPhone)).getText().toString());
		h.findViewById(R.id.btnChangePassword).performClick();
		ChangePasswordActivity c = next(h, ChangePasswordActivity.class);
		// Saving with every field empty is refused first, by the required check on the new
		// password.
		c.findViewById(R.id.btnChgPwdSave).performClick();
		alert("New password is required.");
		type(c, R.id.etChgPwdCurrentPassword, "Wrong123");
		type(c, R.id.etChgPwdNewPassword, "Puck456");
		type(c, R.id.etChgPwdConfirmPassword, "Puck456");
		c.findViewById(R.id.btnChgPwdSave).performClick();
		alert("The current password is not correct.");
		// Only the current password is retyped; the new and confirm fields still hold the values
		// typed for the refused attempt.
		type(c, R.id.etChgPwdCurrentPassword, PASSWORD);
		c.findViewById(R.id.btnChgPwdSave).performClick();
		waitFor(c::isFinishing);
		menu(h, "Log Out");
		assertEquals(StartActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
		// signIn fails with a timeout unless the server now accepts the new password, so this
		// completes the check of the change.
		signIn(EMAIL, "Puck456");
	}

	@Test
	public void aboutShowsVersionAndOpensSourceLink() {
		HomeActivity h = home();
		menu(h, "About");
		TextView version = h.findViewById(R.id.tvAboutVersion);
		assertEquals("Version: 1.0.0 - build: 1004", version.getText().toString());
		((ViewGroup) version.getParent()).getChildAt(1).performClick();
		Intent source = shadowOf(h).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, source.getAction());
		assertEquals(h.getString(R.string.sources_link), source.getDataString());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pushIsStoredNotifiedAndDeepLinkedOnceDataLoadsAndTokensReachTheServer() throws Exception {
		HomeActivity h = home();
		InstanceID ids = InstanceID.getInstance(h);
		String token = ids.getToken(DalbeVel.GCM_SENDER_ID, "GCM");
		waitFor(() -> token.equals(SERVER.getPushToken(EMAIL)));
		// Clearing InstanceID's preferences drops the stored token, so the refresh service obtains
		// a new one, and the wait checks that it reached the server for this user.
		h.getSharedPreferences(InstanceID.PREFS, Context.MODE_PRIVATE).edit().clear().commit();
		Robolectric.setupService(InstanceIdListenerService.class).onTokenRefresh();
		String refreshed = ids.getToken(DalbeVel.GCM_SENDER_ID, "GCM");
		waitFor(() -> refreshed.equals(SERVER.getPushToken(EMAIL)));

		// Each case holds the message type id, the message id, the extra naming the linked record,
		// its value, the activity the deep link must open, and the title of the alert shown over
		// it, or null when none appears.
		Object[][] cases = { { "1", "9001", "ord_id", "5001", OrderDetailsActivity.class, "Order Update" },
				{ "2", "9002", "loc_id", "1", StoreDetailActivity.class, "Service Center" }, { "4", "9004", "svc_id", "0", MessageDetailActivity.class, null } };
		for (Object[] c : cases) {
			Bundle data = new Bundle();
			data.putString("alert", "Alert " + c[1]);
			data.putString("message_id", (String) c[1]);
			data.putString("app_msg_tp_id", (String) c[0]);
			data.putString((String) c[2], (String) c[3]);
			Robolectric.setupService(THGcmIntentService.class).onMessageReceived("sender", data);
			List<Notification> posted = shadowOf((NotificationManager) h.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
			Notification n = posted.get(posted.size() - 1);
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
			// The notification's content intent targets StartActivity; launching it leads to
			// HomeActivity, which in turn starts the linked screen.
			HomeActivity home = next(launch(StartActivity.class, open), HomeActivity.class);
			next(home, (Class<? extends Activity>) c[4]);
			if (c[5] != null)
				assertEquals(c[5], alertTitle(alert("Alert " + c[1])));
			// Opening the push marks its message read in the cached list.
			assertTrue(home.mTH.getMessage(Integer.parseInt((String) c[1])).isRead());
		}
	}

	@Test
	public void screensSendAnalyticsAndStartHandsTheDeviceIdToCrashlytics() {
		// A marker value is set first, so the equality below proves that signing in replaced it
		// with the device id.
		Crashlytics.setUserIdentifier("unset");
		HomeActivity h = home();
		assertEquals(h.mTH.getDeviceId(), Crashlytics.getUserIdentifier());
		menu(h, "Messages");
		touch(row(h.findViewById(android.R.id.list), "Winter sale"), 10, 10);
		List<String> hits = new ArrayList<>();
		for (Map<String, String> hit : h.mTH.analyticsTracker.getHits())
			hits.add(hit.get("screen") + "/" + hit.get("category") + "/" + hit.get("action"));
		assertTrue(hits.toString(), hits.containsAll(Arrays.asList("LeftNav/ViewedMessageList/na", "MessageList/ViewedMessageList/na",
				"MessageDetail/ViewedMessageDetail/na")));
	}
}
