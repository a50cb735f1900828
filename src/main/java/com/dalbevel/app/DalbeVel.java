/*
 * Central holder for app-wide state that screens read and change directly through public fields
 * and getter/setter pairs. The constructor resolves the environment from the saved preference
 * first and BuildConfig.ENVIRONMENT second. That sets the static BUILD_TYPE, which
 * getBrandStringForKey uses to pick the "dev" or "prod" section of the raw urls JSON, so the web
 * service URL depends on that order. Message, order, store and market lists are created lazily as
 * empty lists. deleteAuthenticationToken wipes the stored session keys and several caches
 * together, and a saved token is only honoured under the app version code it was stored with.
 */
package com.dalbevel.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalbevel.app.api.WebService;
import com.dalbevel.app.model.Card;
import com.dalbevel.app.model.CartTotal;
import com.dalbevel.app.model.Market;
import com.dalbevel.app.model.MarketingInfo;
import com.dalbevel.app.model.Message;
import com.dalbevel.app.model.Order;
import com.dalbevel.app.model.PushNotification;
import com.dalbevel.app.model.Rewards;
import com.dalbevel.app.model.Skate;
import com.dalbevel.app.model.Store;
import com.dalbevel.app.model.User;
import com.dalbevel.app.utility.StringUtils;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Holds app-wide state: analytics tracker, environment, web service, device id and cached account
 * data. One instance is built in DalbeVelApp.onCreate. Its constructor reads the preference
 * file named by PREF_ID.
 */
@SuppressWarnings({ "unused", "deprecation" })
public class DalbeVel {
	
	// ======================================================
	// Constants
	// ======================================================
	
	public static final String TAG = DalbeVel.class.getSimpleName();
	
	public static final String GCM_SENDER_ID = "305802648790";
	
	// The L suffix makes the product long: 1000 × 3600 × 24 × 30 = 2,592,000,000 ms (30 days),
	// which is above the int maximum of 2,147,483,647 and would overflow as int arithmetic.
	public static final long  REGISTRATION_EXPIRY_TIME_MS = 1000L * 3600 * 24 * 30;

	// ======================================================
	// Environment constants
	// ======================================================

	public static final int BUILD_TYPE_DEV = 0;
	public static final int BUILD_TYPE_PRODUCTION = 2;

	// Set by the constructor from the resolved environment; before that it holds the int default
	// 0, which equals BUILD_TYPE_DEV. getBrandStringForKey treats every value other than
	// BUILD_TYPE_DEV as production.
	public static int BUILD_TYPE;

	// ======================================================
	// Preference Constants
	// ======================================================

	public static final String PREF_ID = "com.dalbevel.app";

	// Keys inside the PREF_ID preference file. Sign-out through deleteAuthenticationToken removes
	// the auth token, current push token, push notification and selected skate keys, but leaves
	// device id, password hash and username in place.
	public static final String PREF_AUTH_TOKEN = "auth_token";
	public static final String PREF_PUSH_TOKEN_CURRENT = "push_token_current";
	public static final String PREF_DEVICE_ID = "deviceId";
	public static final String PREF_PASSWORD_HASH = "password_hash";
	public static final String PREF_USERNAME = "username";

	//Push Notifications
	public static final String PREF_PUSH_NOTIFICATION = "push_notification";

	//Saved reference to last skate used
	public static final String PREF_SELECTED_SKATE = "selected_skate";

	//Environment
	public static final String PREF_ENVIRONMENT = "environment";

	//First Launch
	public static final String PREF_KEY_FIRST_LAUNCH = "first_launch";

	//URL/KEY constants
	public static final String SHOP_KEY = "ShoppingUrl";
	public static final String MARKETING_KEY = "MarketingData";
	public static final String FORGOT_PASSWORD_KEY = "ForgotPasswordUrl";
	public static final String USER_AGENT_KEY = "WebUserAgent";

	public static final String MENU_ITEM_TYPE_LINE = "MENU_LINE";
	public static final String MENU_ITEM_TYPE_EMPTY = "MENU_EMPTY";
	public static final String MENU_ITEM_TYPE_TEXT = "MENU_TEXT";

	// ======================================================
	// Product Constants
	// ======================================================

	public static final String PRODUCT_TL = "totalLacrosse";

	// ======================================================
	// Intent Constants
	// ======================================================

	public static final int TH_ACTIVITY_RELOAD_SKATES = 100;
	public static final String TH_EXTRA_TYPE = "com.dalbevel.app.extra.type";


	// ======================================================
	// Parcelable Constants
	// ======================================================

