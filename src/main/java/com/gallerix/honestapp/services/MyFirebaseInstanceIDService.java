/*
 * Stores each refreshed Firebase instance ID token with Utility.setSharedPreference under
 * Constant.device_token, then logs it.
 */
package com.gallerix.honestapp.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.gallerix.honestapp.Constants.Constant;
import com.gallerix.honestapp.Util.Utility;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    String TAG = "MyFirebaseInstanceIDService";

    /**
     * Stores the refreshed InstanceID token in the shared preferences.
     */
    @Override
    public void onTokenRefresh() {
        // The token is stored and logged exactly as FirebaseInstanceId returns it, with no null
        // check.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Utility.setSharedPreference(getApplicationContext(), Constant.device_token, refreshedToken);
        Log.d(TAG, "Refreshed token: " + refreshedToken);

    }


}
