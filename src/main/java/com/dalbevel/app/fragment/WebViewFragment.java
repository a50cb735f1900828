/*
 * Hosts a WebView for the brand's shop pages and passes the user's login to them as cookies.
 * onCreateView inflates the layout and finds the WebView. onViewCreated then starts WebViewTask,
 * which clears session cookies, waits one second off the main thread, and then, back on it, writes
 * and syncs the login cookies, configures scripts, client hooks and user agent, and loads the
 * current url. setUrl must supply a url for reload to load anything, and resetHistory makes the
 * first fully loaded page after setUrl wipe the back history. Hiding the fragment stops loading
 * and showing it again reloads.
 */
package com.dalbevel.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dalbevel.app.R;
import com.dalbevel.app.activity.JavaScriptInterface;

public class WebViewFragment extends THScreenFragment {

	public static final String TAG = WebViewFragment.class.getSimpleName();

    /**
     * Set through setUrl; when null or empty, reload does nothing.
     */
    private String url;
    private WebView webView;
    private View view;
    /**
     * Stays true until the next page reaches 100% progress; it starts true so the very first load
     * also clears history.
     */
    private boolean resetHistory = true;
    /**
     * Kept so that onDestroyView can cancel it during its one-second wait.
     */
    private AsyncTask<?, ?, ?> mWebViewTask;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Inflate the Layout View for this Fragment
		view= inflater.inflate(R.layout.webview, container, false);


		//initialize UI Components
		initUI(view);

		//get webView Component
		webView = (WebView) view.findViewById(R.id.webview);

        return view;
    }

    private void configWebSettings() {
        ProgressBar viewContentProgress = (ProgressBar) view.findViewById(R.id.progress);

        WebSettings webSettings = webView.getSettings();
        // Page scripts need this, because the JSInterface object added below can only be reached
        // from JavaScript.
        webSettings.setJavaScriptEnabled(true);

        // Keep the existing aspect ratio
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        //JavaScriptInterface
        JavaScriptInterface jsInterface = new JavaScriptInterface(getActivity());
        // Page scripts reach it as window.JSInterface.
        webView.addJavascriptInterface(jsInterface, "JSInterface");

        //set default UA
        webView.getSettings().setUserAgentString(mTH.getBrandStringForKey("WebUserAgent"));

        //WebView client to intercept calls to shouldOverrideUrlLoading
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Pages off the shop's host open in the browser, away from JSInterface.
                if(!Uri.parse(mTH.getBrandStringForKey("ShoppingUrl")).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
                    // Other hosts open in whatever app handles ACTION_VIEW, and returning true
                    // stops the WebView from loading them, e.g. a link to another domain leaves
                    // the app while a shop-host link stays.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // Same host: the default returns false, so the WebView loads the page itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        /**
         * WebChromeClient handles the progress bar and clears the history once a fresh page has loaded
         */
        webView.setWebChromeClient(new WebChromeClient() {

            /**
             * Progress Bar handler
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                viewContentProgress.setProgress(newProgress);
                viewContentProgress.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                // Clearing at 100% drops the pages from before the latest setUrl; the flag then
                // stays false, so later navigation keeps its back history.
                if(newProgress == 100 && resetHistory) {
                    webView.clearHistory();
                    resetHistory = false;
                }

            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The task is what calls configWebSettings and reload, so the WebView stays unconfigured
        // and empty until it finishes.
        mWebViewTask = new WebViewTask().execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cancelled task skips onPostExecute, so it never touches the destroyed WebView.
        cancelTask(mWebViewTask);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden) {
            // When hidden, network loading stops; when shown again, the current url is loaded from
            // the start.
            webView.stopLoading();
        } else {
            reload();
        }
    }

    public void setUrl(String url) {
        this.url = url;
        // webView is null before onCreateView; the new url is not loaded here but on the next
        // reload.
        if(webView != null) {
            webView.stopLoading();
        }
        resetHistory = true;
    }

    public void reload() {
        if(!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public boolean onBackPressed() {
        // Returns true when the WebView used the back press, and false so the caller can handle
        // it.
        boolean canGoBack = webView.canGoBack();
        if(canGoBack) {
            webView.goBack();
        }
        return canGoBack;
    }

    private void addCookies() {
        // Setup cookies
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        SharedPreferences prefs = mTH.getPreferences(mTHActivity);
        // Missing values become empty strings, so both cookies are set even when no login is
        // stored.
        String username = prefs.getString("username", "");
        String passwordHash = prefs.getString("password_hash", "");

        String shopUrl = mTH.getBrandStringForKey("ShoppingUrl");
        // Both cookies are scoped to the shop url, the same host that shouldOverrideUrlLoading
        // keeps inside the WebView.
        cookieManager.setCookie(shopUrl, "mem_loginEmail=" + username);
        cookieManager.setCookie(shopUrl, "mem_md5_loginPswd=" + passwordHash);
    }

    @SuppressWarnings("deprecation")
    private void syncCookieToInstance() {
        // Cookie sync
        CookieSyncManager.createInstance(webView.getContext());
        // Pushes the cookies set in addCookies to storage before reload requests the page.
        CookieSyncManager.getInstance().sync();
    }

    private class WebViewTask extends AsyncTask<Void, Void, Boolean> {
        CookieManager cookieManager;

        @Override
        protected void onPreExecute() {
            CookieSyncManager.createInstance(webView.getContext());
            cookieManager = CookieManager.getInstance();
            // Drops the old session cookies before onPostExecute sets fresh login cookies.
            cookieManager.removeSessionCookie();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            //perform wait function to allow webView to handle stuff
            SystemClock.sleep(1000);
            // The result is not used; onPostExecute runs on the main thread after the one-second
            // wait.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Order matters: the cookies are set and synced before reload, so the first request
            // carries them.
            addCookies();
            syncCookieToInstance();
            configWebSettings();
            reload();
            super.onPostExecute(result);
        }
    }
}