	public static final String PARCEL_STORE = "com.dalbevel.mobile.store";
	public static final String PARCEL_MESSAGE = "com.dalbevel.mobile.message";
	public static final String PARCEL_ORDER = "com.dalbevel.mobile.order";
	public static final String PARCEL_CARD = "com.dalbevel.mobile.card";
	public static final String PARCEL_NOTIFICATION = "com.dalbevel.mobile.notification";

	public static final String STORE_JSON = "com.dalbevel.app.store.json";
	public static final String EVENT_MESSAGE_COUNT_CHANGED = "message_count_changed";

	// ======================================================
	// Fields
	// ======================================================

	private static final String PROPERTY_APP_VERSION = "appVersion";

	// ======================================================
	// Analytics Properties
	// ======================================================

	//Google Analytics
	private static final String PROPERTY_ID = "UA-215861-7";

	//Screens
	public static String GA_SCREEN_REWARDS_QR_PAGE	= "RewardsQRCode";
	public static String GA_SCREEN_SKATE_SHARPEN_LIST = "SkateSharpenList";
	public static String GA_SCREEN_SKATE_SHARPEN_DETAIL	= "SkateSharpenDetail";
	public static String GA_SCREEN_STORE_LIST = "StoreList";
	public static String GA_SCREEN_STORE_DETAIL = "StoreDetail";
	public static String GA_SCREEN_GIFT_CARD_LIST = "GiftCardList";
	public static String GA_SCREEN_GIFT_CARD_DETAIL = "GiftCardDetail";
	public static String GA_SCREEN_GIFT_CARD_VER_PASS = "GiftCardVerPwd";
	public static String GA_SCREEN_ORDER_DETAIL = "OrderDetail";
	public static String GA_SCREEN_MESSAGES_LIST = "MessageList";
	public static String GA_SCREEN_MESSAGES_DETAIL = "MessageDetail";
	public static String GA_SCREEN_NAV = "LeftNav";
	public static String GA_SCREEN_SHOPPING_BAG = "ShoppingBag";
	public static String GA_AD_DETAIL	= "AdDetail";

	//Events
	public static String GA_EVT_SKATE_SHARPEN_SAVE = "SaveSkateSharpen";
	public static String GA_EVT_QR_CODE_VIEW = "ViewQRCode";
	public static String GA_EVT_SHARPEN_LIST_VIEW = "ViewSharpenList";
	public static String GA_EVT_SHARPEN_DETAIL_VIEW = "ViewSharpenDetail";
	public static String GA_EVT_CALLED_STORE = "CalledStore";
	public static String GA_EVT_EMAILED_STORE = "EmailedStore";
	public static String GA_EVT_STORE_VIEWED = "StoreMapViewed";
	public static String GA_EVT_STORE_GETDIRECTIONS = "StoreGetDirections";
	public static String GA_EVT_GIFT_CARD_LIST_VIEW = "ViewedGiftCardList";
	public static String GA_EVT_GIFT_CARD_DETAIL_VIEW = "ViewedGiftCardDetail";
	public static String GA_EVT_GIFT_CARD_SHOW_PIN = "GiftCardShowPin";
	public static String GA_EVT_GIFT_CARD_PIN_VERIFIED	= "GiftCardPinVerified";
	public static String GA_EVT_AD_DETAIL = "ViewedAdDetail";
	public static String GA_EVT_AD_SITE = "ClickedAdWebsite";
	public static String GA_EVT_MESSAGE_LIST_VIEW = "ViewedMessageList";
	public static String GA_EVT_MESSAGE_DETAIL_VIEW = "ViewedMessageDetail";
	public static String GA_EVT_MESSAGE_NOTIFICATION = "ClickedMessageNotification";
	public static String GA_EVT_SHOPPING_BAG = "ClickedShoppingBag";
	public static String GA_EVT_TRACK_SHIPPING = "TrackShipping";

	// ======================================================
	// Globals
	// ======================================================

	public static interface GCMRegisterListener {
		void onAfter(final String registrationId);
	}
	
	public User user;

	// ======================================================
	// Data
	// ======================================================

	public boolean isAuthenticated = false;
	public Rewards rewards;
	public CartTotal cartTotal;
	public MarketingInfo adInfo;	
	public ArrayList<Card> cards;
	// Not reset by clearCache, so it keeps its value across deleteAuthenticationToken.
	public Skate selectedSkate;
	public boolean showCardPin;

	private Context mContext;

