package com.zenrivik.apos;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for work that the app runs on background threads and hands back to the main looper. */
final class TestSupport {

    private TestSupport() {
    }

    /** Back to a guest: the login that screens copy from MyPref into MyApplication, and the online flag. */
    static void logOut() {
        MyApplication.UserId = 0;
        MyApplication.Name = null;
        MyApplication.email = null;
        MyApplication.is_beta_user = 0;
        MyApplication.show_beta = null;
        MyApplication.isFirstSync = 0;
        MyApplication.TradeId = 0;
        MyApplication.TradeName = "";
        MyApplication.isOnline = false;
    }

    static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
