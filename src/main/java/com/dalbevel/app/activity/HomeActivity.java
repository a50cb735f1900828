/*
 * Runs the signed-in main screen: a sliding side menu beside a content area, where updateContent
 * picks, reuses or builds a fragment for each URI and swaps it in. onCreate starts push-token
 * registration, the markets-then-stores fetch and a cart-total request, wires the menu and
 * restores the last shown URI. onResume, when the user is authenticated, starts a chain of
 * requests in which each listener starts the next: user, rewards, skates, orders, cards. Messages
 * and cart totals are fetched alongside that chain. A pending push notification read from
 * preferences is tried after orders, stores and messages load, so it opens a detail screen once
 * the data it needs is present. Request handles kept in fields are cancelled in onPause.
 */
package com.dalbevel.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Picture;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.dalbevel.app.R;
import com.dalbevel.app.DalbeVel;
import com.dalbevel.app.DalbeVelApp;
import com.dalbevel.app.actionscontentview.ActionsContentView;
import com.dalbevel.app.adapter.MenuActionsAdapter;
import com.dalbevel.app.api.AdManager;
import com.dalbevel.app.api.WebService;
import com.dalbevel.app.fragment.AboutFragment;
import com.dalbevel.app.fragment.CardsFragment;
import com.dalbevel.app.fragment.HomeFragment;
import com.dalbevel.app.fragment.MessageFragment;
import com.dalbevel.app.fragment.OrdersFragment;
import com.dalbevel.app.fragment.SettingsFragment;
import com.dalbevel.app.fragment.SkateFragment;
import com.dalbevel.app.fragment.StoresFragment;
import com.dalbevel.app.fragment.THListFragment;
import com.dalbevel.app.fragment.WebViewFragment;
import com.dalbevel.app.model.APIResult;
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
import com.dalbevel.app.view.BadgeView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import timber.log.Timber;

public class HomeActivity extends THActivity {

    private static final String TAG = HomeActivity.class.getName();

    /**
     * Request code matched in onActivityResult; a successful result with this code redraws the
     * home fragment.
     */
    private static final int CREATE_REWARDS = 1;
    /**
     * Request code handed to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String SCHEME = "settings";
    private static final String AUTHORITY = "logout";
    public static final Uri LOGOFF_URI = new Uri.Builder().scheme(SCHEME)
            .authority(AUTHORITY).build();
    /**
     * Menu entry that only slides the menu away; the click handler checks it before falling back
     * to updateContent.
     */
    public static final Uri CLOSEMENU_URI = new Uri.Builder().scheme(SCHEME)
            .authority("closemenu").build();

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_FRAGMENT_TAG = "state:fragment_tag";
    private static final String STATE_URI = "state:uri";

    /**
     * Holds the application context set in initGCM so the background tasks can reach InstanceID
     * without going through the activity.
     */
    private static Context context;
    private BadgeView mBadgeView;
    private BadgeView mBadgeViewUnreadMessages;

    /**
     * Static, so it outlives a single activity instance; onCreate detaches and clears it so a new
     * badge is built against the new layout's bag button.
     */
    private static BadgeView mBadgeViewShoppingBag;

    public ActionsContentView viewActionsContentView;

    private PushNotification pushNotification;

    /**
     * Starts at the home URI so a fresh launch shows HomeFragment; updateContent compares against
     * it to decide whether to hide the current fragment.
     */
    private Uri currentUri = HomeFragment.URI;
    /**
     * Stays null until the first updateContent or a restored state; findFragmentByTag(null) then
     * finds nothing, so no hide or back handling applies.
     */
    private String currentContentFragmentTag = null;

    private MenuActionsAdapter leftNavActionsAdapter = null;
    private ListView viewActionsList = null;

    /**
     * Handles returned by the web service and kept only so onPause can pass them to cancelTask.
     */
    private AsyncTask<?, ?, ?>  mGetUserTask;
    private AsyncTask<?, ?, ?>  mGetRewardsTask;
    private AsyncTask<?, ?, ?>  mGetSkatesTask;
    private AsyncTask<?, ?, ?>  mGetOrdersTask;
    private AsyncTask<?, ?, ?>  mGetCardsTask;
    private AsyncTask<?, ?, ?>  mGetAccountMessagesTask;
    private AsyncTask<?, ?, ?>  mGetAccountCartTotalsTask;

    private AsyncTask<?, ?, ?>  mRegisterTask;
    private AsyncTask<?, ?, ?>  mUpdateUserTokenTask;

