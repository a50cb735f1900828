package com.dalbevel.app.activity;

import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;

import timber.log.Timber;

public class JavaScriptInterface {

    private static final String TAG = JavaScriptInterface.class.getSimpleName();

    private FragmentActivity parentMainActivity;

    public JavaScriptInterface(FragmentActivity activity) {
        parentMainActivity = activity;
    }

    /**
     * Called from JavaScript in the web page to refresh the shopping bag.
     * @param message text passed from the page; only logged
     */
    @JavascriptInterface
    public void updateCart(String message) {

        Timber.d("updateCart with message: " + message);
        // Runs on the WebView's JavaScript bridge thread. Only a HomeActivity host refreshes its
        // bag; other hosts ignore the call.
        if (parentMainActivity instanceof HomeActivity) {
            ((HomeActivity) parentMainActivity).updateShoppingBag();
        }
    }
}
