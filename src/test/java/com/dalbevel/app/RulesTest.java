/*
 * Unit checks of model parsing and app rules, run under Robolectric for Android types such as
 * Parcel, Bundle and SharedPreferences but without the back end. Models are built from literal
 * JSON, XML or Bundles, sent through copy for Parcelable round trips, and compared as whole lists
 * of fields so that one assertion covers a model. Dates are compared through at, which prints them
 * to the minute in the default time zone, so strings parsed in local time compare the same in any
 * zone.
 */
package com.dalbevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalbevel.app.activity.CreateRewardsActivity;
import com.dalbevel.app.model.APIResult;
import com.dalbevel.app.model.AdvertisementInfo;
import com.dalbevel.app.model.Card;
import com.dalbevel.app.model.CartTotal;
import com.dalbevel.app.model.Market;
import com.dalbevel.app.model.MarketingInfo;
import com.dalbevel.app.model.Message;
import com.dalbevel.app.model.Order;
import com.dalbevel.app.model.PushNotification;
import com.dalbevel.app.model.Rewards;
import com.dalbevel.app.model.Shipment;
import com.dalbevel.app.model.Skate;
import com.dalbevel.app.model.Store;
import com.dalbevel.app.utility.StringUtils;
import com.dalbevel.app.utility.Utilities;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.DateTypeAdapter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	static <T extends Parcelable> T copy(T in, Parcelable.Creator<T> creator) {
		Parcel p = Parcel.obtain();
		in.writeToParcel(p, 0);
		// The parcel must be rewound before reading, or the creator would read from the end of the
		// written data.
		p.setDataPosition(0);
		return creator.createFromParcel(p);
	}

	static String at(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// %tF prints the year-month-day date and %<tR reuses the same Calendar for 24-hour hours
		// and minutes, so seconds drop out of the comparison.
		return String.format("%tF %<tR", c);
	}

	@Test
	public void apiResultKeepsTheFailureDefaultsFromAMissingKeyOn() throws Exception {
		APIResult r = new APIResult(new JSONObject("{\"status_code\":0,\"success\":true,\"error_message\":\"x\",\"return_to_start\":true}"));
		assertEquals(0, r.statusCode);
		assertTrue(r.success);
		// Only status_code and success are taken from this JSON: with the go-to-login key absent,
		// errorMessage and returnToStart keep their defaults even though the JSON sets them.
		assertFalse(r.goToLogin);
		assertEquals("Request failed.", r.errorMessage);
		assertFalse(r.returnToStart);
	}

	@Test
	public void rewardsLevelsBlocksOf300AndAvailableDollars() throws Exception {
		String[] levels = { "Silver", "Gold", "Platinum", "Silver" };
		for (int i = 0; i < 4; i++)
			assertEquals(levels[i], new Rewards(new JSONObject("{\"card_tp_id\":" + (10001 + i) + "}")).getRewardsLevel());
		Rewards r = new Rewards(new JSONObject("{\"card_tp_id\":10002,\"card_tp_desc\":\"G\",\"card_num\":\"1\",\"breakaway_points\":\"900\",\"next_reward_level\":\"\",\"rewards_available\":\"12.5\"}"));
		// With breakaway_points 900 and an empty next level, all 900 points count as pending and
		// none as current; rewards_available 12.5 prints with a dollar sign and two decimals.
		assertEquals(0, r.getCurrentRewards());
		assertEquals(900, r.getPendingRewards());
		assertEquals("$12.50", r.getAvailableRewards());
		r.rewardsPoints = null;
		r.rewardsAvailable = null;
		// Null points and a null amount count as zero points and $0.00.
		assertEquals(0, r.getCurrentRewards() + r.getPendingRewards());
		assertEquals("$0.00", r.getAvailableRewards());
	}

	@Test
	public void marketsSortByNameBehindShowAll() throws Exception {
		ArrayList<Market> markets = new ArrayList<>();
		for (String name : new String[] { "Twin Cities", "Chicago", "Denver" })
			markets.add(new Market(new JSONObject("{\"mkt_id\":" + name.length() + ",\"mkt_desc\":\"" + name + "\"}")));
		Collections.sort(markets);
		DalbeVel th = ((DalbeVelApp) RuntimeEnvironment.getApplication()).dalbeVel;
		th.setMarkets(markets);
		// A second call still yields four entries: the Show All entry is placed first once, ahead
		// of the three markets sorted by name.
		th.setMarkets(markets);
		assertEquals(4, th.getMarkets().size());
		assertEquals(Market.SHOW_ALL_MARKET_ID, th.getMarkets().get(0).marketId);
		assertEquals("[ Show All ]", th.getMarkets().get(0).marketDescription);
		assertEquals("Chicago", th.getMarkets().get(1).marketDescription);
		assertEquals(7, th.getMarkets().get(1).marketId);
		assertEquals("Twin Cities", th.getMarkets().get(3).marketDescription);
	}

	static MarketingInfo.HomePageInfo ad(String endDate) {
		// endDate is spliced in as a complete field with its trailing comma, or as empty to leave
		// end_date out; the default images are listed largest first, the reverse of image_urls.
		String json = "{\"home_page_ad\":{" + endDate + "\"image_urls\":[\"p.png\",\"p@2x.png\",\"p@3x.png\"],\"url\":\"/promo\","
				+ "\"default_image_urls\":[\"d@3x.png\",\"d@2x.png\",\"d.png\"],\"default_url\":\"/shop\"}}";
		// DateTypeAdapter lets Gson parse the ISO end date into a Date.
		return new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create()
				.fromJson(json, MarketingInfo.class).getHomePageInfo();
	}

	@Test
	public void urlForScaleAndAdExpiry() {
		MarketingInfo.HomePageInfo live = ad("\"end_date\":\"2099-12-31T23:59:59Z\",");
		assertFalse(live.isAdExpired());
		assertEquals("/promo", live.getClickURL());
		// For the live ad, scale 120 picks the plain file, 240 the @3x file and 320 the @2x file.
		assertEquals("p.png", live.getAdURL(120));
		assertEquals("p@3x.png", live.getAdURL(240));
		assertEquals("p@2x.png", live.getAdURL(320));
		for (MarketingInfo.HomePageInfo old : Arrays.asList(ad("\"end_date\":\"2001-01-01T00:00:00Z\","), ad(""))) {
			// A past or missing end date counts as expired and switches both the click URL and the
			// images to the defaults; d.png is picked though listed last, so the choice follows
			// the file name, not the position.
			assertTrue(old.isAdExpired());
			assertEquals("/shop", old.getClickURL());
			assertEquals("d.png", old.getAdURL(120));
		}
		// With no file for the requested scale, the result is null.
		assertNull(MarketingInfo.urlForScale(Arrays.asList("a@2x.png"), 120));
	}

	@Test
	public void storeHoursFromXmlAndAddressWithoutAnEmptySecondLine() throws Exception {
		Store s = new Store(new JSONObject("{\"loc_id\":4,\"mkt_id\":2,\"loc_name\":\"Rink\",\"addr1\":\"1 Ice St\",\"addr2\":null,"
				+ "\"city\":\"Eagan\",\"state\":\"MN\",\"zip\":\"55121\",\"phone\":\"1\",\"latitude\":44.8,\"longitude\":-93.1,"
				+ "\"store_hours\":\"<p><dl><dt>Sunday</dt><dd>Noon - 5</dd><dt>Monday</dt><dd>9 - 9</dd><dt>Sunday</dt><dd>Closed</dd></dl><dl><dt>X</dt><dd>Y</dd></dl></p>\"}"));
		// A null addr2 is left out, and the empty string below gives the same three lines.
		assertEquals("1 Ice St\nEagan, MN\n55121", s.getAddress());
		s.addressLine2 = "";
		assertEquals("1 Ice St\nEagan, MN\n55121", s.getAddress());
		// Only the first dl is read; each dt names a day and the dd after it that day's hours, and
		// a repeated day keeps its later hours.
		assertEquals("{Monday=9 - 9, Sunday=Closed}", s.getStoreHours().toString());
		for (String xml : Arrays.asList(null, "Closed", "<p/>")) {
			Store none = new Store();
			none.storeHoursXML = xml;
			// No hours text, plain text and an empty element each give an empty map.
			assertTrue(none.getStoreHours().isEmpty());
		}
	}

	@Test
	public void orderAndShipmentDatesAndOrderAddress() throws Exception {
		Order o = new Order(new JSONObject("{\"order_id\":1,\"order_no\":\"W1\",\"order_status\":\"Shipped\",\"order_dt\":\"2024-11-02 14:20:00\","
				+ "\"order_tot\":19.5,\"loc_id\":0,\"order_tp\":1,\"rms_cashierid\":0,\"rms_transaction\":0}"));
		assertEquals("2024-11-02 14:20", at(o.orderDate));
		assertEquals(19.5f, o.orderAmount, 0);
		// order_tp 1 reads as Web, and TYPE_STORE reads as Store.
		assertEquals("Web", o.getOrderType());
		o.orderType = Order.TYPE_STORE;
		o.loadOrderDetails(new JSONObject("{\"StoreItems\":[],\"loc_addr1\":\"1 Ice St\",\"loc_addr2\":null,\"loc_csz\":\"Eagan, MN 55121\","
				+ "\"loc_name\":\"Rink\",\"loc_phone\":\"1\",\"register\":2,\"cashier\":3,\"trx_no\":4}"));
		// The store address joins loc_addr1 and loc_csz, skipping the null second line.
		assertEquals("1 Ice St\nEagan, MN 55121", o.getAddress());
		assertEquals("Store", o.getOrderType());
		assertTrue(o.shipments.isEmpty());
		assertEquals("", new Order().getAddress());
		// Shipment dates are parsed from the long form with weekday, month name and 12-hour time,
		// so 04:45 PM prints as 16:45; the plain numeric form gives null.
		assertEquals("2024-11-04 16:45", at(Shipment.getShipmentDateFromString("Monday, November 04, 2024 04:45 PM")));
		assertNull(Shipment.getShipmentDateFromString("2024-11-04 16:45:00"));
	}

	@Test
	public void parcelRoundTrips() throws Exception {
		Card c = copy(new Card(new JSONObject("{\"card_tp_id\":1,\"card_num\":60010001,\"amt_left\":50.25,\"is_gift_card\":1,\"is_sharpening\":0}")), Card.CREATOR);
		// An absent pin comes back as -1, and the 1/0 flags become true and false.
		assertEquals(Arrays.asList(1, 60010001, 50.25f, -1, true, false), Arrays.asList(c.cardType, c.cardNumber, c.amountLeft, c.pin, c.isGiftCard, c.isSharpening));

		Order o = new Order();
		o.orderId = 5;
		o.orderNumber = "S1";
		o.orderAmount = 9.99f;
		o.orderStatus = "Done";
		o.locationId = 2;
		o.orderDate = new Date(1234567890123L);
		o.orderType = Order.TYPE_STORE;
		o.rmsCashierId = 7;
		o.rmsTransaction = 8;
		o = copy(o, Order.CREATOR);
		assertEquals(Arrays.asList(5, "S1", 9.99f, "Done", 2, 1234567890123L, 2, 7, 8),
				Arrays.asList(o.orderId, o.orderNumber, o.orderAmount, o.orderStatus, o.locationId, o.orderDate.getTime(), o.orderType, o.rmsCashierId, o.rmsTransaction));

		Store s = new Store();
		s.locationId = 3;
		s.marketId = 2;
		s.locationName = "N";
		s.addressLine1 = "A1";
		s.city = "C";
		s.state = "IL";
		s.zip = "Z";
		s.phone = "P";
		s.latitude = 41.7508;
		s.longitude = -88.1535;
		s.storeHoursXML = "<dl/>";
		s = copy(s, Store.CREATOR);
		// The unset addressLine2 survives the round trip as null.
		assertEquals(Arrays.asList(3, 2, "N", "A1", null, "C", "IL", "Z", "P", 41.7508, -88.1535, "<dl/>"), Arrays.asList(s.locationId, s.marketId,
				s.locationName, s.addressLine1, s.addressLine2, s.city, s.state, s.zip, s.phone, s.latitude, s.longitude, s.storeHoursXML));

		Message m = new Message(new JSONObject("{\"app_msg_id\":9,\"app_msg_tp_id\":2,\"ord_id\":3,\"svc_id\":4,\"loc_id\":1,\"subj\":\"S\","
				+ "\"short_desc\":\"D\",\"icon_url\":\"I\",\"content_url\":\"U\",\"push_dt\":\"2025-01-12 15:30:00\",\"exp_dt\":\"\",\"view_dt\":\"2025-01-13 08:00:00\"}"));
		m = copy(m, Message.CREATOR);
		// An empty exp_dt parses to a null expiration date.
		assertEquals(Arrays.asList(9, 2, 3, 4, 1, "S", "D", "I", "U", "2025-01-12 15:30", null, "2025-01-13 08:00"),
				Arrays.asList(m.messageId, m.appMessageTypeId, m.orderId, m.serviceId, m.locationId, m.subject, m.shortDescription, m.iconUrl,
						m.messageDetailUrl, at(m.pushDate), m.expirationDate, at(m.viewDate)));
		m.pushDate = null;
		m.viewDate = null;
		m.expirationDate = new Date(5);
		m = copy(m, Message.CREATOR);
		// Null dates round-trip as null, a message without a view date is unread, and a set
		// expiration keeps its milliseconds.
		assertTrue(m.pushDate == null && !m.isRead() && m.expirationDate.getTime() == 5);

		Skate k = new Skate(new JSONObject("{\"prod_id\":11,\"prod_desc\":\"Game\",\"skate_sharpening_tp_desc\":\"FBV\",\"skate_sharpening_cut_desc\":\"90/50\"}"));
		k.isDefault = true;
		k = copy(k, Skate.CREATOR);
		assertEquals(Arrays.asList(11, "Game", "FBV", "90/50", true), Arrays.asList(k.productId, k.description, k.sharpenType, k.cutDescription, k.isDefault));

		Bundle b = new Bundle();
		for (String[] kv : new String[][] { { "alert", "Hi" }, { "message_id", "6" }, { "app_msg_tp_id", "1" }, { "ord_id", "5001" }, { "svc_id", "2" }, { "loc_id", "3" } })
			b.putString(kv[0], kv[1]);
		PushNotification p = copy(new PushNotification(b), PushNotification.CREATOR);
		// The Bundle holds strings, and the getters read them back as numbers.
		assertEquals(Arrays.asList("Hi", 6, 1, 5001, 2, 3), Arrays.asList(p.getAlert(), p.getMessageId(), p.getAppMessageTypeId(), p.getOrderId(), p.getServiceId(), p.getLocationId()));

		CartTotal t = copy(new CartTotal(new JSONObject("{\"total_items\":3,\"total_quantity\":5}")), CartTotal.CREATOR);
		assertEquals(Arrays.asList(3, 5), Arrays.asList(t.totalItems, t.totalQuantity));
	}

	@Test
	public void pushNotificationTitlesByType() {
		String[] titles = { "Test Message", "Order Update", "Service Center", "Breakaway Promotion", "Marketing" };
		Bundle b = new Bundle();
		for (int i = 0; i < titles.length; i++) {
			b.putString("app_msg_tp_id", String.valueOf(i));
			assertEquals(titles[i], new PushNotification(b).getTitle());
		}
		b.putString("app_msg_tp_id", "5");
		String other = new PushNotification(b).getTitle();
		// Ids 5 and -1 share one fallback title outside the five known ones, and an empty Bundle
		// gets the title of type 0.
		assertFalse(Arrays.asList(titles).contains(other));
		b.putString("app_msg_tp_id", "-1");
		assertEquals(other, new PushNotification(b).getTitle());
		assertEquals("Test Message", new PushNotification(new Bundle()).getTitle());
	}

	@Test
	public void formatPhoneNumberGivesTheExamplesOfItsComment() {
		assertEquals("555-1234", CreateRewardsActivity.formatPhoneNumber("5551234"));
		// Non-digits are stripped before formatting: seven digits give the dash form, and ten
		// digits, or eleven starting with 1 as in the +1 case, give the 1(...) form, while twelve
		// digits and null give an empty string.
		assertEquals("1(555)123-4567", CreateRewardsActivity.formatPhoneNumber("5551234567"));
		assertEquals("1(555)123-4567", CreateRewardsActivity.formatPhoneNumber("+1 (555) 123-4567"));
		assertEquals("", CreateRewardsActivity.formatPhoneNumber("555123456789"));
		assertEquals("", CreateRewardsActivity.formatPhoneNumber(null));
	}

	@Test
	public void advertisementInfoReadsKeyValuePairs() throws Exception {
		AdvertisementInfo info = new AdvertisementInfo();
		SAXParserFactory f = SAXParserFactory.newInstance();
		f.setNamespaceAware(true);
		f.newSAXParser().parse(new InputSource(new StringReader("<dict><key>ad_placement_url</key><string>http://a/x</string><key>home_page_end_date</key><string>2099-01-01T00:00:00Z</string>"
				+ "<key>gift_card</key><string>g.png</string><key>unknown</key><string>u</string><key>skate_sharpen_card</key><string>s.png</string></dict>")), info);
		assertEquals("http://a/x", info.getAdPlacementUrl());
		assertEquals("g.png", info.getGiftCardUrl());
		assertEquals("s.png", info.getSkateSharpenCardUrl());
		// No home page click key appears, so its getter stays null.
		assertNull(info.getHomePageClickUrl());
		assertFalse(info.isAdExpired());
		info.setHomePageEndDate("2001-01-01T00:00:00Z");
		assertTrue(info.isAdExpired());
		// An unparseable or null end date counts as expired, just as a past one does.
		info.setHomePageEndDate("soon");
		assertTrue(info.isAdExpired());
		info.setHomePageEndDate(null);
		assertTrue(info.isAdExpired());
	}

	@Test
	public void registrationExpiryIsThirtyDays() {
		// The 30L makes the product a long: 30 days is 2,592,000,000 ms, beyond the int maximum of
		// 2,147,483,647.
		assertEquals(30L * 24 * 3600 * 1000, DalbeVel.REGISTRATION_EXPIRY_TIME_MS);
	}

	@Test
	public void environmentsAndTheSavedTokenVersionRule() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences(DalbeVel.PREF_ID, 0);
		try {
			// With appVersion 1003 stored, the saved token does not count: isAuthenticated stays
			// false, yet the token stays stored, and once appVersion is removed the same token is
			// accepted.
			prefs.edit().putString(DalbeVel.PREF_ENVIRONMENT, "DEV").putString(DalbeVel.PREF_AUTH_TOKEN, "t1").putInt("appVersion", 1003).commit();
			DalbeVel th = new DalbeVel(app);
			// The environment preference sets AppData's flags and DalbeVel.BUILD_TYPE when a
			// DalbeVel is constructed; with none saved, production is chosen.
			assertTrue(AppData.isDev() && !AppData.isProd() && !AppData.isStaging());
			assertEquals(DalbeVel.BUILD_TYPE_DEV, DalbeVel.BUILD_TYPE);
			assertFalse(th.isAuthenticated);
			assertEquals("t1", prefs.getString(DalbeVel.PREF_AUTH_TOKEN, null));
			prefs.edit().putString(DalbeVel.PREF_ENVIRONMENT, "STAGING").remove("appVersion").commit();
			assertTrue(new DalbeVel(app).isAuthenticated);
			assertTrue(AppData.isStaging() && !AppData.isDev());
			// An empty token counts as no token.
			prefs.edit().remove(DalbeVel.PREF_ENVIRONMENT).putString(DalbeVel.PREF_AUTH_TOKEN, "").commit();
			th = new DalbeVel(app);
			assertTrue(AppData.isProd());
			assertEquals(DalbeVel.BUILD_TYPE_PRODUCTION, DalbeVel.BUILD_TYPE);
			assertFalse(th.isAuthenticated);
			th.saveAuthenticationToken(app, "t2");
			// Saving null leaves the earlier token in place.
			th.saveAuthenticationToken(app, null);
			assertEquals("t2", th.getSavedAuthentication(app));
			assertTrue(new DalbeVel(app).isAuthenticated);
			th.deleteAuthenticationToken(app);
			assertNull(th.getSavedAuthentication(app));
		} finally {
			// Clearing the preferences and constructing a DalbeVel again puts the environment back
			// to production for the tests that follow.
			prefs.edit().clear().commit();
			new DalbeVel(app);
		}
	}

	@Test
	public void utilities() {
		// md5 returns the digest as 32 lowercase hex digits.
		assertEquals("00411460f7c92d2124a67ea0f4cb5f85", Utilities.md5("363"));
		assertEquals("2015-03-01 14:05", at(Utilities.getOrderDateFromString("2015-03-01 14:05:00")));
		// Order dates need the dash date followed by a time with seconds; a slash date gives null,
		// and formatDate writes month/day/year.
		assertNull(Utilities.getOrderDateFromString("03/01/2015"));
		assertEquals("03/01/2015", Utilities.formatDate(Utilities.getOrderDateFromString("2015-03-01 00:00:00")));
		// isBlank is true for null and for whitespace-only text, and false once any other
		// character appears.
		assertTrue(StringUtils.isBlank(null) && StringUtils.isBlank(" \t"));
		assertFalse(StringUtils.isBlank(" a "));
	}
}