	// Read from preferences, or on first run taken from Settings.Secure.ANDROID_ID and saved, so
	// later launches return the stored value.
	private String mDeviceId;
	private WebService mWebService;
	private ArrayList<Skate> skates;
	private ArrayList<Message> messages;
	private ArrayList<Order> orders;
	private PushNotification selectedPushNotification;
	private ArrayList<Store> stores;
	// Parsed contents of the raw urls resource, filled on the first successful getURLS call and
	// reused afterwards.
	private JSONObject mURLs;
	private ArrayList<Market> markets;

	//Google Analytics
	public Tracker analyticsTracker;
	private Tracker mTracker;

	// ======================================================
	// Public Methods
	// ======================================================

	public DalbeVel(Context context) {

		// Only URISyntaxException from the services URI is caught here; if it is thrown, the
		// device id steps below are skipped and mWebService and mDeviceId stay null.
		try {

			mContext = context;

			//Set up Google Analytics
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
			analyticsTracker = analytics.newTracker(PROPERTY_ID);
			analyticsTracker.setAppName("Total Hockey Android");
			// getAppVersionName falls back to a fixed placeholder string when the package lookup
			// fails.
			analyticsTracker.setAppVersion(getAppVersionName(mContext));

			// Load the authentication token
			String authToken = getSavedAuthentication(context);
			// getSavedAuthentication returns null both when no token is stored and when it was
			// saved under a different app version code, so either case leaves isAuthenticated
			// false.
			if(authToken != null) {
				isAuthenticated = true;
			}

			SharedPreferences prefs = mContext.getSharedPreferences(DalbeVel.PREF_ID, Context.MODE_PRIVATE);

			//Set the correct settings
			String environment = prefs.getString(DalbeVel.PREF_ENVIRONMENT, "");
			// A saved environment takes priority over the build-time default. If AppData reports
			// it as neither prod nor dev, BUILD_TYPE is left as it was, which is 0 (dev) on a
			// fresh process.
			if(!StringUtils.isBlank(environment)) {

				AppData.setEnvironment(environment);

				if(AppData.isProd()) {
					BUILD_TYPE = BUILD_TYPE_PRODUCTION;
				}
				else if(AppData.isDev()) {
					BUILD_TYPE = BUILD_TYPE_DEV;
				}
			}
			else {

				//No environment set, configure the default (build-time environment is "prod")
				if(BuildConfig.ENVIRONMENT.equalsIgnoreCase("dev")) {
					AppData.setEnvironment(AppData.ENVIRONMENT_DEV);
					BUILD_TYPE = BUILD_TYPE_DEV;
				}
				else {
					// Any build-time value other than "dev", compared ignoring case, selects
					// production.
					AppData.setEnvironment(AppData.ENVIRONMENT_PROD);
					BUILD_TYPE = BUILD_TYPE_PRODUCTION;
				}
			}

			// This must come after the environment is resolved, because getBrandStringForKey reads
			// BUILD_TYPE to choose the dev or prod section of the urls resource.
			mWebService = new WebService(new URI(getBrandStringForKey("ServicesUrl")), authToken);
			Timber.v("Set the web service URL: " + mWebService.getServerUri().toString());

			mDeviceId = prefs.getString(DalbeVel.PREF_DEVICE_ID, "");
			// An empty stored id means none was saved yet; commit writes synchronously, so the id
			// is on disk before construction finishes.
			if(mDeviceId.length() == 0) {
				mDeviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(DalbeVel.PREF_DEVICE_ID, mDeviceId);
				editor.commit();
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}


	}

	// Reads the whole raw resource into a buffer sized from available(), decodes it as UTF-8 and
	// parses it. Any exception is printed and leaves mURLs null, so the method returns null and
	// tries again on its next call.
	private JSONObject getURLS() {
		if(mURLs == null) {
			try {
				InputStream is = mContext.getResources().openRawResource(R.raw.urls);
				int size = is.available();
				byte[] buffer = new byte[size];

				is.read(buffer);
				is.close();

				String json = new String(buffer, "UTF-8");
				mURLs = new JSONObject(json);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return mURLs;
	}

	public String getBrandStringForKey(String key) {

		String value = "";

		try {
			JSONObject urls = getURLS();
			// Example: with BUILD_TYPE 2 and key "ServicesUrl", the value comes from the "prod"
			// object. A missing section or key raises JSONException and the method returns an
			// empty string.
			JSONObject mode = urls.getJSONObject(BUILD_TYPE == BUILD_TYPE_DEV ? "dev" : "prod");
			value = mode.getString(key);
		} catch (JSONException ex) {
			//this particular key doesn't exist in the JSON
		}

		return value;
	}

	// Only Build.PRODUCT decides the result, and the model is just logged. For example, "sdk",
	// "google_sdk" and "sdk_gphone_x86" all count as emulators, while a null product gives false.
	public boolean isAndroidEmulator() {

		String model = Build.MODEL;
		Timber.d("model=" + model);

		String product = Build.PRODUCT;
		Timber.d("product=" + product);

		boolean isEmulator = false;

		if (product != null) {
			isEmulator = product.equals("sdk") ||
					product.contains("_sdk") ||
					product.contains("sdk_");
		}

		Timber.d("isEmulator=" + isEmulator);

		return isEmulator;
	}

	// Sets the screen name on the shared tracker, where it stays for later hits, then sends an
	// event whose category is the event argument, with the fixed action "na" and an empty label.
	public void sendEvent(String screen, String event) {
		analyticsTracker.setScreenName(screen);
		analyticsTracker.send(new HitBuilders.EventBuilder()
				.setCategory(event)
				.setAction("na")
				.setLabel("")
				.build());
	}

	// Same as sendEvent, except that the caller supplies the action.
	public void sendAction(String screen, String event, String action) {
		analyticsTracker.setScreenName(screen);
		analyticsTracker.send(new HitBuilders.EventBuilder()
				.setCategory(event)
				.setAction(action)
				.setLabel("")
				.build());
	}

	public ArrayList<Skate> getSkates() {
		return skates;
	}

	public void setSkates(ArrayList<Skate> skates) {

		// Stores the list as given; a null list only sets the field and skips default selection.
		this.skates = skates;

		//Look for the default skate
		if (skates != null) {

			SharedPreferences prefs = getPreferences(mContext);
			// -1 comes back when no skate has been saved yet. Example: saved 42 with product ids
			// [7, 42] selects 42, while nothing saved selects 7 below and stores 7.
			int selectedSkateNumber = prefs.getInt(PREF_SELECTED_SKATE, -1);

			//search the array for the saved skate
			for (Skate s : this.skates) {
				// The loop does not stop at a match, so if several skates share the saved id, each
				// is flagged isDefault and the last one becomes selectedSkate.
				if (s.productId == selectedSkateNumber) {
					selectedSkate = s;
					s.isDefault = true;
				}
			}

			//no default found in skate array?
			if (selectedSkate == null) {

				//check the array has skates
				if (skates.size() > 0) {
					// This fallback runs only while selectedSkate is null, so a skate kept from an
					// earlier call skips it. The first skate's id is persisted so that it is
					// chosen again next time.
					SharedPreferences.Editor editor = prefs.edit();
					Skate s = skates.get(0);
					editor.putInt(PREF_SELECTED_SKATE, s.productId);
					editor.commit();
					selectedSkate = s;
					s.isDefault = true;
				}
			}
		}
	}

	public void setMessages(ArrayList<Message> messages) {
		this.messages = messages;
	}

	public void removeMessage(Message message) {
		// ArrayList.remove uses Message.equals and removes only the first equal element; nothing
		// happens if none matches.
		getMessages().remove(message);
	}

	// Linear search by messageId that returns the first match, or null if the cached list has
	// none.
	public Message getMessage(int messageId) {

		Message found = null;
		for(Message m : getMessages()) {
			if(m.messageId == messageId) {
				found = m;
				break;
			}
		}

		return found;
	}

	public ArrayList<Message> getMessages() {
		// Creating an empty list on demand lets callers iterate without null checks, including
		// after setMessages(null) or clearCache.
		if (messages == null) {
			this.messages = new ArrayList<Message>();
		}
		return messages;
	}

	// Counts messages whose isRead() is false; an empty cache gives 0.
	public int getUnreadMessageCount() {

		int count = 0;
		for(Message m : getMessages()) {
			if(m.isRead() == false) {
				count++;
			}
		}

		return count;
	}

	public void markMessageAsRead(Message message) {

		if(message != null) {
			for(Message m : getMessages()) {
				// Matching on messageId rather than identity means a different object with the
				// same id still marks the cached message; only the first match is changed.
				if(m.messageId == message.messageId) {
					m.markAsRead();
					break;
				}
			}
		}
	}

	// Linear search of the lazily created store list; returns null when no store has this
	// locationId.
	public Store getStore(int locationId) {
		Store store = null;
		for (Store s : getStores()) {
			if (s.locationId == locationId) {
				store = s;
				break;
			}
		}

		return store;
	}

	// Same lookup pattern as getStore, over orders by orderId.
	public Order getOrder(int orderId) {
		Order order = null;
		for(Order o : getOrders()) {
			if(o.orderId == orderId) {
				order = o;
				break;
			}
		}

		return order;
	}

	public SharedPreferences getPreferences(Context context) {

		return context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
	}

	// A missing package is turned into a RuntimeException, so callers such as
	// saveAuthenticationToken and getSavedAuthentication never see a checked exception.
	public static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	public static String getAppVersionName(Context context) {

		String versionName = "App Version Unknown";

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		}
		catch (Exception e) {
		}

		return versionName;
	}

	public void saveAuthenticationToken(Context context, String authToken) {

		final SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();

		// Save the auth token
		if(authToken != null) {
			// A null token writes nothing, so a previously stored token stays in place.
			editor.putString(PREF_AUTH_TOKEN, authToken);

			// Store the app version the token was saved with
			int appVersion = getAppVersion(mContext);
			// The stored version code lets getSavedAuthentication discard this token once the
			// version code changes.
			editor.putInt(PROPERTY_APP_VERSION, appVersion);

			editor.commit();
		}
	}

	public void deleteAuthenticationToken(Context context) {

		// Removes the four session keys in one synchronous commit, then resets the in-memory
		// caches. Fields outside clearCache, such as isAuthenticated, user and stores, keep their
		// values.
		final SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();

		// Clear the token
		editor.remove(PREF_AUTH_TOKEN);
		editor.remove(PREF_PUSH_TOKEN_CURRENT);
		editor.remove(PREF_PUSH_NOTIFICATION);
		editor.remove(PREF_SELECTED_SKATE);
		editor.commit();

		clearCache();
	}

	private void clearCache() {
		// Orders and messages go back to null, so getOrders and getMessages return fresh empty
		// lists afterwards; skates stay null until setSkates is called.
		rewards = null;
		setOrders(null);
		skates = null;
		messages = null;
	}

	public String getSavedAuthentication(Context context) {

		// Get the authentication if we have it in prefs
		final SharedPreferences prefs = getPreferences(context);
		String authToken = prefs.getString(PREF_AUTH_TOKEN, "");
		if(authToken.length() == 0) {
			authToken = null; // normalize to null
		}

		// appVersion check
		else {
			// Integer.MIN_VALUE marks a token saved without a version, and such a token is
			// accepted. Example: a token saved under version 12 with the app now at 13 gives null,
			// while the stored token itself is left in preferences.
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
			int currentVersion = getAppVersion(mContext);
			if (registeredVersion != currentVersion && registeredVersion != Integer.MIN_VALUE) {
				authToken = null; // force reauthentication
			}
		}
		return authToken;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public WebService getWebService() {
		return mWebService;
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getName() {
		return "Android";
	}

	public static String getModel() {
		return Build.MODEL;
	}

	// ======================================================
	// Getters & setters
	// ======================================================

	public PushNotification getSelectedPushNotification() {
		return selectedPushNotification;
	}

	public void setSelectedPushNotification(PushNotification pushNotification) {
		selectedPushNotification = pushNotification;
	}

	public boolean hasOrders() {
		// getOrders never returns null, so this is false for an empty or cleared cache.
		return (getOrders().size() > 0);
	}
	
	public ArrayList<Order> getOrders() {
		if(orders == null) {
			orders = new ArrayList<Order>();
		}
		return orders;
	}

	public void setOrders(ArrayList<Order> orders) {
		this.orders = orders;
	}
	
	public boolean hasStores() {
		return (getStores().size() > 0);
	}

	public ArrayList<Store> getStores() {
		
		if(stores == null) {
			stores = new ArrayList<Store>();
		}
		return stores;
	}

	public void setStores(ArrayList<Store> stores) {
		this.stores = stores;
	}

	public ArrayList<Market> getMarkets() {
		if(markets == null) {
			markets = new ArrayList<>();
		}
		return markets;
	}

	// Builds a new list with a synthetic show-all entry first, followed by the given markets, so
	// the caller's list is not modified. Example: 3 markets in gives 4 from getMarkets, with
	// show-all at index 0; a null argument makes addAll throw NullPointerException.
	public void setMarkets(ArrayList<Market> markets) {
		Market showAll = buildShowAllMarket();
		ArrayList<Market> list = new ArrayList<>();
		list.add(showAll);
		list.addAll(markets);
		this.markets = list;
	}

	private Market buildShowAllMarket() {
		// The entry carries Market.SHOW_ALL_MARKET_ID and a fixed bracketed label.
		Market m = new Market();
		m.setMarketId(Market.SHOW_ALL_MARKET_ID);
		m.setMarketDescription("[ Show All ]");
		return m;
	}
}
