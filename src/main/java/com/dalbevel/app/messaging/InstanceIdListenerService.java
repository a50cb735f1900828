/*
 * Fetches a fresh push token whenever the instance-ID token is refreshed, and sends it to the
 * server. onTokenRefresh calls refreshAllTokens, which asks InstanceID for a token under the app's
 * sender ID with scope "GCM". The token is then passed to the application's web service, along
 * with one shared listener that logs whether the server accepted it. A failure to get the token is
 * only logged, and no retry is made here.
 */
package com.dalbevel.app.messaging;

import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.dalbevel.app.DalbeVel;
import com.dalbevel.app.DalbeVelApp;
import com.dalbevel.app.api.WebService;
import com.dalbevel.app.model.APIResult;

import java.io.IOException;

import timber.log.Timber;

public class InstanceIdListenerService extends InstanceIDListenerService {

    /**
     * An update counts as a success only when the status code equals API_STATUS_OK and the success
     * flag is also set. Anything else is logged as a failure, including a default APIResult with
     * status -1 and success false.
     */
    private final WebService.UpdateAccountPushTokenListener mUpdateAccountPushTokenListener = new WebService.UpdateAccountPushTokenListener() {
        @Override
        public void onAfter(APIResult result)
        {
            if(result.statusCode == WebService.API_STATUS_OK && result.success)
            {
                Timber.i("Success updating the account push token");
            }
            else
            {
                Timber.i("Failure updating the account push token");
            }
        }
    };

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        refreshAllTokens();
    }
    /**
     * Helper method to send push notification tokens to server.
     */
    private void refreshAllTokens() {
        InstanceID instanceID = InstanceID.getInstance(this);
        String token;
        try {
            token = instanceID.getToken(DalbeVel.GCM_SENDER_ID,
                    "GCM");

            // This cast requires the application class to be DalbeVelApp.
            DalbeVelApp dalbeVelApp = (DalbeVelApp)this.getApplication();

            final WebService webServiceAPI = dalbeVelApp.dalbeVel.getWebService();

            webServiceAPI.updateAccountPushToken(token, mUpdateAccountPushTokenListener);

        } catch (IOException e) {
            // The token request itself failed, so the server is never called.
            Timber.i("Failure updating the account push token");
        }
    }
}
