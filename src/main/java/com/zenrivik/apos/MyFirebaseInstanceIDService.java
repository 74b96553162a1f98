package com.zenrivik.apos;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Receives token refresh callbacks. The new token is fetched, but this class neither stores it nor
 * sends it anywhere.
 */
public class MyFirebaseInstanceIDService  extends FirebaseInstanceIdService {


    private static final String TAG = "MyFirebaseIIDService";


    @Override
    public void onTokenRefresh() {
        //Get hold of the registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The token itself is not written to the log
        Log.d(TAG, "Refreshed token: " + (refreshedToken != null ? "received" : "null"));
    }

    private void sendRegistrationToServer(String token) {
        // Intentionally empty
    }

}
