/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID). The Firebase
 * services can't be had here; this keeps only what the app calls: getInstance() and getToken().
 *
 * The token is a random UUID made on the first getToken() of an install and kept in the app's
 * own SharedPreferences file "firebase_iid_stand_in", so the same install keeps the same token.
 * getInstance() takes no Context, so the application is taken from the running process
 * (ActivityThread.currentApplication(), which the host - Android or Robolectric - sets up). Before
 * an application exists, the token is kept in memory for the life of the process.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "firebase_iid_stand_in";
    private static final String KEY_TOKEN = "token";

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String processToken;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        Application application = ActivityThread.currentApplication();
        if (application == null) {
            if (processToken == null) {
                processToken = UUID.randomUUID().toString();
            }
            return processToken;
        }
        SharedPreferences pref = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = pref.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            pref.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