	public Picture adPicture;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents carrying an "AdUrl" extra change the content; the URL goes through the same
        // routing as menu items.
        String adUrl = intent.getStringExtra("AdUrl");
        if(adUrl != null) {
            this.updateContent(Uri.parse(adUrl));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

        // Starts push-token work first; its network calls run on background tasks and don't hold
        // up the rest of setup.
        initGCM();

        // Local receiver for unread-count changes; it is unregistered in onDestroy, matching this
        // registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("message_count_changed"));

        // A badge left over from an earlier instance is still attached to that instance's view
        // tree; removing it and nulling the field makes updateShoppingBagWSComplete create a fresh
        // one.
        if(mBadgeViewShoppingBag != null) {
            // get the parent and remove the view
            ((ViewGroup)mBadgeViewShoppingBag.getParent()).removeView(mBadgeViewShoppingBag);
            mBadgeViewShoppingBag = null;
        }

        // Runs whether or not the user is signed in; the markets listener then fetches stores,
        // which in turn may open a pending store notification.
        mTH.getWebService().getMarkets(mGetMarketsListener);

        // Cart totals request; its listener sets the shopping bag badge.
        updateShoppingBag();

        viewActionsContentView = (ActionsContentView) findViewById(R.id.actionsContentView);
        viewActionsContentView.setSpacingType(ActionsContentView.SPACING_ACTIONS_WIDTH);
        viewActionsContentView.setSpacingWidth(600);
        viewActionsContentView.setActionsSpacingWidth(0);

        ImageButton btnShoppingBag = (ImageButton)findViewById(R.id.btnShoppingBag);
        btnShoppingBag.setOnClickListener(mShoppingBagOnClickListener);

        viewActionsList = (ListView) findViewById(R.id.actions);
        leftNavActionsAdapter = new MenuActionsAdapter(this, mTH);
        viewActionsList.setAdapter(leftNavActionsAdapter);

        viewActionsList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each list position maps to a URI from the adapter; the two settings URIs are
                // special actions and everything else becomes content.
                Uri uri = leftNavActionsAdapter.getItem(i);

                logGAEvent(i);

                if (LOGOFF_URI.equals(uri)) {
                    logoff();
                } else if (CLOSEMENU_URI.equals(uri)) {
                    hideMenu();
                } else {
                    updateContent(uri);
                    viewActionsContentView.showContent();
                }
            }

            // Positions whose analytics event name is blank are skipped, so only some menu items
            // are reported.
            private void logGAEvent(int i) {
                String eventName = leftNavActionsAdapter.getGAEvent(i);
                if (StringUtils.isBlank(eventName)) {
                    return;
                }
                mTH.sendEvent(DalbeVel.GA_SCREEN_NAV, eventName);
            }
        });

        ImageButton thButton = (ImageButton) findViewById(R.id.btnTHHeader);
        thButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateContent(HomeFragment.URI);
            }
        });

        // Restores both URI and tag before updateContent runs, so the tag can find the fragment
        // the FragmentManager restored and the same screen comes back.
        if (savedInstanceState != null) {
            currentUri = Uri.parse(savedInstanceState.getString(STATE_URI));
            currentContentFragmentTag = savedInstanceState.getString(STATE_FRAGMENT_TAG);
        }

        // On a fresh launch currentUri already equals the home URI, so nothing is hidden and
        // HomeFragment is created and put in the content area.
        updateContent(currentUri);

        initUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.menu_ad_shopping, menu);

        return true;
    }

    private void initGCM() {
        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        context = getApplicationContext();
        // The register path runs only when no token is stored and the user is authenticated; the
        // else branch also covers a blank token for a signed-out user, and there a fresh token is
        // fetched and sent.
        if (checkPlayServices()) {
            String registrationId = mPrefs.getString("push_token_current", "");
            // If no regid, go do fresh registration on gcm
            if (StringUtils.isBlank(registrationId) && mApp.dalbeVel.isAuthenticated) {
                registerInBackground();
            } else {
                // fetch the current token in the background and send it to the backend
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // getToken is a blocking network call, which is why it runs in
                        // doInBackground.
                        InstanceID instance = InstanceID.getInstance(context);
                        try {
                            String token = instance.getToken(DalbeVel.GCM_SENDER_ID, "GCM");
                            DalbeVelApp app = (DalbeVelApp) getApplication();
                            WebService service = app.dalbeVel.getWebService();
                            // On this path the token is sent to the backend but not written to
                            // preferences, unlike registerInBackground.
                            service.updateAccountPushToken(token, mUpdateAccountPushTokenListener);
                        } catch (IOException ioe) {
                            Timber.i("Failure updating the account push token");
                        }
                        return null;
                    }
                }.execute();
            }
        } else {
            Timber.i("No valid Google Play Services APK found.");
        }
    }

    /**
     * Registers the application with GCM servers asynchronously.
     *
     */
    private void registerInBackground() {

        // Kept in mRegisterTask so onPause can cancel it.
        mRegisterTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    InstanceID.getInstance(context).getId();
                    // On an emulator no token is requested, so nothing is stored or sent and an
                    // empty message is logged.
                    if(!mTH.isAndroidEmulator()) {
                        String pushToken = InstanceID.getInstance(context).getToken(DalbeVel.GCM_SENDER_ID, "GCM");
                        msg = "device push token received";
                        Timber.w(msg);
                        // Storing the token first means later launches find it in preferences and
                        // take the refresh path in initGCM.
                        storeRegistrationId(context, pushToken);
                        sendRegistrationIdToBackend(pushToken);
                    }
                } catch (IOException ex) {
                    // The IOException text becomes the result, so onPostExecute logs it.
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Timber.w("registerInBackground:onPostExecute" + msg);
            }
        }.execute(null, null, null);
    }

    /**
     * Sends the push token to the backend so it can send push messages to this device.
     */
    private void sendRegistrationIdToBackend(String pushToken){
        // Null or empty tokens are never sent to the backend.
        if(pushToken != null && pushToken.length() > 0) {
            WebService service = mApp.dalbeVel.getWebService();
            mUpdateUserTokenTask = service.updateAccountPushToken(pushToken, mUpdateAccountPushTokenListener);
        }
    }

    /**
     * Stores the registration ID in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        // commit writes synchronously; this runs on the background thread of registerInBackground,
        // so the wait does not block the UI.
        final SharedPreferences prefs = getSharedPreferences("com.dalbevel.app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("push_token_current", regId);
        editor.commit();
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // Returns true only for SUCCESS. A recoverable error shows the repair dialog and returns
        // false; any other error finishes the activity and returns false.
        boolean isPlayServicesAvailable = false;
        // Google Play Services APK is available - can proceed with google messaging
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            isPlayServicesAvailable = true;
        // Google Play Services is not available but can be repaired
        } else if(GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            isPlayServicesAvailable = false;
        // the error cannot be resolved on this device
        } else {
            Timber.i("This device is not supported.");
            // finish() only schedules the close, so the rest of onCreate still runs after this
            // returns.
            finish();
            isPlayServicesAvailable = false;
        }
        return isPlayServicesAvailable;
    }

    @Override
    public void onBackPressed() {
        // A WebViewFragment is asked first and, when its onBackPressed returns false, home is
        // shown. Any other non-home fragment also goes home. Only home or no fragment falls
        // through to the default behaviour, which leaves the activity.
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(currentContentFragmentTag);
        if (currentFragment instanceof WebViewFragment) {
            WebViewFragment webFragment = (WebViewFragment) currentFragment;
            if (!webFragment.onBackPressed()) {
                updateContent(HomeFragment.URI);
            }
        } else if (!(currentFragment instanceof HomeFragment) && currentFragment != null) {
            updateContent(HomeFragment.URI);
        } else {
            super.onBackPressed();
        }
    }

    public void onActionsButtonClick(View view) {
        // Toggles the side menu: open closes it, closed opens it.
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            viewActionsContentView.showActions();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // currentUri is never null here, because updateContent returns before assigning it when
        // given a null URI.
        outState.putString(STATE_URI, currentUri.toString());
        outState.putString(STATE_FRAGMENT_TAG, currentContentFragmentTag);
        super.onSaveInstanceState(outState);
    }

    public void onSourceCodeClick(View view) {
        // Opens the link from the string resource in whatever app handles a VIEW intent.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.sources_link)));
        startActivity(intent);
    }

    private void hideMenu() {
        viewActionsContentView.showContent();
    }

    /**
     * Builds one transaction: hides the current fragment if the URI changes, picks a fragment for
     * the URI (reusing one found by tag), shows or replaces it, commits, records URI and tag, and
     * closes the menu. Any non-null URI not in the known list is shown in the shared
     * WebViewFragment.
     */
    public void updateContent(Uri uri) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Hiding happens only when the URI changes; calling again with the current URI just shows
        // the same fragment, and for web content reloads its URL.
        if (!currentUri.equals(uri)) {
            Fragment currentFragment = fragmentManager.findFragmentByTag(currentContentFragmentTag);
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
        }

        Fragment fragment;
        String tag;

        // Each known URI reuses the fragment the manager already holds under its tag, so switching
        // back to a screen keeps its instance.
        if (HomeFragment.URI.equals(uri)) {
            tag = HomeFragment.TAG;
            Fragment foundFragment = fragmentManager.findFragmentByTag(tag);
            if (foundFragment != null) {
                fragment = foundFragment;
            } else {
                fragment = new HomeFragment();
            }
        } else if (AboutFragment.ABOUT_URI.equals(uri)) {
            tag = AboutFragment.TAG;
            Fragment foundFragment = fragmentManager.findFragmentByTag(tag);
            if (foundFragment != null) {
                fragment = foundFragment;
            } else {
                fragment = new AboutFragment();
            }
        } else if (StoresFragment.URI.equals(uri)) {
            tag = StoresFragment.TAG;
            Fragment foundFragment = fragmentManager.findFragmentByTag(tag);
            if (foundFragment != null) {
                fragment = foundFragment;
            } else {
                fragment = new StoresFragment();
            }
        } else if (CardsFragment.URI.equals(uri)) {
            tag = THListFragment.TAG;
            Fragment foundFragment = fragmentManager.findFragmentByTag(tag);
            if (foundFragment != null) {
                fragment = foundFragment;
            } else {
                fragment = new CardsFragment();
            }
        } else if (MessageFragment.URI.equals(uri)) {
            tag = MessageFragment.TAG;
            Fragment foundFragment = fragmentManager.findFragmentByTag(tag);
            if (foundFragment != null) {
                fragment = foundFragment;
            } else {
                fragment = new MessageFragment();
            }
        } else if (SkateFragment.URI.equals(uri)) {
            tag = SkateFragment.TAG;
            Fragment foundFragment = fragmentManager.findFragmentByTag(tag);
            if (foundFragment != null) {
                fragment = foundFragment;
            } else {
                fragment = new SkateFragment();
            }
        } else if (SettingsFragment.URI.equals(uri)) {
            tag = SettingsFragment.TAG;
            Fragment foundFragment = fragmentManager.findFragmentByTag(tag);
            if (foundFragment != null) {
                fragment = foundFragment;
            } else {
                fragment = new SettingsFragment();
            }
        } else if (OrdersFragment.URI.equals(uri)) {
            tag = OrdersFragment.TAG;
            Fragment foundFragment = fragmentManager.findFragmentByTag(tag);
            if (foundFragment != null) {
                fragment = foundFragment;
            } else {
                fragment = new OrdersFragment();
            }
        } else {

            // A null URI returns before anything is committed or recorded, so the hide prepared
            // above never takes effect and the current screen stays.
            if(uri == null) return;

            // All web content shares one WebViewFragment under one tag; a new URI only changes the
            // URL on that instance.
            tag = WebViewFragment.TAG;

            WebViewFragment webViewFragment;

            Fragment foundFragment = fragmentManager.findFragmentByTag(tag);
            if (foundFragment != null) {
                fragment = foundFragment;
                webViewFragment = (WebViewFragment) fragment;
                Timber.w("reusing existing webView");
            } else {
                webViewFragment = new WebViewFragment();
                fragment = webViewFragment;
                Timber.w("new webView");
            }

            if(uri.getScheme().equalsIgnoreCase("web")) {
                if(mTH.adInfo != null && uri.getAuthority().equalsIgnoreCase("ShoppingUrl")){
                    webViewFragment.setUrl(mTH.adInfo.getHomePageInfo().getClickURL());
                } else {
                    webViewFragment.setUrl(mTH.getBrandStringForKey(uri.getAuthority()));
                }
            } else {
                webViewFragment.setUrl(uri.toString());
            }
        }

        // Reused fragments still in the container are just shown. Others go in with replace under
        // their tag, so later lookups by tag find them. replace also removes every fragment in the
        // container, hidden ones included.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.replace(R.id.content, fragment, tag);
        }

        // commit is asynchronous, but URI and tag are recorded at once, so the next call compares
        // against the new screen.
        transaction.commit();
        currentUri = uri;
        currentContentFragmentTag = tag;

        // Every successful switch closes the side menu.
        viewActionsContentView.showContent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The connectivity receiver is registered in onResume, so this unregister keeps the pair
        // balanced.
        unregisterReceiver(mConnectivityReceiver);
        // Only requests kept in fields are cancelled; the markets, stores, ad-info and
        // token-refresh requests are not held and keep running.
        cancelTask(mRegisterTask);
        cancelTask(mGetUserTask);
        cancelTask(mUpdateUserTokenTask);
        cancelTask(mGetRewardsTask);
        cancelTask(mGetOrdersTask);
        cancelTask(mGetSkatesTask);
        cancelTask(mGetCardsTask);
        cancelTask(mGetAccountMessagesTask);
        cancelTask(mGetAccountCartTotalsTask);
        stopActivityIndicator();
    }

    @Override
    public void onDestroy() {
        // Matches the local receiver registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
            super.onResume();

            // check for any push notifications - this will deep link
            checkForPushNotification();

            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mConnectivityReceiver, filter);

            // Signed-out users are logged off; the request chain below needs an authenticated
            // session.
            if(mApp.dalbeVel.isAuthenticated) {
                startActivityIndicator();
                WebService service = mApp.dalbeVel.getWebService();
                // Starts the chain user → rewards → skates → orders → cards. The skates listener
                // stops the indicator while orders and cards are still loading.
                mGetUserTask = service.getUser(mGetUserListener);
                // On a fresh launch onCreate has already requested cart totals, so two requests go
                // out and only the latest handle is kept for cancelling.
                updateShoppingBag();

                // Messages load alongside the chain; their listener also stops the indicator when
                // it arrives.
                mGetAccountMessagesTask = service.getAccountMessages(mGetAccountMessagesListener);

                // refresh adInfo
                AdManager adManager = new AdManager();
                String adJsonUrl = mTH.getBrandStringForKey("MarketingData");
                adManager.getAdvertisementInfo(new AdManager.GetAdvertisementInfoListener() {
                    // A null result keeps the previous ad info, so a failed refresh does not clear
                    // the ShoppingUrl target used by updateContent.
                    public void onAfter(MarketingInfo result) {
                        if(result != null){
                            mTH.adInfo = result;
                        }
                    }
                }
                        , adJsonUrl);
            } else {
                logoff();
            }
    }

    /**
     * Posted to the UI thread because callers include a broadcast receiver and web-service
     * listeners. invalidateViews redraws rows that are already visible.
     */
    private void refreshLeftMenu() {
        runOnUiThread(new Runnable() {
            public void run() {
                leftNavActionsAdapter.notifyDataSetChanged();
                viewActionsList.invalidateViews();
            }
        });
    }

    // Create our BroadcastReceiver
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handle the received message to update the left nav bar count of unread messages
            String message = intent.getStringExtra("message");
            Timber.d("Got message for left nav refresh: " + message);
            refreshLeftMenu();
        }
    };

    /**
     * maybeHandleResult returning true ends handling here. On success the user is stored and
     * rewards are requested. On failure the indicator stops, a dialog shows and the chain ends.
     */
    private final WebService.GetUserListener mGetUserListener = new WebService.GetUserListener() {

        public void onAfter(APIResult result, User user) {
            if (HomeActivity.this.maybeHandleResult(result)) return;

            if (result.statusCode == WebService.API_STATUS_OK && result.success) {

                mTH.user = user;
                WebService service = mTH.getWebService();
                mGetRewardsTask = service.getRewards(mGetRewardsListener);
            } else {
                HomeActivity.this.stopActivityIndicator();
                String messageString = "There was a problem, please try again later.";
                new AlertDialog.Builder(HomeActivity.this)
                    .setTitle("Failed")
                    .setMessage(messageString)
                    .setIcon(R.drawable.ic_launcher)
                    .setNeutralButton("Ok", null).show();
            }
        }
    };

    private final WebService.UpdateAccountPushTokenListener mUpdateAccountPushTokenListener = new WebService.UpdateAccountPushTokenListener() {

        public void onAfter(APIResult result) {
            // Results are only logged; nothing else depends on whether the token update worked.
            if (HomeActivity.this.maybeHandleResult(result)) return;

            if (result.statusCode == WebService.API_STATUS_OK && result.success) {
                Timber.i("Success updating the account push token");
            } else {
                Timber.i("Failure updating the account push token");
            }
            // don't do anything on either success or failure, this is just a bonus
        }
    };

    /**
     * An OK status without success still continues to skates but leaves mTH.rewards as it was.
     * Only a non-OK status ends the chain with a dialog.
     */
    private final WebService.GetRewardsListener mGetRewardsListener = new WebService.GetRewardsListener() {

        public void onAfter(APIResult result, Rewards rewards) {
            if (HomeActivity.this.maybeHandleResult(result)) return;

            if (result.statusCode == WebService.API_STATUS_OK && result.success) {
                mTH.rewards = rewards;
                WebService service = mTH.getWebService();
                mGetSkatesTask = service.getAccountSkates(mGetAccountSkatesListener);
            } else if (result.statusCode == WebService.API_STATUS_OK && !result.success) {
                WebService service = HomeActivity.this.mTH.getWebService();
                mGetSkatesTask = service.getAccountSkates(mGetAccountSkatesListener);
            } else {
                HomeActivity.this.stopActivityIndicator();
                String messageString = "There was a problem, please try again later.";
                new AlertDialog.Builder(HomeActivity.this)
                    .setTitle("Failed")
                    .setMessage(messageString)
                    .setIcon(R.drawable.ic_launcher)
                    .setNeutralButton("Ok", null).show();
            }
        }
    };

    /**
     * The indicator stops here before the status check, ahead of orders and cards. The second stop
     * in the failure branch repeats it.
     */
    private final WebService.GetAccountSkatesListener mGetAccountSkatesListener = new WebService.GetAccountSkatesListener() {

        public void onAfter(APIResult result, ArrayList<Skate> skates) {
            if (HomeActivity.this.maybeHandleResult(result)) return;

            HomeActivity.this.stopActivityIndicator();

            if (result.statusCode == WebService.API_STATUS_OK && result.success) {
                mTH.setSkates(skates);
                WebService service = mTH.getWebService();
                mGetOrdersTask = service.getOrders(mGetOrdersListener);
            } else {
                HomeActivity.this.stopActivityIndicator();
                String messageString = "There was a problem, please try again later.";
                new AlertDialog.Builder(HomeActivity.this)
                    .setTitle("Failed")
                    .setMessage(messageString)
                    .setIcon(R.drawable.ic_launcher)
                    .setNeutralButton("Ok", null).show();
            }
        }
    };

    /**
     * Orders must be stored before pushNotificationToDetailPage, which needs them to open an order
     * notification.
     */
    private final WebService.GetOrdersListener mGetOrdersListener = new WebService.GetOrdersListener() {

        public void onAfter(APIResult result, ArrayList<Order> orders) {
            if (HomeActivity.this.maybeHandleResult(result)) return;

            if (result.statusCode == WebService.API_STATUS_OK && result.success) {
                mTH.setOrders(orders);
                WebService service = mTH.getWebService();
                mGetCardsTask = service.getCards(mGetCardsListener);
                pushNotificationToDetailPage();
            } else {
                HomeActivity.this.stopActivityIndicator();
                String messageString = "There was a problem, please try again later.";
                new AlertDialog.Builder(HomeActivity.this)
                    .setTitle("Failed")
                    .setMessage(messageString)
                    .setIcon(R.drawable.ic_launcher)
                    .setNeutralButton("Ok", null).show();
            }
        }
    };

    /**
     * The last link of the chain: cards are stored, then the home fragment is rebuilt so it reads
     * the new data.
     */
    private final WebService.GetCardsListener mGetCardsListener = new WebService.GetCardsListener() {

        public void onAfter(APIResult result, ArrayList<Card> cards) {
            if (HomeActivity.this.maybeHandleResult(result)) return;

            if (result.statusCode == WebService.API_STATUS_OK && result.success) {

                mApp.dalbeVel.cards = cards;

                reloadHomeFragment();
                HomeActivity.this.stopActivityIndicator();
            } else {
                HomeActivity.this.stopActivityIndicator();
                String messageString = "There was a problem, please try again later.";
                new AlertDialog.Builder(HomeActivity.this)
                    .setTitle("Failed")
                    .setMessage(messageString)
                    .setIcon(R.drawable.ic_launcher)
                    .setNeutralButton("Ok", null).show();
            }
        }
    };

    /**
     * No maybeHandleResult call and no failure branch, so a failed markets request is dropped
     * silently and stores are never fetched. Markets are sorted by their natural order before
     * storing.
     */
    private final WebService.GetMarketsListener mGetMarketsListener = new WebService.GetMarketsListener() {

        public void onAfter(APIResult result, ArrayList<Market> markets) {
            if (result.statusCode == WebService.API_STATUS_OK && result.success) {
                Collections.sort(markets);
                mTH.setMarkets(markets);

                mTH.getWebService().getStores(mGetStoresListener);
            }
        }
    };

    /**
     * Stores are stored before pushNotificationToDetailPage, which needs them for store
     * notifications.
     */
    private final WebService.GetStoresListener mGetStoresListener = new WebService.GetStoresListener() {

        public void onAfter(APIResult result, ArrayList<Store> stores) {

            if (result.statusCode == WebService.API_STATUS_OK && result.success) {

                mTH.setStores(stores);
                pushNotificationToDetailPage();
            }
        }
    };

    /**
     * On success the messages are stored, the menu and unread badge are refreshed, and a pending
     * notification may open. Marketing notifications need these messages.
     */
    private final WebService.GetAccountMessagesListener mGetAccountMessagesListener = new WebService.GetAccountMessagesListener() {

        public void onAfter(APIResult result, ArrayList<Message> messages) {
            if (HomeActivity.this.maybeHandleResult(result)) return;

            HomeActivity.this.stopActivityIndicator();

            if (result.statusCode == WebService.API_STATUS_OK && result.success) {
                mTH.setMessages(messages);
                refreshLeftMenu();
                updateUnreadMessageBadge();
                pushNotificationToDetailPage();
            } else {
                HomeActivity.this.stopActivityIndicator();
                String messageString = "There was a problem, please try again later.";
                new AlertDialog.Builder(HomeActivity.this)
                    .setTitle("Failed")
                    .setMessage(messageString)
                    .setIcon(R.drawable.ic_launcher)
                    .setNeutralButton("OK", null).show();
            }
        }
    };

    /**
     * On success the total is stored on mTH and the badge is redrawn. A failure shows its own
     * cart-specific dialog.
     */
    private final WebService.GetAccountCartTotalsListener mGetAccountCartTotalsListener = new WebService.GetAccountCartTotalsListener() {

        public void onAfter(APIResult result, CartTotal cartTotal) {
            if (HomeActivity.this.maybeHandleResult(result)) return;

            if (result.statusCode == WebService.API_STATUS_OK && result.success) {
                Timber.d("get account cart totals returned success");
                mTH.cartTotal = cartTotal;
                Timber.w(cartTotal.toString());
                updateShoppingBagWSComplete();
            } else {
                Timber.d("problem returning account cart totals");
                String messageString = "There was a problem returning cart totals.";
                new AlertDialog.Builder(HomeActivity.this)
                        .setTitle("Failed")
                        .setMessage(messageString)
                        .setIcon(R.drawable.ic_launcher)
                        .setNeutralButton("Ok", null).show();
            }
        }
    };

    private final View.OnClickListener mShoppingBagOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The bag URL comes from the brand strings and is routed like any other URI, so a
            // "web" key or a full URL both work.
            Uri uri = Uri.parse(mApp.dalbeVel.getBrandStringForKey("ShoppingBagUrl"));
            mTH.sendEvent(DalbeVel.GA_SCREEN_SHOPPING_BAG, DalbeVel.GA_EVT_SHOPPING_BAG);
            hideMenu();
            updateContent(uri);
        }
    };


    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A null active network counts as no connection; each such broadcast shows another
            // dialog.
            boolean noConnection = activeNetwork == null ? true :  !activeNetwork.isConnected();
            if (noConnection) { // no connection
                new AlertDialog.Builder(HomeActivity.this)
                    .setTitle("Info")
                    .setMessage("network not connected.")
                    .setIcon(R.drawable.ic_launcher)
                    .setNeutralButton("Ok", null).show();
            }
        }
    };

    /**
     * Detaching and reattaching in one transaction destroys and recreates the home fragment's
     * view, so it rebuilds from current data. When no home fragment exists an empty transaction is
     * committed.
     */
    private void reloadHomeFragment() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        HomeFragment f = (HomeFragment) fragmentManager.findFragmentByTag(HomeFragment.TAG);
        if(f != null) {
            transaction.detach(f);
            transaction.attach(f);
        }
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK for CREATE_REWARDS triggers a reload; other results are ignored.
        if (requestCode == CREATE_REWARDS
            && resultCode == Activity.RESULT_OK) {
            reloadHomeFragment();
        }
    }

    /**
     * Creates the badge on the messages row once, then updates it. The offset depends on screen
     * width, e.g. a 480 px wide display gives (-5, -7) and a 1080 px one gives (-8, -15). A count
     * of 0 hides the badge.
     */
    private void calculateUnreadMessages() {
        if(mBadgeView == null) {
            View target = findViewById(R.id.llMessages);
            mBadgeView = new BadgeView(this, target);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            if(size.x <= 540) {
                mBadgeView.setX(-5);
                mBadgeView.setY(-7);
            } else {
                mBadgeView.setX(-8);
                mBadgeView.setY(-15);
            }
        }

        int unreadMessages = mTH.getUnreadMessageCount();
        if (unreadMessages > 0) {
            mBadgeView.setText(Integer.valueOf(unreadMessages).toString());
            mBadgeView.show(true);
        } else {
            mBadgeView.hide();
        }
    }

    /**
     * Builds a new badge on every call, and shows the quantity whenever cartTotal is non-null, 0
     * included.
     */
    private void updateShoppingBagWSCompleteOld() {
        View target = findViewById(R.id.btnShoppingBag);
        BadgeView badgeView = new BadgeView(this, target);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        if(size.x <= 540) {
            badgeView.setX(0);
            badgeView.setY(0);
        } else {
            badgeView.setX(0);
            badgeView.setY(0);
        }

        CartTotal cartTotal = mTH.cartTotal;
        if (cartTotal != null ) {
            badgeView.setText(Integer.valueOf(cartTotal.totalQuantity).toString());
            badgeView.show(true);
        } else {
            badgeView.hide();
        }
    }

    /**
     * Runs on the UI thread because it is called from a web-service listener. The static badge is
     * created once per activity instance, and both width branches place it at (0, 0). A quantity
     * of 3 shows "3"; 0 or a missing total hides the badge.
     */
    private void updateShoppingBagWSComplete() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (mBadgeViewShoppingBag == null) {
                    View target = findViewById(R.id.btnShoppingBag);
                    mBadgeViewShoppingBag = new BadgeView(HomeActivity.this, target);

                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    if (size.x <= 540) {
                        mBadgeViewShoppingBag.setX(0);
                        mBadgeViewShoppingBag.setY(0);
                    } else {
                        mBadgeViewShoppingBag.setX(0);
                        mBadgeViewShoppingBag.setY(0);
                    }
                }

                CartTotal cartTotal = mTH.cartTotal;
                if (cartTotal != null && cartTotal.totalQuantity > 0) {
                    mBadgeViewShoppingBag.setText(Integer.valueOf(cartTotal.totalQuantity).toString());
                    mBadgeViewShoppingBag.show(true);
                } else {
                    mBadgeViewShoppingBag.hide();
                }
            }
        });
    }

    /**
     * Same pattern on the side-menu button using the unread count, e.g. 2 unread shows "2" and 0
     * hides it. The badge is an instance field, so each activity builds its own.
     */
    private void updateUnreadMessageBadge() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (mBadgeViewUnreadMessages == null) {
                    View target = findViewById(R.id.btnSideMenu);
                    mBadgeViewUnreadMessages = new BadgeView(HomeActivity.this, target);

                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    if (size.x <= 540) {
                        mBadgeViewUnreadMessages.setX(0);
                        mBadgeViewUnreadMessages.setY(0);
                    } else {
                        mBadgeViewUnreadMessages.setX(0);
                        mBadgeViewUnreadMessages.setY(0);
                    }
                }

                int unreadMessages = mTH.getUnreadMessageCount();
                if (unreadMessages > 0) {
                    mBadgeViewUnreadMessages.setText(Integer.valueOf(unreadMessages).toString());
                    mBadgeViewUnreadMessages.show(true);
                } else {
                    mBadgeViewUnreadMessages.hide();
                }
            }
        });
    }

    /**
     * Public so other code can ask for a badge refresh; the handle is kept for onPause
     * cancellation.
     */
    public void updateShoppingBag() {
        Timber.i("updateShoppingBag()");
        WebService service = mApp.dalbeVel.getWebService();
        mGetAccountCartTotalsTask = service.getAccountCartTotals(mGetAccountCartTotalsListener);
    }

    /**
     * A blank preference leaves pushNotification unchanged rather than clearing it; only
     * pushNotificationToDetailPage clears it.
     */
    protected void checkForPushNotification(){
        // get the pending push notification out of shared prefs
        String pushNotificationString = mPrefs.getString("push_notification", "");
        if (!StringUtils.isBlank(pushNotificationString)) {
            Gson gson = new Gson();
            pushNotification = gson.fromJson(pushNotificationString, PushNotification.class);
        }
    }

    /**
     * Called after orders, stores and messages each load, and acts only once the data for the
     * notification's type is present. If the lookup finds nothing, intent stays null and the
     * notification is kept for the next call. The order and store checks include whether data is
     * loaded, so without it the later branches are tried.
     */
    private void pushNotificationToDetailPage(){
        Intent intent = null;

        if (pushNotification != null){
            Timber.d("Received a push notification: messageId: " + pushNotification.getMessageId());
            if(pushNotification.isUpdateForOrder() && mTH.hasOrders()) {
                // update is for an order (orderID will be the unique identifier)
                // this will move to the Order Detail page
                Order order = mTH.getOrder(pushNotification.getOrderId());
                if(order != null) {
                    mTH.sendEvent(DalbeVel.GA_SCREEN_ORDER_DETAIL, DalbeVel.GA_EVT_MESSAGE_NOTIFICATION);
                    intent = new Intent(HomeActivity.this, OrderDetailsActivity.class);
                    intent.putExtra("com.dalbevel.mobile.notification", pushNotification);
                    intent.putExtra("com.dalbevel.mobile.order", order);
                }
            } else if (pushNotification.isUpdateForServiceCenter() && mTH.hasStores()) {
                // update is for a store (locationID will be the unique identifier)
                // this will move to the store detail page
                Store store = mTH.getStore(pushNotification.getLocationId());
                if(store != null){
                    mTH.sendEvent(DalbeVel.GA_SCREEN_STORE_DETAIL, DalbeVel.GA_EVT_MESSAGE_NOTIFICATION);
                    intent = new Intent (HomeActivity.this, StoreDetailActivity.class);
                    intent.putExtra("com.dalbevel.mobile.notification", pushNotification);
                    intent.putExtra("com.dalbevel.mobile.store", store);
                }
            } else if (pushNotification.isUpdateForMarketing()) {
                // update is a marketing message (messageID will be the unique identifier)
                // this will move to the messages detail page
                Message message = mTH.getMessage(pushNotification.getMessageId());
                if(message != null) {
                    mTH.sendEvent(DalbeVel.GA_SCREEN_MESSAGES_DETAIL, DalbeVel.GA_EVT_MESSAGE_NOTIFICATION);
                    intent = new Intent(HomeActivity.this, MessageDetailActivity.class);
                    intent.putExtra("com.dalbevel.mobile.message", message);
                }
            }
        }

        // Once handled, the message with the notification's id is marked read, the stored JSON is
        // blanked and the field cleared. For example, a store notification opened after stores
        // load is not opened again when messages arrive later.
        if (intent != null){
            // Mark read before going to detail page
            Message message = mTH.getMessage(pushNotification.getMessageId());
            if(message != null) {
                mTH.markMessageAsRead(message);
                refreshLeftMenu();
            }

            // once handled, remove the notification from preferences
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString("push_notification", "");
            editor.commit();
            pushNotification = null;
            startActivity(intent);
        }
    }
}
